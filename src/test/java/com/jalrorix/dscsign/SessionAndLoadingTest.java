package com.jalrorix.dscsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: the saved session, and the loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class SessionAndLoadingTest {

    @Test
    public void logoutClearsEverySavedValueAndReturnsToLogin() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertFalse(session.isLoggedIn());
        session.createLoginSession("7", "Asha", "9000000002", "asha@example.com", "user");
        session.saveProjectSession("P1", "W1", "B1");
        session.savePaymentSession("PAY1", "paid");

        SessionManager later = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(later.isLoggedIn());
        assertEquals("9000000002", later.getMobile());
        later.clearProjectSession();
        assertEquals("", later.getWorkCode());
        assertEquals("paid", later.getPaymentStatus());
        assertTrue(later.isLoggedIn());

        later.logoutUser();
        assertFalse(session.isLoggedIn());
        assertEquals("", session.getMobile());
        assertEquals("", session.getPaymentId());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void loadingDialogShowsItsMessageStaysUpAndDismisses() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoadingDialog loading = new LoadingDialog(host);
        loading.show("Checking Status...");
        Dialog shown = Ui.dialog();
        assertTrue(shown.isShowing());
        assertEquals("Checking Status...", Ui.text(shown.findViewById(R.id.txtStatus)));
        loading.show("Submitting KYC...");
        assertEquals("Submitting KYC...", Ui.text(shown.findViewById(R.id.txtStatus)));
        shown.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shown.isShowing());
        loading.dismiss();
        assertFalse(shown.isShowing());
        loading.dismiss();
    }
}
