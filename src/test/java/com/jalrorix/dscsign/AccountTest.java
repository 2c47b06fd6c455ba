/*
 * Robolectric tests for registration and the forgotten-password path, run against the local stub
 * server. Each test fills screens through the Ui helpers, waits on StubServer.await for the reply
 * to show, and then checks the server's side with direct ApiService calls such as loginUser. The
 * reset path chains three activities by hand: each confirmed dialog records the next intent, and
 * that intent is replayed into a newly built activity. The OTP is read from the stub server's SMS
 * outbox file. Some tests also destroy a screen while its request is in flight and then check that
 * no dialog appears afterwards.
 */
package com.jalrorix.dscsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Registration and the password reset (OTP by SMS, verified, new password). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before every test, so the stub server is up whichever test runs first; ensureRunning
     * only starts it when it is not already running.
     */
    @Before
    public void server() {
        StubServer.ensureRunning();
        // the status dialog zooms its window in; Robolectric's stand-in view animation can't step a window's root view
        ShadowView.setUseRealViewAnimations(true);
    }

    /**
     * The animation switch is static, so it is turned back off after each test; otherwise it would
     * carry over into later tests in the same process.
     */
    @After
    public void defaultAnimations() {
        ShadowView.setUseRealViewAnimations(false);
    }

    /**
     * setup drives the activity through create, start and resume before the fields are filled.
     */
    private static RegisterActivity fillRegistration(String mobile) {
        return fillRegistration(Robolectric.buildActivity(RegisterActivity.class).setup(), mobile);
    }

    /**
     * Fills all seven fields with valid values but does not tap Register. Taking the controller
     * lets a caller destroy the screen later; the one-argument form above builds its own
     * controller.
     */
    private static RegisterActivity fillRegistration(ActivityController<RegisterActivity> controller, String mobile) {
        RegisterActivity screen = controller.get();
        Ui.type(screen.findViewById(R.id.nameEditText), "Test User");
        Ui.type(screen.findViewById(R.id.designationEditText), "PEO");
        Ui.type(screen.findViewById(R.id.officeNameEditText), "Test Office");
        Ui.type(screen.findViewById(R.id.officeAddressEditText), "Bargarh");
        Ui.type(screen.findViewById(R.id.mobileEditText), mobile);
        Ui.type(screen.findViewById(R.id.emailEditTextReg), "test@example.com");
        Ui.type(screen.findViewById(R.id.passwordEditTextReg), "secret1");
        return screen;
    }

    /**
     * Waits for the custom status dialog, recognised by its statusTitle view, because the reply
     * arrives on another thread; then returns the dialog's title.
     */
    private static String statusTitleAfterReply() {
        StubServer.await(() -> Ui.dialog() != null && Ui.dialog().findViewById(R.id.statusTitle) != null);
        return Ui.text(Ui.dialog().findViewById(R.id.statusTitle));
    }

    @Test
    public void newUserRegistersAndTheSuccessDialogClosesTheScreen() throws Exception {
        String mobile = Ui.freshMobile();
        RegisterActivity screen = fillRegistration(mobile);
        Ui.tap(screen.findViewById(R.id.registerButton));
        assertEquals("Success", statusTitleAfterReply());
        Ui.tap(Ui.dialog().findViewById(R.id.btnPositive));
        // On a successful registration the positive button also finishes the screen.
        assertTrue(screen.isFinishing());
        // the new account logs in
        LoginResponse login = RetrofitClient.getClient().create(ApiService.class).loginUser(mobile, "secret1").execute().body();
        assertEquals("success", login.getStatus());

        // the screen is left before the reply: the account is made and no dialog opens on the closed screen
        String other = Ui.freshMobile();
        ActivityController<RegisterActivity> left = Robolectric.buildActivity(RegisterActivity.class).setup();
        // The click is made and the dialog showing at that moment is recorded before the screen
        // goes through pause, stop and destroy, so the later check can tell a new dialog from this
        // one.
        fillRegistration(left, other).findViewById(R.id.registerButton).performClick();
        Dialog shown = Ui.dialog();
        left.pause().stop().destroy();
        // Polls until the second account can log in, which shows the server handled the request
        // after the screen was gone. The IOException is wrapped so the whole check can serve as
        // the await condition.
        StubServer.await(() -> {
            try {
                return "success".equals(RetrofitClient.getClient().create(ApiService.class).loginUser(other, "secret1").execute().body().getStatus());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        Ui.assertNoDialogAfterReply(shown);
    }

    @Test
    public void registrationNeedsTheRequiredFieldsAndAFreeMobile() {
        // This number is already registered on the stub server, and the same demo number is used
        // by the dashboard tests.
        RegisterActivity screen = fillRegistration("9876543210");
        // Spaces alone count as an empty email, so the screen stops with a toast and no request is
        // sent.
        Ui.type(screen.findViewById(R.id.emailEditTextReg), "  ");
        Ui.tap(screen.findViewById(R.id.registerButton));
        assertEquals("Please fill required fields", Ui.toast());

        // With a real email the request reaches the server, which refuses the taken number.
        // Dismissing the Failed dialog leaves the screen open, unlike the success case.
        Ui.type(screen.findViewById(R.id.emailEditTextReg), "again@example.com");
        Ui.tap(screen.findViewById(R.id.registerButton));
        assertEquals("Failed", statusTitleAfterReply());
        assertEquals("Mobile number already registered", Ui.text(Ui.dialog().findViewById(R.id.statusMessage)));
        Ui.tap(Ui.dialog().findViewById(R.id.btnPositive));
        assertFalse(screen.isFinishing());
    }

    /**
     * Each outbox line starts with the mobile and a tab. The last matching line is kept because
     * earlier requests may have sent older codes, and its final six characters are the OTP. If no
     * line matches, last stays null and substring throws, which fails the test.
     */
    private static String lastOtpFor(String mobile) throws Exception {
        List<String> outbox = Files.readAllLines(new File(StubServer.OUT, "sms-outbox.txt").toPath());
        String last = null;
        for (String line : outbox) if (line.startsWith(mobile + "\t")) last = line;
        return last.substring(last.length() - 6);
    }

    @Test
    public void passwordIsResetWithTheOtpSentBySms() throws Exception {
        String mobile = Ui.freshMobile();
        ApiService api = RetrofitClient.getClient().create(ApiService.class);
        // Registers directly through the API to skip the form. The three middle fields are left
        // blank.
        assertEquals("success", api.registerUser("Reset User", "", "", "", mobile, "r@example.com", "old-pass").execute().body().getStatus());

        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        Ui.type(forgot.findViewById(R.id.mobileEditTextForgot), mobile);
        Ui.tap(forgot.findViewById(R.id.sendOtpButton));
        // This step shows an AppCompat AlertDialog, not the custom status dialog used by
        // registration, so the wait checks the dialog type.
        StubServer.await(() -> Ui.dialog() instanceof androidx.appcompat.app.AlertDialog && Ui.dialog().isShowing());
        assertEquals("OTP Sent", Ui.dialogTitle());
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog starts the verify screen, and its intent must carry the mobile
        // forward.
        Intent toVerify = Ui.nextStarted(forgot);
        assertEquals(mobile, toVerify.getStringExtra("mobile"));

        VerifyOtpActivity verify = Robolectric.buildActivity(VerifyOtpActivity.class, toVerify).setup().get();
        Ui.type(verify.findViewById(R.id.otpEditTextVerify), lastOtpFor(mobile));
        Ui.tap(verify.findViewById(R.id.verifyOtpButton));
        // The title is also checked, so the wait passes only once this step's own dialog is
        // showing.
        StubServer.await(() -> Ui.dialog() instanceof androidx.appcompat.app.AlertDialog && Ui.dialog().isShowing()
                && "OTP Verified".equals(Ui.dialogTitle()));
        Ui.answer(DialogInterface.BUTTON_POSITIVE);

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, Ui.nextStarted(verify)).setup().get();
        Ui.type(reset.findViewById(R.id.newPasswordEditText), "new-pass");
        Ui.tap(reset.findViewById(R.id.resetPasswordButton));
        StubServer.await(() -> Ui.dialog() instanceof androidx.appcompat.app.AlertDialog && Ui.dialog().isShowing()
                && "Success".equals(Ui.dialogTitle()));
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // A successful reset leads back to MainActivity.
        assertEquals(MainActivity.class.getName(), Ui.nextStarted(reset).getComponent().getClassName());

        // The new password now logs in and the old one is refused with status "failed".
        assertEquals("success", api.loginUser(mobile, "new-pass").execute().body().getStatus());
        assertEquals("failed", api.loginUser(mobile, "old-pass").execute().body().getStatus());

        // a second reset left before the reply opens no dialog on the closed screen
        ActivityController<ResetPasswordActivity> left = Robolectric.buildActivity(ResetPasswordActivity.class, reset.getIntent()).setup();
        Ui.type(left.get().findViewById(R.id.newPasswordEditText), "other-pass");
        left.get().findViewById(R.id.resetPasswordButton).performClick();
        Dialog shown = Ui.dialog();
        left.pause().stop().destroy();
        Ui.assertNoDialogAfterReply(shown);
    }

    @Test
    public void aWrongOtpIsRefused() {
        // The verify screen reads the mobile from its intent extra, so one is supplied here
        // without going through the forgot screen.
        VerifyOtpActivity verify = Robolectric.buildActivity(VerifyOtpActivity.class,
                new Intent().putExtra("mobile", "9876543210")).setup().get();
        // Five digits are refused on the device with a toast. A six-digit code is sent to the
        // server, which answers with the "Invalid OTP" dialog.
        Ui.type(verify.findViewById(R.id.otpEditTextVerify), "12345");
        Ui.tap(verify.findViewById(R.id.verifyOtpButton));
        assertEquals("Please enter a valid 6-digit OTP", Ui.toast());
        Ui.type(verify.findViewById(R.id.otpEditTextVerify), "000000");
        Ui.tap(verify.findViewById(R.id.verifyOtpButton));
        StubServer.await(() -> Ui.dialog() instanceof androidx.appcompat.app.AlertDialog && Ui.dialog().isShowing());
        assertEquals("Invalid OTP", Ui.dialogMessage());
    }
}
