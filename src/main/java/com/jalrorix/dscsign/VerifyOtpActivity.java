/*
 * Checks a one-time code for the mobile number passed in the launching intent. Once the server
 * accepts it, opens ResetPasswordActivity with the same number. The request goes through Retrofit
 * while a LoadingDialog covers it. A rejected code, a bad HTTP reply and a network error each end
 * in an error dialog that leaves the user here to try again.
 */
package com.jalrorix.dscsign;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyOtpActivity extends AppCompatActivity {

    private TextInputEditText otpET;
    private String mobile;

    private ApiService apiService;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);

        mobile = getIntent().getStringExtra("mobile");

        otpET = findViewById(R.id.otpEditTextVerify);
        Button verifyOtpButton = findViewById(R.id.verifyOtpButton);

        loadingDialog = new LoadingDialog(this);
        apiService = RetrofitClient.getClient().create(ApiService.class);

        verifyOtpButton.setOnClickListener(v -> {
            // The code is trimmed and must be exactly six characters long. Digits are not checked
            // here, so "12345a" still reaches the server.
            String otp = otpET.getText() != null ? otpET.getText().toString().trim() : "";
            if (otp.length() == 6) {
                verifyOtp(otp);
            } else {
                Toast.makeText(this, "Please enter a valid 6-digit OTP", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void verifyOtp(String otp) {
        loadingDialog.show("Verifying OTP...");
        apiService.verifyOtp(mobile, otp).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                // A reply that lands after the screen is gone is dropped; its dialogs need a live
                // window.
                if (isFinishing() || isDestroyed()) return;
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    BasicResponse res = response.body();
                    // Compared case-sensitively, so a status of "Success" is treated as a failure.
                    if ("success".equals(res.getStatus())) {
                        // The dialog cannot be cancelled, so OK is the only way on. Finishing
                        // afterwards keeps back from returning to this screen.
                        new MaterialAlertDialogBuilder(VerifyOtpActivity.this)
                                .setTitle("OTP Verified")
                                .setMessage(res.getMessage())
                                .setCancelable(false)
                                .setPositiveButton("OK", (dialog, which) -> {
                                    Intent intent = new Intent(VerifyOtpActivity.this, ResetPasswordActivity.class);
                                    intent.putExtra("mobile", mobile);
                                    startActivity(intent);
                                    finish();
                                })
                                .show();
                    } else {
                        showErrorDialog(res.getMessage());
                    }
                } else {
                    showErrorDialog("OTP verification failed. Please try again.");
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                // Same guard as for replies, because the error dialog needs a live window.
                if (isFinishing() || isDestroyed()) return;
                loadingDialog.dismiss();
                showErrorDialog("Error: " + t.getMessage());
            }
        });
    }

    /**
     * The OK button has no listener, so it only closes the dialog and the user stays on the OTP
     * field.
     */
    private void showErrorDialog(String message) {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
