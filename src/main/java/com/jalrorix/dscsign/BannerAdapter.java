/*
 * Adapts a list of drawable resource ids to RecyclerView rows, one banner image per item.
 * onCreateViewHolder inflates item_banner and keeps its ImageView in the holder, and
 * onBindViewHolder sets that view's image from the id at the position.
 */
package com.jalrorix.dscsign;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class BannerAdapter
        extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {

    /**
     * Kept by reference, not copied; if the caller changes this list, a notify call is needed
     * before the rows reflect it.
     */
    private final List<Integer> banners;

    public BannerAdapter(List<Integer> banners) {
        this.banners = banners;
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_banner, parent, false);

        return new BannerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(
            @NonNull BannerViewHolder holder,
            int position) {

        holder.imageView.setImageResource(
                banners.get(position)
        );
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    public static class BannerViewHolder
            extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public BannerViewHolder(
                @NonNull View itemView) {

            super(itemView);
            imageView = itemView.findViewById(R.id.bannerImage);
        }
    }
}
