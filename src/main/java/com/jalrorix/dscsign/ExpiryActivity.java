/*
 * Shows DSC expiry records for one block, named by the "block" intent extra, in a list narrowed by
 * a type spinner and a search box. Each spinner choice fetches records through Retrofit for that
 * block and the lowercased type, and a successful reply replaces the list adapter. The search box
 * filters whichever adapter was last stored in the adapter field.
 */
package com.jalrorix.dscsign;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExpiryActivity extends AppCompatActivity {

    private static final String TAG = "ExpiryActivity";

    private RecyclerView recyclerView;
    private ExpiryAdapter adapter;
    /**
     * Sent as the block argument on every request; the screen closes if the extra is missing or
     * empty.
     */
    private String blockName;
    private SearchView searchView;
    private Spinner typeSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expiry);

        blockName = getIntent().getStringExtra("block");

        recyclerView = findViewById(R.id.recyclerView);
        ImageButton backButton = findViewById(R.id.backButton);
        searchView = findViewById(R.id.searchView);
        typeSpinner = findViewById(R.id.typeSpinner);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        backButton.setOnClickListener(v -> finish());

        setupSearchView();
        setupTypeSpinner();

        if (blockName == null || blockName.isEmpty()) {
            Toast.makeText(this, "Block name not provided", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setupTypeSpinner() {
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.expiry_filter_types, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(spinnerAdapter);

        // Preselects the second entry; the listener set below receives this selection once the
        // spinner is laid out, which is what triggers the first load.
        typeSpinner.setSelection(1);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label shown in the spinner, lowercased, is what the server receives as the
                // type.
                String selectedType = parent.getItemAtPosition(position).toString().toLowerCase();
                loadExpiry(selectedType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void setupSearchView() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The adapter is null until the first successful load, so a query typed earlier is
                // not applied; a later load also creates a fresh, unfiltered adapter.
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                // Returning false leaves SearchView to carry out its default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
    }

    private void loadExpiry(String type) {
        ApiService api = RetrofitClient.getClient().create(ApiService.class);

        api.getDscExpiry(blockName, type).enqueue(new Callback<ExpiryResponse>() {
            @Override
            public void onResponse(Call<ExpiryResponse> call, Response<ExpiryResponse> response) {

                if (response.isSuccessful() && response.body() != null) {

                    // Status is compared case-insensitively; any other status shows an empty list.
                    if ("SUCCESS".equalsIgnoreCase(response.body().getStatus())) {

                        adapter = new ExpiryAdapter(
                                ExpiryActivity.this,
                                response.body().getData()
                        );

                        recyclerView.setAdapter(adapter);

                    } else {

                        Toast.makeText(ExpiryActivity.this,
                                "No data found",
                                Toast.LENGTH_SHORT).show();

                        recyclerView.setAdapter(
                                new ExpiryAdapter(ExpiryActivity.this,
                                        new ArrayList<>())
                        );
                    }

                } else {
                    // On an HTTP error the list keeps whatever it showed before.
                    Log.e(TAG, "Response failed: " + response.code());
                    Toast.makeText(ExpiryActivity.this,
                            "Failed to load data",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ExpiryResponse> call, Throwable t) {
                // Network or parsing failures also leave the current list unchanged and show the
                // exception message.
                Log.e(TAG, "Error: ", t);
                Toast.makeText(ExpiryActivity.this,
                        "Error: " + t.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

}
