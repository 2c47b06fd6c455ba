/*
 * Wraps one reusable, non-cancelable Dialog with a transparent background and a status text view.
 * Showing does nothing if the dialog is already up, dismissing does nothing if it is not, and any
 * exception is logged rather than thrown.
 */
package com.jalrorix.dscsign;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

public class LoadingDialog {

    private static final String TAG = "LoadingDialog";

    private final Context context;
    private Dialog dialog;
    private TextView txtMessage;

    public LoadingDialog(Context context) {
        this.context = context;
        init();
    }

    /**
     * setCancelable(false) means Back and outside taps do not close it, so every show needs a
     * matching dismiss call; requestWindowFeature must come before setContentView.
     */
    private void init() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loading);
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // May be null if the layout lacks txtStatus, which is why show(String) checks it.
        txtMessage = dialog.findViewById(R.id.txtStatus);
    }

    public void show() {
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error showing dialog", e);
        }
    }

    /**
     * The text is updated even while the dialog is showing, so calling again just changes the
     * message.
     */
    public void show(String message) {
        try {
            if (txtMessage != null) {
                txtMessage.setText(message);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error showing dialog with message", e);
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error dismissing dialog", e);
        }
    }
}
