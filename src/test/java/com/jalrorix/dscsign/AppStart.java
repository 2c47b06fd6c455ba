/*
 * Starts the app in Robolectric roughly as a phone would, then prints what is on screen. It
 * resolves the package's launcher intent and builds that activity. After each short pause it
 * follows the next activity the screen started, for up to five hand-offs. It then walks the
 * visible view tree of that activity, and of any dialog still showing, and prints each text field
 * and non-empty text.
 */
package com.jalrorix.dscsign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start command (README): does the host's part and no more. It launches the manifest's launcher
 * activity, lets it hand over as on a phone, and prints the screen then showing with its visible
 * texts. Not one of the ordinary tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.ensureRunning();
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage yields the intent for the manifest's launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = launch(intent);
        // The five-hop limit stops the loop if screens keep starting one another. The loop ends
        // early when nothing was started, or when the intent has no explicit component, such as a
        // view intent.
        for (int hops = 0; hops < 5; hops++) {
            // a phone's seconds: replies arrive (the splash's update check among them), then its timer runs out
            settle(3);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            screen = launch(next);
        }
        settle(1);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView(), "  ");
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("Dialog:");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  ");
        }
    }

    /**
     * Twenty rounds of idling the main looper and sleeping 100 ms give about two real seconds for
     * replies from network threads to be posted and run. idleFor then moves the paused looper
     * clock forward, so delayed posts like timers fire. For example, settle(3) takes about two
     * seconds of wall time, then three seconds of looper time.
     */
    private static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the started component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. Children get the same
     * indent, so the output is flat. An EditText is printed as [hint: text] even when empty. Any
     * other TextView, buttons included, is printed only when it has text.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
