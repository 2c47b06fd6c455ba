/*
 * Lets a user set a new password for the mobile number passed in by the launching screen, sending
 * it to the server through ApiService. The button checks that the field isn't blank.
 * resetPassword() then shows the loading dialog, makes the call and dismisses the dialog when an
 * answer comes. Success opens MainActivity in a fresh task; any other outcome shows an error
 * dialog and leaves the screen open for another try.
 */
package com.jalrorix.dscsign;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends AppCompatActivity {

    private TextInputEditText newPasswordET;
    private LoadingDialog loadingDialog;
    private ApiService apiService;
    /**
     * Read once from the intent extra "mobile"; it is null when the launching intent carries no
     * such extra, and is then passed to the call as is.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        mobile = getIntent().getStringExtra("mobile");

        newPasswordET = findViewById(R.id.newPasswordEditText);
        Button resetPasswordButton = findViewById(R.id.resetPasswordButton);

        loadingDialog = new LoadingDialog(this);
        apiService = RetrofitClient.getClient().create(ApiService.class);

        resetPasswordButton.setOnClickListener(v -> {
            // Starts as "" so a null getText() counts as blank rather than throwing.
            String pass = "";
            if (newPasswordET.getText() != null) {
                pass = newPasswordET.getText().toString().trim();
            }
            if (pass.isEmpty()) {
                Toast.makeText(this, "Please enter a new password", Toast.LENGTH_SHORT).show();
                return;
            }
            resetPassword(pass);
        });
    }

    private void resetPassword(String pwd) {
        loadingDialog.show("Updating password...");
        apiService.resetPassword(mobile, pwd).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<BasicResponse> call, @NonNull Response<BasicResponse> response) {
                // A reply that lands after the screen is gone is dropped; its dialogs need a live
                // window.
                if (isFinishing() || isDestroyed()) return;
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    BasicResponse body = response.body();
                    // Exact, case-sensitive match: a status of "Success" falls to the error branch
                    // and shows the server's message.
                    if ("success".equals(body.getStatus())) {
                        new MaterialAlertDialogBuilder(ResetPasswordActivity.this)
                                .setTitle("Success")
                                .setMessage("Password Updated Successfully")
                                .setCancelable(false)
                                .setPositiveButton("OK", (dialog, which) -> {
                                    Intent intent = new Intent(ResetPasswordActivity.this, MainActivity.class);
                                    // NEW_TASK with CLEAR_TASK drops every screen of the current
                                    // task, so back from MainActivity cannot return to this reset
                                    // flow.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                })
                                .show();
                    } else {
                        showErrorDialog(body.getMessage());
                    }
                } else {
                    showErrorDialog("Failed to reset password. Please try again.");
                }
            }

            @Override
            public void onFailure(@NonNull Call<BasicResponse> call, @NonNull Throwable t) {
                if (isFinishing() || isDestroyed()) return;
                loadingDialog.dismiss();
                // Failures without any reply, such as network errors, show the throwable's
                // message.
                showErrorDialog("Error: " + t.getMessage());
            }
        });
    }

    /**
     * The OK button has no listener, so it only dismisses the dialog and the user stays on this
     * screen.
     */
    private void showErrorDialog(String msg) {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Error")
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }
}
