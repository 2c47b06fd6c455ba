package com.jalrorix.dscsign;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper: what a user does on a screen (type, tap, answer dialogs) and what they then see. */
final class Ui {

    private Ui() {}

    static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The title of the latest AppCompat or Material dialog. */
    static String dialogTitle() {
        TextView title = dialog().findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    static String dialogMessage() {
        return text(dialog().findViewById(android.R.id.message));
    }

    static void answer(int which) {
        tap(((AlertDialog) dialog()).getButton(which));
    }

    /** The first edit text in a view tree, for dialogs whose field has no id. */
    static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets a pending reply land, then checks that it opened no dialog after the one given. */
    static void assertNoDialogAfterReply(Dialog shown) throws InterruptedException {
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, dialog());
    }

    static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return next;
    }

    /** A mobile number no other test uses, for records the server keeps. */
    static String freshMobile() {
        return "7" + String.format("%09d", System.nanoTime() % 1_000_000_000L);
    }
}
