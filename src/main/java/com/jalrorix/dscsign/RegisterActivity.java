/*
 * Collects sign-up details on a form, checks that the required ones are filled, and posts them to
 * the server through the Retrofit ApiService. A tap on register reads and trims every field.
 * registerUser() then puts the screen into its loading state and sends the call; when the reply or
 * failure arrives, it leaves that state and shows a status dialog. The dialog's OK closes this
 * screen only after a successful registration, so a failed attempt leaves the form filled for
 * another try.
 */
package com.jalrorix.dscsign;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Form inputs, bound once in onCreate and read only when register is tapped.
     */
    private TextInputEditText nameET, designationET, officeNameET, officeAddressET, mobileET, emailET, passwordET;
    private Button registerButton;
    private ProgressBar progressBar;
    private LoadingDialog loadingDialog;
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        nameET = findViewById(R.id.nameEditText);
        designationET = findViewById(R.id.designationEditText);
        officeNameET = findViewById(R.id.officeNameEditText);
        officeAddressET = findViewById(R.id.officeAddressEditText);
        mobileET = findViewById(R.id.mobileEditText);
        emailET = findViewById(R.id.emailEditTextReg);
        passwordET = findViewById(R.id.passwordEditTextReg);

        registerButton = findViewById(R.id.registerButton);
        Button backToLoginButton = findViewById(R.id.backToLoginButton);
        progressBar = findViewById(R.id.progressBarRegister);

        loadingDialog = new LoadingDialog(this);
        apiService = RetrofitClient.getClient().create(ApiService.class);

        registerButton.setOnClickListener(v -> {
            // Objects.requireNonNull throws if getText() yields null; the trimmed text is what
            // gets sent, so leading or trailing spaces never reach the server.
            String name = Objects.requireNonNull(nameET.getText()).toString().trim();
            String designation = Objects.requireNonNull(designationET.getText()).toString().trim();
            String officeName = Objects.requireNonNull(officeNameET.getText()).toString().trim();
            String officeAddress = Objects.requireNonNull(officeAddressET.getText()).toString().trim();
            String mobile = Objects.requireNonNull(mobileET.getText()).toString().trim();
            String email = Objects.requireNonNull(emailET.getText()).toString().trim();
            String password = Objects.requireNonNull(passwordET.getText()).toString().trim();

            // Only name, email, password and mobile are required; designation, office name and
            // office address may go through empty.
            if (name.isEmpty() || email.isEmpty() || password.isEmpty() || mobile.isEmpty()) {
                Toast.makeText(this, "Please fill required fields", Toast.LENGTH_SHORT).show();
                return;
            }

            registerUser(name, designation, officeName, officeAddress, mobile, email, password);
        });

        backToLoginButton.setOnClickListener(v -> finish());
    }

    /**
     * The dialog and the inline progress bar follow one flag, and the register button is disabled
     * while loading so repeated taps cannot send a second request before the first one answers.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingDialog.show("Registering...");
            progressBar.setVisibility(View.VISIBLE);
            registerButton.setEnabled(false);
            registerButton.setAlpha(0.5f);
        } else {
            loadingDialog.dismiss();
            progressBar.setVisibility(View.GONE);
            registerButton.setEnabled(true);
            registerButton.setAlpha(1.0f);
        }
    }

    /**
     * Every path of the callback calls setLoading(false) first, so the button is enabled again
     * whatever the result. A reply that lands after the screen is gone is dropped, since its
     * dialogs need a live window.
     */
    private void registerUser(String name, String designation, String officeName, String officeAddress, String mobile, String email, String password) {
        setLoading(true);
        apiService.registerUser(name, designation, officeName, officeAddress, mobile, email, password).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(@NonNull final Call<BasicResponse> call, @NonNull final Response<BasicResponse> response) {
                if (isFinishing() || isDestroyed()) return;
                setLoading(false);
                // Only a 2xx reply with a parsed body shows the server's own message; any other
                // code or an empty body gets the generic failure text.
                if (response.isSuccessful() && response.body() != null) {
                    // The status match ignores case, so "SUCCESS" and "success" both give the
                    // Success title and look; the same test decides whether OK later closes the
                    // screen.
                    String title = "success".equalsIgnoreCase(response.body().getStatus()) ? "Success" : "Failed";
                    showCustomDialog(title, response.body().getMessage(), "success".equalsIgnoreCase(response.body().getStatus()));
                } else {
                    showCustomDialog("Error", "Registration Failed. Please try again.", false);
                }
            }

            @Override
            public void onFailure(@NonNull final Call<BasicResponse> call, @NonNull final Throwable t) {
                if (isFinishing() || isDestroyed()) return;
                setLoading(false);
                // onFailure covers calls that never got a usable reply, such as a network error,
                // and shows the throwable's message.
                showCustomDialog("Error", "Error: " + t.getMessage(), false);
            }
        });
    }

    /**
     * Builds a one-button status dialog from a custom layout; isSuccess picks the icon and card
     * color and decides what the button does.
     */
    private void showCustomDialog(String title, String message, boolean isSuccess) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_status);
        // A transparent window background lets the layout's own card shape show instead of the
        // default dialog frame.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back or an outside tap cannot close it; the button is the only way
        // out, which keeps the success path from skipping finish().
        dialog.setCancelable(false);

        TextView statusTitle = dialog.findViewById(R.id.statusTitle);
        TextView statusMessage = dialog.findViewById(R.id.statusMessage);
        ImageView statusIcon = dialog.findViewById(R.id.statusIcon);
        MaterialCardView iconContainer = dialog.findViewById(R.id.iconContainer);
        Button btnPositive = dialog.findViewById(R.id.btnPositive);

        statusTitle.setText(title);
        statusMessage.setText(message);

        if (isSuccess) {
            statusIcon.setImageResource(android.R.drawable.ic_dialog_info);
            iconContainer.setCardBackgroundColor(Color.parseColor("#2E7D32"));
        } else {
            statusIcon.setImageResource(android.R.drawable.ic_dialog_alert);
            iconContainer.setCardBackgroundColor(Color.parseColor("#C62828"));
        }

        Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.dialog_zoom_in);

        btnPositive.setOnClickListener(v -> {
            dialog.dismiss();
            if (isSuccess) {
                finish();
            }
        });

        dialog.show();
        // The zoom animation starts after show() so it runs on the decor view of the window now on
        // screen.
        Objects.requireNonNull(dialog.getWindow()).getDecorView().startAnimation(zoomIn);
    }
}
