/*
 * Runs four kinds of lookup against the server and prints the result as text, while a banner
 * carousel rotates above. performSearch() reads the query and picks a search by the spinner
 * position. It hands the same result TextView and ApiService to one of four methods, each of which
 * enqueues a Retrofit call and writes formatted data or an error string when it answers. The
 * carousel's runnable reposts itself every cycle; onResume starts that chain and onPause stops it,
 * so it only advances while the screen is visible.
 */
package com.jalrorix.dscsign;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {

    /**
     * Spinner labels; their order is the position performSearch() switches on, so reordering them
     * means reordering the cases too.
     */
    private final String[] searchTypes = {"DSC Expiry by Name", "DSC Expiry by Block", "Application Status", "User Profile"};
    private ViewPager2 bannerViewPager;
    private final Handler bannerHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null when the layout has no banner pager, which is why onResume and onPause test it.
     */
    private Runnable bannerRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        bannerViewPager = findViewById(R.id.bannerViewPagerSearch);
        Spinner typeSpinner = findViewById(R.id.searchTypeSpinner);
        EditText inputField = findViewById(R.id.searchInput);
        Button searchButton = findViewById(R.id.searchBtn);
        TextView resultText = findViewById(R.id.resultText);
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

        setupBanners();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, searchTypes);
        typeSpinner.setAdapter(adapter);

        searchButton.setOnClickListener(v -> {
            performSearch(typeSpinner, inputField, resultText, apiService);
        });
    }

    private void setupBanners() {
        if (bannerViewPager == null) return;

        List<Integer> bannerList = new ArrayList<>();
        bannerList.add(R.drawable.banner_ncode);
        bannerList.add(R.drawable.banner_emudra);
        bannerList.add(R.drawable.banner_idsign);

        BannerAdapter adapter = new BannerAdapter(bannerList);
        bannerViewPager.setAdapter(adapter);

        // Advances to the next banner every 3 seconds, wrapping around
        bannerRunnable = () -> {
            int currentItem = bannerViewPager.getCurrentItem();
            // With three banners, item 2 gives (2 + 1) % 3 = 0, returning to the first.
            int nextItem = (currentItem + 1) % bannerList.size();
            bannerViewPager.setCurrentItem(nextItem, true);
            bannerHandler.postDelayed(bannerRunnable, 3000);
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first advance comes 3 seconds after the screen becomes visible; each run then
        // schedules the next one.
        if (bannerRunnable != null) bannerHandler.postDelayed(bannerRunnable, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending run stops the chain; without it each resume would start another
        // chain and the banners would advance more than once per cycle.
        if (bannerRunnable != null) bannerHandler.removeCallbacks(bannerRunnable);
    }

    private void performSearch(Spinner typeSpinner, EditText inputField, TextView resultText, ApiService apiService) {
        String query = inputField.getText().toString().trim();
        if (query.isEmpty()) {
            Toast.makeText(this, "Enter value", Toast.LENGTH_SHORT).show();
            return;
        }

        int selectedType = typeSpinner.getSelectedItemPosition();
        // The searching text shows at once and is replaced when the chosen call answers.
        resultText.setText(R.string.searching);

        // Positions 0 to 3 match the searchTypes labels; any other position matches no case and
        // starts no call.
        switch (selectedType) {
            case 0: searchByName(query, resultText, apiService); break;
            case 1: searchByBlock(query, resultText, apiService); break;
            case 2: searchApplicationStatus(query, resultText, apiService); break;
            case 3: searchUserProfile(query, resultText, apiService); break;
        }
    }

    private void searchByName(String name, TextView resultText, ApiService apiService) {
        // Fetches every record for one fixed first argument, not the typed text, and filters the
        // names on the device; searchByBlock passes the user's text in that place instead.
        apiService.getDscExpiry("PUINTALA", "all").enqueue(new Callback<ExpiryResponse>() {
            @Override
            public void onResponse(@NonNull Call<ExpiryResponse> call, @NonNull Response<ExpiryResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<ExpiryResponse.ExpiryData> list = response.body().getData();
                    if (list != null) {
                        String filteredText = getFilteredNames(list, name);
                        // An empty filter result becomes the no-match message with the query
                        // inserted.
                        resultText.setText(filteredText.isEmpty() ? getString(R.string.no_match_found, name) : filteredText);
                    }
                } else {
                    resultText.setText(R.string.search_failed);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ExpiryResponse> call, @NonNull Throwable t) {
                // Every search shares this failure form: the throwable's message inside the error
                // format string.
                resultText.setText(getString(R.string.error_format, t.getMessage()));
            }
        });
    }

    /**
     * Case-insensitive substring match on the name: a query "ABC" keeps "xabcx" but not "ab c".
     * Matching records are appended in server order; with no match the result is "".
     */
    private String getFilteredNames(List<ExpiryResponse.ExpiryData> list, String query) {
        StringBuilder sb = new StringBuilder();
        for (ExpiryResponse.ExpiryData d : list) {
            if (d.getName().toLowerCase().contains(query.toLowerCase())) {
                sb.append(getString(R.string.search_item_format, d.getName(), d.getPanchayat(), d.getBlock(), d.getExpiryDate()));
            }
        }
        return sb.toString();
    }

    private void searchByBlock(String block, TextView resultText, ApiService apiService) {
        apiService.getDscExpiry(block, "all").enqueue(new Callback<ExpiryResponse>() {
            @Override
            public void onResponse(@NonNull Call<ExpiryResponse> call, @NonNull Response<ExpiryResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    StringBuilder sb = new StringBuilder();
                    // The header uses the server's total field, not the length of the returned
                    // list, and is written even when the list is null.
                    sb.append(getString(R.string.total_records_format, response.body().getTotal())).append("\n\n");

                    List<ExpiryResponse.ExpiryData> list = response.body().getData();
                    if (list != null) {
                        for (ExpiryResponse.ExpiryData d : list) {
                            sb.append(getString(R.string.search_item_format, d.getName(), d.getPanchayat(), d.getBlock(), d.getExpiryDate()));
                        }
                    }
                    resultText.setText(sb.toString());
                } else {
                    resultText.setText(R.string.search_failed);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ExpiryResponse> call, @NonNull Throwable t) {
                resultText.setText(getString(R.string.error_format, t.getMessage()));
            }
        });
    }

    /**
     * The query is sent as the application id; the reply's status, provider and application status
     * fill the format in that order.
     */
    private void searchApplicationStatus(String appId, TextView resultText, ApiService apiService) {
        apiService.checkStatus(appId).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(@NonNull Call<StatusResponse> call, @NonNull Response<StatusResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    resultText.setText(getString(R.string.search_status_format,
                            response.body().getStatus(),
                            response.body().getProvider(),
                            response.body().getApplicationStatus()));
                } else {
                    resultText.setText(R.string.search_failed);
                }
            }

            @Override
            public void onFailure(@NonNull Call<StatusResponse> call, @NonNull Throwable t) {
                resultText.setText(getString(R.string.error_format, t.getMessage()));
            }
        });
    }

    private void searchUserProfile(String mobile, TextView resultText, ApiService apiService) {
        apiService.getProfile(mobile).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(@NonNull Call<ProfileResponse> call, @NonNull Response<ProfileResponse> response) {
                // The query goes to getProfile as a mobile number; a reply counts as found only
                // when it is 2xx, has a body and has a data object, and anything else shows the
                // not-found text rather than an error.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    ProfileResponse.Data d = response.body().getData();
                    resultText.setText(getString(R.string.search_profile_format,
                            d.getName(), d.getDesignation(), d.getOffice_address(), d.getOffice_name(), d.getMobile()));
                } else {
                    resultText.setText(R.string.profile_not_found);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ProfileResponse> call, @NonNull Throwable t) {
                resultText.setText(getString(R.string.error_format, t.getMessage()));
            }
        });
    }
}
