/*
 * Shows the state of a certificate application for the mobile number passed in the launching
 * intent, fetched from the server through Retrofit, and lets the user submit KYC details when the
 * state calls for it. checkStatus loads the status and passes provider and state to
 * handleWorkflow. handleWorkflow picks the icon and text and decides which of the video button,
 * proceed button and KYC form are visible. Submitting KYC posts the form and, once the user
 * confirms the reply, runs checkStatus again so the screen shows the new state. One shared
 * LoadingDialog covers each request until its callback arrives.
 */
package com.jalrorix.dscsign;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatusActivity extends AppCompatActivity {

    private static final String TAG = "StatusActivity";
    private String mobile;
    private TextView tvStatusProvider, tvStatusText;
    private ImageView statusIcon;
    private LinearLayout kycFormLayout;
    private TextInputEditText etKycId, etValidityYear;
    private Button btnVideoLink, btnProceedDsc;
    private ApiService apiService;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        // The key "mobile" must match the extra set by the launching activity; without it no
        // status request is made.
        mobile = getIntent().getStringExtra("mobile");

        tvStatusProvider = findViewById(R.id.tvStatusProvider);
        tvStatusText = findViewById(R.id.tvStatusText);
        statusIcon = findViewById(R.id.statusIcon);
        kycFormLayout = findViewById(R.id.kycFormLayout);
        etKycId = findViewById(R.id.etKycId);
        etValidityYear = findViewById(R.id.etValidityYear);
        btnVideoLink = findViewById(R.id.btnVideoLink);
        btnProceedDsc = findViewById(R.id.btnProceedDsc);
        Button btnSubmitKyc = findViewById(R.id.btnSubmitKyc);
        loadingDialog = new LoadingDialog(this);

        findViewById(R.id.backButtonStatus).setOnClickListener(v -> finish());

        apiService = RetrofitClient.getClient().create(ApiService.class);

        if (mobile != null) {
            checkStatus();
        } else {
            Toast.makeText(this, "Mobile number not found", Toast.LENGTH_SHORT).show();
        }

        // Both fields are trimmed and must be non-empty. No other format check is made here, so
        // the server decides whether the values are valid.
        btnSubmitKyc.setOnClickListener(v -> {
            String kycId = etKycId.getText() != null ? etKycId.getText().toString().trim() : "";
            String year = etValidityYear.getText() != null ? etValidityYear.getText().toString().trim() : "";
            if (!kycId.isEmpty() && !year.isEmpty()) {
                submitKyc(kycId, year);
            } else {
                Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            }
        });

        btnVideoLink.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ncode.in/"));
            startActivity(browserIntent);
        });

        // Only shows a message; no further screen is opened from here.
        btnProceedDsc.setOnClickListener(v -> {
            Toast.makeText(this, getString(R.string.proceeding_dsc), Toast.LENGTH_SHORT).show();
        });
    }

    private void checkStatus() {
        loadingDialog.show("Checking Status...");
        // Retrofit on Android delivers these callbacks on the main thread, so views are updated
        // directly.
        apiService.checkStatus(mobile).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    StatusResponse resBody = response.body();
                    // Matched case-insensitively. The getters never return null, so provider and
                    // state are at worst empty strings and toUpperCase cannot throw.
                    if ("success".equalsIgnoreCase(resBody.getStatus())) {
                        String provider = resBody.getProvider();
                        String appStatus = resBody.getApplicationStatus();
                        
                        tvStatusProvider.setText(provider.toUpperCase(Locale.ROOT));
                        handleWorkflow(provider, appStatus);
                    } else {
                        // A reply whose status is not success shows the server's message with a
                        // red-tinted alert icon.
                        tvStatusProvider.setText(R.string.error);
                        tvStatusText.setText(resBody.getMessage());
                        statusIcon.setImageResource(android.R.drawable.ic_dialog_alert);
                        statusIcon.setColorFilter(ContextCompat.getColor(StatusActivity.this, android.R.color.holo_red_light));
                    }
                } else {
                    // Covers non-2xx codes and an empty body; the screen keeps whatever it showed
                    // before.
                    Toast.makeText(StatusActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                loadingDialog.dismiss();
                Log.e(TAG, "Status API Failure", t);
                Toast.makeText(StatusActivity.this, "Network Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleWorkflow(String provider, String status) {
        // Every optional view is hidden and the red tint is cleared first, because this runs again
        // after a KYC submit and must not keep the previous state's views.
        btnVideoLink.setVisibility(View.GONE);
        btnProceedDsc.setVisibility(View.GONE);
        kycFormLayout.setVisibility(View.GONE);
        statusIcon.setColorFilter(null);

        // Example: " Video_Done " becomes "video_done" and matches that case, while the generic
        // text shows the raw value in upper case, " VIDEO_DONE ".
        String normalizedStatus = status.toLowerCase(Locale.ROOT).trim();
        // This generic text stays for approved, video_done and unknown states; the other cases
        // overwrite it.
        tvStatusText.setText(getString(R.string.status_format, status.toUpperCase(Locale.ROOT)));

        switch (normalizedStatus) {
            case "pending":
                tvStatusText.setText(R.string.status_pending_approval);
                statusIcon.setImageResource(android.R.drawable.ic_dialog_info);
                break;
            
            case "approved":
                statusIcon.setImageResource(android.R.drawable.checkbox_on_background);
                // Approved NCODE applications show the video link and the KYC form
                if ("ncode".equalsIgnoreCase(provider)) {
                    btnVideoLink.setVisibility(View.VISIBLE);
                    kycFormLayout.setVisibility(View.VISIBLE);
                } else {
                    // If approved for other providers, show proceed button
                    btnProceedDsc.setVisibility(View.VISIBLE);
                }
                break;

            case "video_done":
                // Video verification done: show the proceed button
                statusIcon.setImageResource(android.R.drawable.ic_input_add);
                btnProceedDsc.setVisibility(View.VISIBLE);
                break;

            case "completed":
                tvStatusText.setText(R.string.status_completed);
                statusIcon.setImageResource(android.R.drawable.checkbox_on_background);
                break;

            // Only the exact word "reject" matches here; any other spelling falls through to the
            // default info icon.
            case "reject":
                tvStatusText.setText(getString(R.string.status_rejected));
                statusIcon.setImageResource(android.R.drawable.ic_dialog_alert);
                statusIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_light));
                break;
                
            // Unknown states keep the generic text with a neutral info icon and no actions.
            default:
                statusIcon.setImageResource(android.R.drawable.ic_dialog_info);
                break;
        }
    }

    private void submitKyc(String kycId, String year) {
        loadingDialog.show("Submitting KYC...");
        apiService.submitKYC(mobile, kycId, year).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                // A reply that lands after the screen is gone is dropped; its dialog needs a live
                // window.
                if (isFinishing() || isDestroyed()) return;
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    new MaterialAlertDialogBuilder(StatusActivity.this)
                            .setTitle("KYC Submitted")
                            .setMessage(response.body().getMessage())
                            .setPositiveButton("OK", (dialog, which) -> checkStatus())
                            .show();
                } else {
                    // Covers non-2xx codes and an empty body. The form keeps its contents for
                    // another try.
                    Toast.makeText(StatusActivity.this, "Failed to submit KYC", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                loadingDialog.dismiss();
                Toast.makeText(StatusActivity.this, "Failed to submit KYC", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
