/*
 * Shows expiry records in a RecyclerView and filters them by a typed query. The adapter keeps two
 * lists: the list passed in, which it displays and which the filter clears and refills in place,
 * and a copy taken at construction that every filter pass searches. Binding reads the displayed
 * list by position, so getItemCount and onBindViewHolder stay in step with the last published
 * filter result.
 */
package com.jalrorix.dscsign;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ExpiryAdapter extends RecyclerView.Adapter<ExpiryAdapter.ViewHolder> implements Filterable {
    private final Context context;
    private final List<ExpiryResponse.ExpiryData> list;
    /**
     * Snapshot copy made once in the constructor; items added to the caller's list later are never
     * searched by the filter.
     */
    private final List<ExpiryResponse.ExpiryData> listFull;

    public ExpiryAdapter(Context context, List<ExpiryResponse.ExpiryData> list) {
        this.context = context;
        this.list = list;
        this.listFull = new ArrayList<>(list);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_expiry, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExpiryResponse.ExpiryData data = list.get(position);
        holder.tvName.setText(data.getName());
        holder.tvPanchayat.setText(context.getString(R.string.panchayat_block_format, data.getPanchayat(), data.getBlock()));
        holder.tvDays.setText(context.getString(R.string.days_left_format, data.getDaysLeft()));

        // Status is matched ignoring case, so "EXPIRED" also shows red; any other value, including
        // the empty string the getter returns for a missing status, falls through to green.
        if ("expired".equalsIgnoreCase(data.getStatus())) {
            holder.tvDays.setTextColor(Color.RED);
        } else if ("urgent".equalsIgnoreCase(data.getStatus())) {
            holder.tvDays.setTextColor(Color.parseColor("#8B0000"));
        } else if ("warning".equalsIgnoreCase(data.getStatus())) {
            holder.tvDays.setTextColor(Color.parseColor("#FFA500"));
        } else {
            holder.tvDays.setTextColor(Color.GREEN);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public Filter getFilter() {
        return expiryFilter;
    }

    private final Filter expiryFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ExpiryResponse.ExpiryData> filteredList = new ArrayList<>();

            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(listFull);
            } else {
                // Lowercased and trimmed, so a query of "  Ram " becomes "ram" and matches a name
                // or panchayat such as "Rampur"; a query of only spaces trims to "", which every
                // string contains, so all items pass.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (ExpiryResponse.ExpiryData item : listFull) {
                    // Relies on the getters returning "" rather than null, so toLowerCase cannot
                    // throw here.
                    if (item.getName().toLowerCase().contains(filterPattern) ||
                            item.getPanchayat().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread after filtering; clearing and refilling the same list object
            // keeps the reference that onBindViewHolder and getItemCount read.
            list.clear();
            if (results.values != null) {
                list.addAll((List<ExpiryResponse.ExpiryData>) results.values);
            }
            notifyDataSetChanged();
        }
    };

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvPanchayat, tvDays;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvPanchayat = itemView.findViewById(R.id.tvPanchayat);
            tvDays = itemView.findViewById(R.id.tvDays);
        }
    }
}
