/*
 * Lets a user sign in with a mobile number and password, or skips straight to the dashboard when a
 * stored session already exists. Before login, a main-thread handler repeatedly fetches a user
 * count and daily analytics over Volley and shows them, pausing with the activity and restarting
 * on resume. Login and the server-side access-code check go through a Retrofit service. A
 * successful login saves the session, then shows a status dialog whose button opens the dashboard.
 * A popup menu leads to two code-entry dialogs, one checked locally and one checked by the server.
 */
package com.jalrorix.dscsign;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    private TextInputEditText mobileEditText, passwordEditText;
    private Button loginButton;
    private LoadingDialog loadingDialog;
    /**
     * Volley queue used only by the polling requests; login and code checks use the Retrofit
     * apiService instead.
     */
    private RequestQueue requestQueue;
    private ApiService apiService;

    private TextView tvTotalUsers;
    private TextView tvAnalytics;

    /**
     * Bound to the main looper so the polling task runs, and touches views, on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The current polling task, kept so that onPause and a restart can remove it from handler.
     */
    private Runnable runnable;
    private SessionManager sessionManager;

    /**
     * Gson target for the user-count reply; Gson ignores any JSON fields other than status and
     * total.
     */
    public static class UserCountResponse {
        @SerializedName("status") boolean status;
        @SerializedName("total") int total;
    }

    /**
     * Gson target for the analytics reply; only data.today's two counts are read, and a reply
     * lacking data or today leaves them null here.
     */
    public static class AnalyticsResponse {
        @SerializedName("status") boolean status;
        @SerializedName("data") Data data;
        public static class Data {
            @SerializedName("today") Values today;
        }
        public static class Values {
            @SerializedName("ncode") int ncode;
            @SerializedName("emudra") int emudra;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        sessionManager = new SessionManager(this);
        
        // An existing session skips the login layout entirely, so every view field stays null and
        // polling never starts on this path.
        if (sessionManager.isLoggedIn()) {
            goToDashboard(sessionManager.getMobile(), sessionManager.getUserName(), sessionManager.getUserId());
            return;
        }

        setContentView(R.layout.activity_main);

        mobileEditText = findViewById(R.id.mobileEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        loginButton = findViewById(R.id.loginButton);
        loadingDialog = new LoadingDialog(this);
        tvTotalUsers = findViewById(R.id.tvTotalUsers);
        tvAnalytics = findViewById(R.id.tvAnalytics);
        ImageButton menuButton = findViewById(R.id.menuButton);

        if (menuButton != null) {
            menuButton.setOnClickListener(this::showPopupMenu);
        }

        // The same Animation object drives both views, so they blink together.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.blink_anim);
        View cardLiveTrust = findViewById(R.id.cardLiveTrust);
        View analyticsContainer = findViewById(R.id.analyticsContainer);

        if (cardLiveTrust != null) cardLiveTrust.startAnimation(anim);
        if (analyticsContainer != null) analyticsContainer.startAnimation(anim);

        requestQueue = Volley.newRequestQueue(this);
        apiService = RetrofitClient.getClient().create(ApiService.class);

        loginButton.setOnClickListener(v -> {
            // Input is trimmed and a null Editable counts as empty, so whitespace-only fields give
            // the error toast instead of a request.
            String mobile = mobileEditText.getText() != null ? mobileEditText.getText().toString().trim() : "";
            String password = passwordEditText.getText() != null ? passwordEditText.getText().toString().trim() : "";
            if (!mobile.isEmpty() && !password.isEmpty()) {
                loginUser(mobile, password);
            } else {
                Toast.makeText(this, getString(R.string.error_enter_fields), Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.whatsappButton).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.whatsapp_group_url)))));

        findViewById(R.id.telegramButton).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.telegram_channel_url)))));

        findViewById(R.id.forgotButton).setOnClickListener(v ->
                startActivity(new Intent(MainActivity.this, ForgotPasswordActivity.class)));

        findViewById(R.id.signupButton).setOnClickListener(v ->
                startActivity(new Intent(MainActivity.this, RegisterActivity.class)));

        // Starts the first poll now; onResume, which follows onCreate, calls this again, and
        // startLiveUpdates removes the earlier task so only one chain runs.
        startLiveUpdates();
    }

    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.main_dropdown_menu, popup.getMenu());

        // Returning true marks every item as handled, including the fallback that only toasts the
        // item's title.
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.menu_govt) {
                showGovtAccessDialog();
            } else if (id == R.id.menu_other) {
                showOtherCodeDialog();
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.selected_format, item.getTitle()), Toast.LENGTH_SHORT).show();
            }
            return true;
        });
        popup.show();
    }

    private void showGovtAccessDialog() {
        EditText input = new EditText(this);
        input.setHint(R.string.enter_code_hint);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setPadding(50, 40, 50, 40);

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.access_restricted)
                .setMessage(R.string.enter_code_msg)
                .setView(input)
                .setPositiveButton(R.string.verify, (dialog, which) -> {
                    String code = input.getText().toString().trim();
                    // The code is checked locally against a fixed literal with no request; a wrong
                    // code only shows a toast.
                    if ("198686".equals(code)) {
                        startActivity(new Intent(MainActivity.this, GovtActivity.class));
                    } else {
                        Toast.makeText(MainActivity.this, R.string.invalid_code, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showOtherCodeDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_other_code, null);
        TextInputEditText etCode = dialogView.findViewById(R.id.etCode);

        new MaterialAlertDialogBuilder(this)
                .setTitle("Enter Access Code")
                .setView(dialogView)
                .setPositiveButton("Submit", (dialog, which) -> {
                    String code = etCode.getText() != null ? etCode.getText().toString().trim() : "";
                    if (!code.isEmpty()) {
                        // Only a non-empty trimmed code reaches the server.
                        checkOtherCode(code);
                    } else {
                        Toast.makeText(this, "Please enter a code", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void checkOtherCode(String code) {
        apiService.checkOther(code).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<BasicResponse> call, @NonNull Response<BasicResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Any status other than "success" in any letter case, including a null status,
                    // is shown as Failed, followed by the server message.
                    String result = "success".equalsIgnoreCase(response.body().getStatus()) ? "Success: " : "Failed: ";
                    Toast.makeText(MainActivity.this, result + response.body().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // A non-2xx reply, or a 2xx reply with no parsed body, shows only the HTTP
                    // code.
                    Toast.makeText(MainActivity.this, "Server Error: " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<BasicResponse> call, @NonNull Throwable t) {
                Toast.makeText(MainActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends three extras to the dashboard; finish removes this screen, so Back does not return to
     * the login form.
     */
    private void goToDashboard(String mobile, String name, String userId) {
        Intent intent = new Intent(MainActivity.this, DashboardActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("mobile", mobile);
        intent.putExtra("office_name", name);
        startActivity(intent);
        finish();
    }

    // Polls the user count and analytics every 10 seconds.
    private void startLiveUpdates() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                fetchLiveUserCount();
                fetchAnalytics();
                // The task reschedules itself right after queuing both requests, not after they
                // answer, so a slow reply can overlap the next poll.
                handler.postDelayed(this, 10000);
            }
        };
        // The first run is immediate; later runs follow 10000 ms apart until the callbacks are
        // removed.
        handler.post(runnable);
    }

    private void fetchLiveUserCount() {
        // Each poll builds a fresh request; Volley delivers the reply on the main thread, so
        // setting the view here is allowed.
        StringRequest request = new StringRequest(Request.Method.GET, "https://dscportal.example/usercount.php",
                response -> {
                    try {
                        UserCountResponse res = new Gson().fromJson(response, UserCountResponse.class);
                        // A false status or a null parse keeps the last count on screen; parse and
                        // network errors are swallowed the same way.
                        if (res != null && res.status) {
                            tvTotalUsers.setText(String.valueOf(res.total));
                        }
                    } catch (Exception e) {}
                }, error -> {});
        requestQueue.add(request);
    }

    private void fetchAnalytics() {
        StringRequest request = new StringRequest(Request.Method.GET, "https://dscportal.example/analytics.php",
                response -> {
                    try {
                        AnalyticsResponse res = new Gson().fromJson(response, AnalyticsResponse.class);
                        if (res != null && res.status) {
                            // A reply without data or today throws here, and the catch below
                            // absorbs it, so the previous text stays.
                            String text = getString(R.string.analytics_format, res.data.today.ncode, res.data.today.emudra);
                            tvAnalytics.setText(text);
                        }
                    } catch (Exception e) {}
                }, error -> {});
        requestQueue.add(request);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops further polls while the screen is hidden; requests already queued can still
        // deliver.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling resumes only while no one is logged in; once a login has saved a session, it
        // stays off.
        if (!sessionManager.isLoggedIn()) {
            startLiveUpdates();
        }
    }

    private void setLoading(boolean isLoading) {
        if (isLoading) loadingDialog.show(getString(R.string.logging_in));
        else loadingDialog.dismiss();
        // Disabling the button blocks a second login while one is in flight; the alpha dims it as
        // a visual cue.
        loginButton.setEnabled(!isLoading);
        loginButton.setAlpha(isLoading ? 0.5f : 1.0f);
    }

    private void loginUser(String mobile, String password) {
        setLoading(true);
        apiService.loginUser(mobile, password).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                // A reply that lands after the screen is gone is dropped; its dialog needs a live
                // window.
                if (isFinishing() || isDestroyed()) return;
                setLoading(false);
                if (response.isSuccessful() && response.body() != null) {
                    LoginResponse res = response.body();
                    // Status must match lowercase "success" exactly here, unlike the
                    // case-insensitive test in checkOtherCode.
                    if ("success".equals(res.getStatus())) {
                        // The session is saved before the dialog, so it persists even if the
                        // dialog button is never tapped; without a user object nothing is saved,
                        // and the button will not navigate.
                        if (res.getUser() != null) {
                            sessionManager.createLoginSession(res.getUser().getId(), res.getUser().getName(), res.getUser().getMobile(), res.getUser().getEmail(), "user");
                        }
                        showCustomDialog(getString(R.string.success), res.getMessage(), true, res);
                    } else {
                        showCustomDialog(getString(R.string.failed), res.getMessage(), false, null);
                    }
                } else {
                    showCustomDialog(getString(R.string.error), getString(R.string.error_server, response.code()), false, null);
                }
            }
            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                if (isFinishing() || isDestroyed()) return;
                setLoading(false);
                // The throwable's message may be null, which leaves the dialog's message text
                // empty.
                showCustomDialog(getString(R.string.network_error), t.getMessage(), false, null);
            }
        });
    }

    private void showCustomDialog(String title, String message, boolean isSuccess, LoginResponse response) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_status);
        // A transparent window background lets the layout's own shape show; requireNonNull fails
        // fast if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close it, so the button is the only exit and the
        // navigation check below always runs.
        dialog.setCancelable(false);

        ((TextView) dialog.findViewById(R.id.statusTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.statusMessage)).setText(message);
        
        MaterialCardView iconContainer = dialog.findViewById(R.id.iconContainer);
        if (iconContainer != null) {
            // Green for success and red for every failure or error path.
            iconContainer.setCardBackgroundColor(Color.parseColor(isSuccess ? "#2E7D32" : "#C62828"));
        }

        View btn = dialog.findViewById(R.id.btnPositive);
        if (btn != null) {
            btn.setOnClickListener(v -> {
                dialog.dismiss();
                // Navigation needs all three: a success, a response, and a user inside it;
                // failures only close the dialog.
                if (isSuccess && response != null && response.getUser() != null) {
                    goToDashboard(response.getUser().getMobile(), response.getUser().getOfficeName(), response.getUser().getId());
                }
            });
        }
        dialog.show();
    }
}
