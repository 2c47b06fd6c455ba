/*
 * Shows and edits the profile of the user given by the "mobile" intent extra. On create it fetches
 * the profile through an ApiService built from RetrofitClient and fills the name, email and office
 * fields. The update button sends a trimmed, non-empty office name back and shows the server's
 * message in a dialog. Both calls are Retrofit enqueues, so UI changes happen only inside their
 * callbacks.
 */
package com.jalrorix.dscsign;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {

    private TextView tvName, tvEmail;
    private TextInputEditText etOffice;
    private ApiService apiService;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The mobile number keys both the profile fetch and the office update; when it is null or
        // empty, only a toast is shown and no profile is loaded.
        mobile = getIntent().getStringExtra("mobile");
        tvName = findViewById(R.id.tvName);
        tvEmail = findViewById(R.id.tvEmail);
        etOffice = findViewById(R.id.etOffice);
        Button btnUpdate = findViewById(R.id.updateOfficeButton);

        apiService = RetrofitClient.getClient().create(ApiService.class);

        if (mobile != null && !mobile.isEmpty()) {
            loadProfile();
        } else {
            Toast.makeText(this, "Mobile number not found", Toast.LENGTH_SHORT).show();
        }

        btnUpdate.setOnClickListener(v -> {
            // getText can return null, so it falls back to an empty string, and trimming makes an
            // entry of only spaces count as empty.
            String office = etOffice.getText() != null ? etOffice.getText().toString().trim() : "";
            if (!office.isEmpty()) {
                updateOffice(office);
            } else {
                Toast.makeText(this, "Please enter office name", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadProfile() {
        apiService.getProfile(mobile).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                // Fields fill only when the HTTP call succeeds with a body, the status equals
                // "success" ignoring case and data is present. A non-2xx reply or an empty body
                // shows nothing at all.
                if (response.isSuccessful() && response.body() != null) {
                    ProfileResponse profile = response.body();
                    if ("success".equalsIgnoreCase(profile.getStatus()) && profile.getData() != null) {
                        ProfileResponse.Data data = profile.getData();
                        tvName.setText(data.getName());
                        tvEmail.setText(data.getEmail());
                        etOffice.setText(data.getOffice_name());
                    } else {
                        Toast.makeText(ProfileActivity.this, "Failed to load profile", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                // onFailure covers network and conversion errors; HTTP error codes arrive in
                // onResponse instead.
                Toast.makeText(ProfileActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateOffice(String officeName) {
        apiService.updateOfficeName(mobile, officeName).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                // A reply that lands after the screen is gone is dropped; a dialog needs a live window.
                if (isFinishing() || isDestroyed()) return;
                // A non-2xx reply or an empty body shows nothing; otherwise the dialog shows
                // whatever message the server sent, success or not.
                if (response.isSuccessful() && response.body() != null) {
                    BasicResponse result = response.body();
                    new MaterialAlertDialogBuilder(ProfileActivity.this)
                            .setTitle("Update Status")
                            .setMessage(result.getMessage())
                            .setPositiveButton("OK", null)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                // As in loadProfile, this runs only for network or conversion failures, never for
                // an HTTP error status.
                Toast.makeText(ProfileActivity.this, "Update Failed: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
