package com.jalrorix.dscsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Application status: the workflow by application_status, and the KYC step of an approved nCode application. */
@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {

    @Before
    public void server() {
        StubServer.ensureRunning();
    }

    private static StatusActivity statusOf(String mobile) {
        StatusActivity screen = Robolectric.buildActivity(StatusActivity.class, new Intent().putExtra("mobile", mobile)).setup().get();
        StubServer.await(() -> Ui.text(screen.findViewById(R.id.tvStatusProvider)).length() > 0);
        return screen;
    }

    private static int icon(StatusActivity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.statusIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void approvedNcodeApplicationTakesTheKycAndMovesOn() {
        StatusActivity screen = statusOf("9000000002");
        assertEquals("NCODE", Ui.text(screen.findViewById(R.id.tvStatusProvider)));
        assertEquals("Status: APPROVED", Ui.text(screen.findViewById(R.id.tvStatusText)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.kycFormLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnProceedDsc).getVisibility());
        Ui.tap(screen.findViewById(R.id.btnVideoLink));
        assertEquals("https://www.ncode.in/", Ui.nextStarted(screen).getDataString());

        Ui.tap(screen.findViewById(R.id.btnSubmitKyc));
        assertEquals("Please fill all fields", Ui.toast());
        Ui.type(screen.findViewById(R.id.etKycId), "KYC-2002");
        Ui.type(screen.findViewById(R.id.etValidityYear), "2");
        Ui.tap(screen.findViewById(R.id.btnSubmitKyc));
        StubServer.await(() -> Ui.dialog() instanceof androidx.appcompat.app.AlertDialog && Ui.dialog().isShowing());
        assertEquals("KYC Submitted", Ui.dialogTitle());
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        StubServer.await(() -> Ui.text(screen.findViewById(R.id.tvStatusText)).equals("Status: VIDEO_DONE"));
        assertEquals(View.GONE, screen.findViewById(R.id.kycFormLayout).getVisibility());
        Ui.tap(screen.findViewById(R.id.btnProceedDsc));
        assertEquals("Proceeding to DSC…", Ui.toast());
    }

    @Test
    public void eachApplicationStatusShowsItsStep() {
        StatusActivity pending = statusOf("9000000006");
        assertEquals("Your application is pending approval", Ui.text(pending.findViewById(R.id.tvStatusText)));
        assertEquals(android.R.drawable.ic_dialog_info, icon(pending));

        StatusActivity approvedElsewhere = statusOf("9000000005");
        assertEquals("VSIGN", Ui.text(approvedElsewhere.findViewById(R.id.tvStatusProvider)));
        assertEquals(View.VISIBLE, approvedElsewhere.findViewById(R.id.btnProceedDsc).getVisibility());
        assertEquals(View.GONE, approvedElsewhere.findViewById(R.id.kycFormLayout).getVisibility());
        assertEquals(View.GONE, approvedElsewhere.findViewById(R.id.btnVideoLink).getVisibility());

        StatusActivity completed = statusOf("9000000003");
        assertEquals("Your DSC is completed", Ui.text(completed.findViewById(R.id.tvStatusText)));
        assertEquals(android.R.drawable.checkbox_on_background, icon(completed));

        StatusActivity rejected = statusOf("9000000004");
        assertEquals("Your application was rejected", Ui.text(rejected.findViewById(R.id.tvStatusText)));
        assertEquals(android.R.drawable.ic_dialog_alert, icon(rejected));

        StatusActivity none = statusOf(Ui.freshMobile());
        assertEquals("Error", Ui.text(none.findViewById(R.id.tvStatusProvider)));
        assertEquals("No application found", Ui.text(none.findViewById(R.id.tvStatusText)));

        StatusActivity noMobile = Robolectric.buildActivity(StatusActivity.class).setup().get();
        assertEquals("Mobile number not found", Ui.toast());
        Ui.tap(noMobile.findViewById(R.id.backButtonStatus));
        assertTrue(noMobile.isFinishing());
    }
}
