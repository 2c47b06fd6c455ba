/*
 * Collects a mobile number, checks it locally, and asks the server to send an OTP for it. A valid
 * tap runs sendOtp, which puts the screen into its loading state through setLoading and enqueues
 * the request; each callback on a live screen undoes that state before showing a dialog. Only a
 * reply whose status is exactly "success" leads on, after the user confirms, to VerifyOtpActivity
 * with the number passed as the "mobile" extra, and this screen then finishes.
 */
package com.jalrorix.dscsign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    private TextInputEditText mobileET;
    private Button sendOtpButton;
    private ProgressBar progressBar;
    private LoadingDialog loadingDialog;
    private ApiService apiService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mobileET = findViewById(R.id.mobileEditTextForgot);
        sendOtpButton = findViewById(R.id.sendOtpButton);
        progressBar = findViewById(R.id.progressBarForgot);
        loadingDialog = new LoadingDialog(this);

        apiService = RetrofitClient.getClient().create(ApiService.class);

        sendOtpButton.setOnClickListener(v -> {
            // requireNonNull throws if the field has no Editable; trimming means a number typed
            // with surrounding spaces is judged by its characters alone.
            String mobile = Objects.requireNonNull(mobileET.getText()).toString().trim();

            if (mobile.isEmpty()) {
                mobileET.setError("Please enter your mobile number");
                mobileET.requestFocus();
                return;
            }

            // Only the length is checked here: exactly 10 characters pass, while 9 or 11 are
            // rejected before any network call.
            if (mobile.length() != 10) {
                mobileET.setError("Please enter a valid 10-digit mobile number");
                mobileET.requestFocus();
                return;
            }

            sendOtp(mobile);
        });
    }


    private void sendOtp(String mobile) {
        setLoading(true);

        apiService.sendOtp(mobile).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<BasicResponse> call, @NonNull Response<BasicResponse> response) {
                // A reply that lands after the screen is gone is dropped; its dialogs need a live
                // window.
                if (isFinishing() || isDestroyed()) return;
                setLoading(false);
                if (response.isSuccessful() && response.body() != null) {
                    BasicResponse data = response.body();
                    // The comparison is case-sensitive; any other status, including "Success", is
                    // shown as an error with the server's message.
                    if ("success".equals(data.getStatus())) {
                        new MaterialAlertDialogBuilder(ForgotPasswordActivity.this)
                                .setTitle("OTP Sent")
                                .setMessage(data.getMessage())
                                .setCancelable(false)
                                .setPositiveButton("OK", (dialog, which) -> {
                                    Intent i = new Intent(ForgotPasswordActivity.this, VerifyOtpActivity.class);
                                    i.putExtra("mobile", mobile);
                                    startActivity(i);
                                    // Finishing removes this screen, so going back from the OTP
                                    // screen does not return here.
                                    finish();
                                })
                                .show();
                    } else {
                        showErrorDialog(data.getMessage());
                    }
                } else {
                    showErrorDialog("Failed to send OTP. Server responded with error.");
                }
            }

            @Override
            public void onFailure(@NonNull Call<BasicResponse> call, @NonNull Throwable t) {
                if (isFinishing() || isDestroyed()) return;
                setLoading(false);
                showErrorDialog("Network Error: " + t.getMessage() + ". Please check your internet connection.");
            }
        });
    }

    /**
     * Shows both the loading dialog and the progress bar and dims and disables the button, so the
     * request cannot be sent twice while one is in flight.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            loadingDialog.show("Sending OTP...");
            progressBar.setVisibility(View.VISIBLE);
            sendOtpButton.setEnabled(false);
            sendOtpButton.setAlpha(0.5f);
        } else {
            loadingDialog.dismiss();
            progressBar.setVisibility(View.GONE);
            sendOtpButton.setEnabled(true);
            sendOtpButton.setAlpha(1.0f);
        }
    }

    private void showErrorDialog(String message) {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
