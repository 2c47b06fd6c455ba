/*
 * Robolectric tests for the dashboard, opened before each test with the demo user's mobile and an
 * office name as intent extras, against the stub server. They cover the rotating banner, social
 * links and logout, and the profile screen's office update. They also check the support and issue
 * dialogs, whose requests the stub server logs to records.txt, the price and offer calculator, and
 * the options menu's access codes. Several tests destroy a screen while its request is in flight,
 * wait for the server to act, then check that no dialog opened afterwards. Where a test changes
 * shared server data, it restores it in a finally block.
 */
package com.jalrorix.dscsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * The controller is kept so a test can destroy the dashboard while a request is still pending.
     */
    private ActivityController<DashboardActivity> controller;
    private DashboardActivity screen;

    @Before
    public void openDashboardAsTheDemoUser() {
        StubServer.ensureRunning();
        Intent intent = new Intent().putExtra("mobile", "9876543210").putExtra("office_name", "Puintala Block Office");
        controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        screen = controller.get();
    }

    @Test
    public void bannerTurnsSocialLinksOpenAndLogoutClearsTheSession() {
        // Nine seconds of looper time let the banner's timer move on to the brand the assertion
        // expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("eMudra", Ui.text(screen.findViewById(R.id.tvBannerBrand)));

        // The social button starts a view intent for its channel URL.
        Ui.tap(screen.findViewById(R.id.btnYoutube));
        Intent youtube = Ui.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://youtube.com/@example-channel", youtube.getDataString());

        // A session is created first, so logout has something to clear.
        new SessionManager(screen).createLoginSession("1", "Demo User", "9876543210", "demo@dsc-portal.example", "user");
        Ui.tap(screen.findViewById(R.id.logoutButton));
        assertFalse(new SessionManager(screen).isLoggedIn());
        assertEquals(MainActivity.class.getName(), Ui.nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void profileShowsTheUserAndSavesTheOfficeName() throws Exception {
        Ui.tap(screen.findViewById(R.id.btnProfile));
        Intent toProfile = Ui.nextStarted(screen);
        assertEquals(ProfileActivity.class.getName(), toProfile.getComponent().getClassName());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, toProfile).setup().get();
        // The profile is fetched from the server, so the test waits for the name to be filled
        // before reading the fields.
        StubServer.await(() -> Ui.text(profile.findViewById(R.id.tvName)).length() > 0);
        assertEquals("Demo User", Ui.text(profile.findViewById(R.id.tvName)));
        assertEquals("demo@dsc-portal.example", Ui.text(profile.findViewById(R.id.tvEmail)));
        String office = Ui.text(profile.findViewById(R.id.etOffice));
        assertFalse(office.isEmpty());

        // The finally block writes the original office name back, so later tests and reruns see
        // the demo user's usual data.
        try {
            Ui.type(profile.findViewById(R.id.etOffice), "Puintala Block Office, Room 2");
            Ui.tap(profile.findViewById(R.id.updateOfficeButton));
            StubServer.await(() -> Ui.dialog() != null && Ui.dialog().isShowing());
            assertEquals("Update Status", Ui.dialogTitle());
            assertEquals("Puintala Block Office, Room 2", officeOf("9876543210"));

            // the screen is left before the reply: the update is saved and no dialog opens on the closed screen
            ActivityController<ProfileActivity> left = Robolectric.buildActivity(ProfileActivity.class, toProfile).setup();
            // The second screen reuses the profile intent and waits until its profile has loaded
            // before the new office is typed.
            StubServer.await(() -> Ui.text(left.get().findViewById(R.id.tvName)).length() > 0);
            Ui.type(left.get().findViewById(R.id.etOffice), "Puintala Block Office, Room 3");
            // Here the dialog is recorded before the click, so the later check compares against
            // whatever was showing beforehand.
            Dialog shown = Ui.dialog();
            left.get().findViewById(R.id.updateOfficeButton).performClick();
            left.pause().stop().destroy();
            StubServer.await(() -> officeOf("9876543210").equals("Puintala Block Office, Room 3"));
            Ui.assertNoDialogAfterReply(shown);
        } finally {
            RetrofitClient.getClient().create(ApiService.class).updateOfficeName("9876543210", office).execute();
        }
    }

    /**
     * The IOException is wrapped so this lookup can sit inside an await condition.
     */
    private static String officeOf(String mobile) {
        try {
            return RetrofitClient.getClient().create(ApiService.class).getProfile(mobile).execute().body().getData().getOffice_name();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private void submitSupport(int button, String kycId, String second, String third) {
        Ui.tap(screen.findViewById(button));
        fillSupport(kycId, second, third);
    }

    /**
     * The dialog's PAN and mobile fields also carry other values, depending on the dialog: the
     * transaction and UTR numbers, or the state.
     */
    private void fillSupport(String kycId, String second, String third) {
        Ui.type(Ui.dialog().findViewById(R.id.etKycId), kycId);
        Ui.type(Ui.dialog().findViewById(R.id.etPanNumber), second);
        Ui.type(Ui.dialog().findViewById(R.id.etMobileNumber), third);
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The stub server appends one line per request: the endpoint name, a tab, then the JSON body.
     */
    private static String records() {
        try {
            return new String(Files.readAllBytes(new File(StubServer.OUT, "records.txt").toPath()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachBrandsSupportRequestGoesToThatBrandsEndpoint() throws Exception {
        // Columns: button, dialog title before " Support", endpoint name in the records, and the
        // JSON key for the PAN. The first row uses the key "pan" and the others use "pan_number".
        Object[][] brands = {{R.id.btnMessageReport, "nCode", "send_ncode_support", "pan"},
                {R.id.btnEmudraSupport, "eMudra", "emudra_support", "pan_number"},
                {R.id.btnIdsignSupport, "ID Sign", "send_idsign_support", "pan_number"},
                {R.id.btnVsignSupport, "VSign", "vsign_support", "pan_number"},
                {R.id.btnXtratrustSupport, "Xtratrust", "send_xtratrust_support", "pan_number"},
                {R.id.btnDsignSupport, "Pantagon Sign", "send_pantagon_support", "pan_number"}};
        for (Object[] brand : brands) {
            String kycId = "KYC" + Ui.freshMobile();
            Ui.tap(screen.findViewById((Integer) brand[0]));
            assertEquals(brand[1] + " Support", Ui.dialogTitle());
            fillSupport(kycId, "ABCDE1234F", "9876543210");
            StubServer.await(() -> Ui.dialog() != null && Ui.dialog().isShowing() && "Success".equals(Ui.dialogTitle()));
            assertTrue(Ui.dialogMessage().startsWith("Request recorded as ticket #"));
            // The match covers the start of the JSON body, so it also requires kyc_id to come
            // before the PAN key.
            assertTrue((String) brand[2], records().contains(brand[2] + "\t{\"kyc_id\":\"" + kycId + "\",\"" + brand[3] + "\":\"ABCDE1234F\""));
            Ui.answer(DialogInterface.BUTTON_POSITIVE);
        }
        // An empty PAN is refused on the device with a toast, before any request is sent.
        Ui.tap(screen.findViewById(R.id.btnVsignSupport));
        fillSupport("KYC1", "", "9876543210");
        assertEquals("Please fill all required fields", Ui.toast());

        // the screen is left before the reply: the request is kept and no dialog opens on the closed screen
        Ui.tap(screen.findViewById(R.id.btnVsignSupport));
        String kycId = "KYC" + Ui.freshMobile();
        Ui.type(Ui.dialog().findViewById(R.id.etKycId), kycId);
        Ui.type(Ui.dialog().findViewById(R.id.etPanNumber), "ABCDE1234F");
        Ui.type(Ui.dialog().findViewById(R.id.etMobileNumber), "9876543210");
        Dialog shown = Ui.dialog();
        ((androidx.appcompat.app.AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This time the whole dashboard is destroyed right after the positive button is clicked.
        controller.pause().stop().destroy();
        StubServer.await(() -> records().contains("vsign_support\t{\"kyc_id\":\"" + kycId + "\""));
        Ui.assertNoDialogAfterReply(shown);
    }

    @Test
    public void issueReportsAreSentAndNeedTheKycId() throws Exception {
        // An empty KYC ID stops the payment report with a toast.
        submitSupport(R.id.btnPaymentIssueSupport, "", "TR1", "UTR1");
        assertEquals("KYC ID is required", Ui.toast());

        String kycId = "KYC" + Ui.freshMobile();
        submitSupport(R.id.btnPaymentIssueSupport, kycId, "TR77", "UTR88");
        StubServer.await(() -> Ui.dialog() != null && Ui.dialog().isShowing() && "Success".equals(Ui.dialogTitle()));
        // In the payment report, the second and third fields go out as tr_id and utr_no.
        assertTrue(records().contains("payment_issue\t{\"kyc_id\":\"" + kycId + "\",\"tr_id\":\"TR77\",\"utr_no\":\"UTR88\""));

        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // The state dialog hides the mobile field and relabels the PAN field as State; the value
        // is sent under the key "state".
        Ui.tap(screen.findViewById(R.id.btnStateIssueSupport));
        assertEquals(View.GONE, Ui.dialog().findViewById(R.id.mobileNumberLayout).getVisibility());
        assertEquals("State", ((TextInputLayout) Ui.dialog().findViewById(R.id.panNumberLayout)).getHint().toString());
        fillSupport(kycId, "Odisha", "");
        StubServer.await(() -> Ui.dialog().isShowing() && "Success".equals(Ui.dialogTitle()));
        assertTrue(records().contains("state_issue\t{\"kyc_id\":\"" + kycId + "\",\"state\":\"Odisha\""));
        Ui.answer(DialogInterface.BUTTON_POSITIVE);

        // The video issue dialog hides both extra fields.
        Ui.tap(screen.findViewById(R.id.btnVideoIssueSupport));
        assertEquals(View.GONE, Ui.dialog().findViewById(R.id.panNumberLayout).getVisibility());
        assertEquals(View.GONE, Ui.dialog().findViewById(R.id.mobileNumberLayout).getVisibility());
    }

    /** Opens the calculator, chooses its labels and waits until the result card shows the expected text. */
    private void calculate(int button, int provider, int validity, int token, String expected) throws Exception {
        Ui.tap(screen.findViewById(button));
        View dialog = Ui.dialog().getWindow().getDecorView();
        // the spinners' first selections ask once for the defaults; let those replies land
        StubServer.await(() -> dialog.findViewById(R.id.cardPriceResult).getVisibility() == View.VISIBLE);
        // After the default reply has shown, a short sleep and idle let any other pending default
        // reply land before the picks change the spinners.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // as a user's picks: each is reported once, when laid out
        ((Spinner) dialog.findViewById(R.id.spinnerProvider)).setSelection(provider, false);
        ((Spinner) dialog.findViewById(R.id.spinnerValidity)).setSelection(validity, false);
        ((Spinner) dialog.findViewById(R.id.spinnerTokenType)).setSelection(token, false);
        // The card must show the expected text again, not stale text from the default reply.
        Ui.tap(dialog.findViewById(R.id.btnCalculate));
        // each pick asks again and hides the card until its reply lands
        StubServer.await(() -> expected.equals(Ui.text(dialog.findViewById(R.id.tvPriceResult)))
                && dialog.findViewById(R.id.cardPriceResult).getVisibility() == View.VISIBLE);
    }

    @Test
    public void priceCalculatorSendsTheChosenProviderValidityAndToken() throws Exception {
        // "ID Sign", "3 Year", "Without Token" -> idsign, 3, without_token: 2200 in stubs/data/prices.tsv
        calculate(R.id.btnDscPrice, 2, 2, 1, "₹2200.00");
        assertEquals("Estimated Price", Ui.text(Ui.dialog().findViewById(R.id.tvPriceLabel)));
    }

    @Test
    public void offerShowsTheFinalPrice() throws Exception {
        // "Xtratrust", "2 Year", "With Token": 1150 + 600 + 500 = 2250, less its 20 % offer
        calculate(R.id.btnOffer, 5, 1, 0, "₹1800.00");
        // The offer dialog labels its result "Offer Price" instead of "Estimated Price".
        assertEquals("Offer Price", Ui.text(Ui.dialog().findViewById(R.id.tvPriceLabel)));
    }

    /** What the action bar does with the options menu: the activity builds it, a tap selects an item. */
    private void chooseFromMenu(int item) {
        // The activity must have an action bar, since that is where the menu would appear on a
        // device.
        assertNotNull(screen.getSupportActionBar());
        // A MenuBuilder stands in for the action bar's menu: the activity fills it, and the chosen
        // item is passed straight to onOptionsItemSelected.
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void optionsMenuChecksTheAccessCodes() {
        chooseFromMenu(R.id.menu_govt);
        // The government code is checked on the device: a wrong one shows a toast at once, with no
        // request.
        Ui.type(Ui.firstEditText(Ui.dialog().getWindow().getDecorView()), "12345");
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid code", Ui.toast());

        chooseFromMenu(R.id.menu_govt);
        // The accepted code opens GovtActivity.
        Ui.type(Ui.firstEditText(Ui.dialog().getWindow().getDecorView()), "198686");
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(GovtActivity.class.getName(), Ui.nextStarted(screen).getComponent().getClassName());

        chooseFromMenu(R.id.menu_other);
        // The other code is sent to the server, so the test waits for the refusal toast.
        Ui.type(Ui.dialog().findViewById(R.id.etCode), "WRONG");
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        StubServer.await(() -> "Failed: Invalid code".equals(Ui.toast()));

        chooseFromMenu(R.id.menu_loan);
        // The loan item only shows a toast naming the choice.
        assertEquals("Selected: Loan", Ui.toast());
    }
}
