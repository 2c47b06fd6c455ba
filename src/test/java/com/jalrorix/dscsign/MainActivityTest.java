/*
 * Tests the login screen against the stub server. A valid demo login stores the session and opens
 * the dashboard; a wrong password shows a failure dialog; blank fields show a toast; a saved
 * session skips the screen; the live figures load; the link buttons start intents; and the popup
 * access menu checks codes. Each test builds a fresh screen after making sure the server is
 * running, and waits through StubServer.await for any reply that arrives asynchronously.
 */
package com.jalrorix.dscsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity screen;

    @Before
    public void openLoginScreen() {
        StubServer.ensureRunning();
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Types both fields and taps login. The reply comes back asynchronously, so callers wait for
     * the dialog before asserting.
     */
    private void login(String mobile, String password) {
        Ui.type(screen.findViewById(R.id.mobileEditText), mobile);
        Ui.type(screen.findViewById(R.id.passwordEditText), password);
        Ui.tap(screen.findViewById(R.id.loginButton));
    }

    @Test
    public void demoUserLogsInSavesTheSessionAndReachesTheDashboard() {
        login("9876543210", "demo123");
        // Waits for the status dialog's own layout, not just for any dialog to appear.
        StubServer.await(() -> Ui.dialog() != null && Ui.dialog().findViewById(R.id.statusTitle) != null);
        assertEquals("Success", Ui.text(Ui.dialog().findViewById(R.id.statusTitle)));
        assertEquals("Welcome Demo User", Ui.text(Ui.dialog().findViewById(R.id.statusMessage)));
        // A new SessionManager on the same context reads back what the login stored.
        SessionManager session = new SessionManager(screen);
        assertTrue(session.isLoggedIn());
        assertEquals("9876543210", session.getMobile());
        assertEquals("Demo User", session.getUserName());

        // The positive button leads to the dashboard intent, which carries the mobile and the
        // office name, and the login screen finishes.
        Ui.tap(Ui.dialog().findViewById(R.id.btnPositive));
        Intent next = Ui.nextStarted(screen);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("mobile"));
        assertEquals("Puintala Block Office", next.getStringExtra("office_name"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheFailedDialogAndEmptyFieldsAToast() throws Exception {
        login("9876543210", "wrong");
        StubServer.await(() -> Ui.dialog() != null && Ui.dialog().findViewById(R.id.statusTitle) != null);
        assertEquals("Failed", Ui.text(Ui.dialog().findViewById(R.id.statusTitle)));
        assertEquals("Invalid mobile number or password", Ui.text(Ui.dialog().findViewById(R.id.statusMessage)));
        // A failed login stores no session.
        assertTrue(!new SessionManager(screen).isLoggedIn());

        // a login screen left before the reply opens no dialog on the closed screen
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.type(left.get().findViewById(R.id.mobileEditText), "9876543210");
        Ui.type(left.get().findViewById(R.id.passwordEditText), "wrong");
        left.get().findViewById(R.id.loginButton).performClick();
        // The current dialog is captured before the screen is destroyed, so the helper can tell it
        // apart from any dialog that opens later.
        Dialog shown = Ui.dialog();
        left.pause().stop().destroy();
        Ui.assertNoDialogAfterReply(shown);

        // A password of only a space counts as empty. It is checked on the spot, so the toast is
        // read without waiting.
        login("9876543210", " ");
        assertEquals("Please enter mobile number and password", Ui.toast());
    }

    @Test
    public void savedSessionGoesStraightToTheDashboard() {
        // The session is stored before a second screen is built. That screen forwards to the
        // dashboard during setup and finishes.
        new SessionManager(screen).createLoginSession("1", "Demo User", "9876543210", "demo@dsc-portal.example", "user");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = Ui.nextStarted(again);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("mobile"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void liveFiguresComeFromTheServer() {
        // Waits for both figures: the user total changing from "0" and the analytics line being
        // filled in.
        StubServer.await(() -> !Ui.text(screen.findViewById(R.id.tvTotalUsers)).equals("0")
                && Ui.text(screen.findViewById(R.id.tvAnalytics)).startsWith("Today"));
        assertTrue(Integer.parseInt(Ui.text(screen.findViewById(R.id.tvTotalUsers))) >= 2);
        // The analytics line must hold two labelled counts separated by a bar.
        assertTrue(Ui.text(screen.findViewById(R.id.tvAnalytics)).matches("Today: nCode \\d+ \\| eMudra \\d+"));
    }

    @Test
    public void linksOpenWhatsAppTelegramForgotPasswordAndSignUp() {
        Ui.tap(screen.findViewById(R.id.whatsappButton));
        Intent whatsapp = Ui.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertEquals(screen.getString(R.string.whatsapp_group_url), whatsapp.getDataString());
        Ui.tap(screen.findViewById(R.id.telegramButton));
        assertEquals(screen.getString(R.string.telegram_channel_url), Ui.nextStarted(screen).getDataString());
        Ui.tap(screen.findViewById(R.id.forgotButton));
        assertEquals(ForgotPasswordActivity.class.getName(), Ui.nextStarted(screen).getComponent().getClassName());
        Ui.tap(screen.findViewById(R.id.signupButton));
        assertEquals(RegisterActivity.class.getName(), Ui.nextStarted(screen).getComponent().getClassName());
    }

    /**
     * Opens the popup from its button and calls the popup's click listener directly with the
     * chosen item, which the Robolectric shadow exposes.
     */
    private void chooseFromMenu(int item) {
        Ui.tap(screen.findViewById(R.id.menuButton));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void accessMenuChecksTheGovtAndOtherCodes() {
        chooseFromMenu(R.id.menu_govt);
        // This field is reached as the first EditText in the dialog's window.
        Ui.type(Ui.firstEditText(Ui.dialog().getWindow().getDecorView()), "12345");
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // A wrong code is rejected on the spot with a toast. The right code, tried next, opens the
        // employee list at once.
        assertEquals("Invalid code", Ui.toast());

        chooseFromMenu(R.id.menu_govt);
        Ui.type(Ui.firstEditText(Ui.dialog().getWindow().getDecorView()), "198686");
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(GovtActivity.class.getName(), Ui.nextStarted(screen).getComponent().getClassName());

        chooseFromMenu(R.id.menu_other);
        Ui.type(Ui.dialog().findViewById(R.id.etCode), "OTHER2024");
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // The other code is checked by the server, so the test waits for the toast that grants
        // access.
        StubServer.await(() -> "Success: Access granted".equals(Ui.toast()));

        chooseFromMenu(R.id.menu_pan);
        // The PAN item only shows a toast naming the choice.
        assertEquals("Selected: PAN", Ui.toast());
    }
}
