/*
 * Shows a splash screen for up to three seconds before moving to MainActivity, while a background
 * thread fetches a JSON version record that may interrupt with an update dialog. Two flags
 * coordinate the paths: isUpdateDialogShowing blocks navigation while the dialog is up, and
 * isNextActivityStarted makes navigation happen once. The main-thread handler carries both the
 * fallback timer and the dialog post from the worker thread, and its queue is cleared on
 * navigation and on destroy. Navigation comes from the timer, from a dialog button, or from a
 * dialog that failed to show.
 */
package com.jalrorix.dscsign;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Milliseconds before the fallback timer tries to leave the splash. If the update reply
     * arrives after that, the activity is already finishing and no dialog appears.
     */
    private static final int SPLASH_TIME_OUT = 3000;
    private static final String TAG = "SplashActivity";

    private boolean isNextActivityStarted = false;
    private boolean isUpdateDialogShowing = false;

    /**
     * Bound to the main looper so that work posted from the worker thread can touch views and
     * dialogs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        checkUpdate();

        // Fallback timer; does nothing while the update dialog is showing
        handler.postDelayed(this::startNextActivity, SPLASH_TIME_OUT);
    }

    /* ---------------- UPDATE CHECK ---------------- */

    private void checkUpdate() {
        // A separate thread is needed because fetchUpdateInfo does blocking network I/O, which the
        // main thread may not do. Any failure is only logged, and the splash still leaves on its
        // timer.
        new Thread(() -> {
            try {
                JSONObject json = fetchUpdateInfo();
                if (json == null) return;

                // Missing keys fall back to defaults. A version_code of 0 never exceeds a
                // non-negative installed code, so no dialog shows.
                int serverCode = json.optInt("version_code", 0);
                boolean forceUpdate = json.optBoolean("force_update", false);
                String apkUrl = json.optString("apk_url", "");
                String message = json.optString(
                        "update_message",
                        "A new version is available."
                );

                int currentVersion = getCurrentVersionCode();

                // Example: server 12 and installed 10 gives a dialog, while server 10 and
                // installed 10 gives none. The finishing and destroyed checks run again on the
                // main thread because the timer may already have navigated away.
                if (serverCode > currentVersion) {
                    handler.post(() -> {
                        if (!isFinishing() && !isDestroyed()) {
                            showUpdateDialog(apkUrl, message, forceUpdate);
                        }
                    });
                }

            } catch (Exception e) {
                Log.e(TAG, "Update check failed", e);
            }
        }).start();
    }

    private int getCurrentVersionCode() {
        try {
            PackageInfo packageInfo =
                    getPackageManager().getPackageInfo(getPackageName(), 0);
            // On API 28 and later the long version code is cast to int, which keeps only its low
            // 32 bits. A missing package yields 0, so any positive server code then counts as
            // newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) packageInfo.getLongVersionCode();
            } else {
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private JSONObject fetchUpdateInfo() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(
                    "https://dsc-portal.example/digitalsignaturecertificate/android/version.json"
            );
            conn = (HttpURLConnection) url.openConnection();
            // Connect and read each have a five-second limit. A timeout throws, is logged and
            // returns null like any other failure, including an HTTP error status, for which
            // getInputStream throws.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators, which JSON parsing tolerates.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return new JSONObject(sb.toString());

        } catch (Exception e) {
            Log.e(TAG, "Failed to fetch update info", e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /* ---------------- DIALOG ---------------- */

    private void showUpdateDialog(String apkUrl, String message, boolean forceUpdate) {
        if (isFinishing() || isDestroyed()) return;

        // Set before showing, so a fallback timer that fires in the meantime does not navigate
        // away from under the dialog.
        isUpdateDialogShowing = true;

        try {
            AlertDialog.Builder builder = createUpdateDialogBuilder(apkUrl, message, forceUpdate);
            builder.show();
        } catch (Exception e) {
            Log.e(TAG, "Failed to show dialog", e);
            isUpdateDialogShowing = false;
            startNextActivity();
        }
    }

    private AlertDialog.Builder createUpdateDialogBuilder(String apkUrl, String message, boolean forceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Update Available");
        builder.setMessage(message);
        // A forced update cannot be dismissed by back or by an outside touch, and it gets no Later
        // button.
        builder.setCancelable(!forceUpdate);

        // UPDATE BUTTON
        builder.setPositiveButton("Update", (dialog, which) -> {
            openUpdateUrl(apkUrl);
            // If not forced, continue
            if (!forceUpdate) {
                isUpdateDialogShowing = false;
                startNextActivity();
            } else {
                Toast.makeText(SplashActivity.this, "Opening update link...", Toast.LENGTH_LONG).show();
                // The button has closed the dialog; it is shown again for when the user comes back.
                showUpdateDialog(apkUrl, message, true);
            }
        });

        // CANCEL BUTTON (only for non-forced update)
        if (!forceUpdate) {
            builder.setNegativeButton("Later", (dialog, which) -> {
                isUpdateDialogShowing = false;
                startNextActivity();
            });
        }

        return builder;
    }

    private void openUpdateUrl(String url) {
        // An empty apk_url, which is its default, opens nothing; in the forced case the dialog is
        // still shown again.
        if (url == null || url.isEmpty()) return;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Failed to open update URL", e);
            Toast.makeText(this, "Error opening update link", Toast.LENGTH_SHORT).show();
        }
    }

    /* ---------------- NAVIGATION ---------------- */

    private void startNextActivity() {
        // The timer, the buttons and the failure path may all call this. Only the first call made
        // while no dialog is up and the activity is live goes ahead.
        if (isNextActivityStarted || isUpdateDialogShowing || isFinishing() || isDestroyed()) return;

        isNextActivityStarted = true;
        // Drops the pending fallback timer so it cannot fire after this screen has finished.
        handler.removeCallbacksAndMessages(null);

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears queued runnables so neither the timer nor a late dialog post runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
