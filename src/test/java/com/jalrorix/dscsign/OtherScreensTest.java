/*
 * Checks screens that nothing in the app starts. Each test builds its activity directly under
 * Robolectric and checks its views, toasts and finishing state, or for the insurance form also the
 * stub server's records file. Only the insurance form test starts the stub server.
 */
package com.jalrorix.dscsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The screens nothing in the app starts: web page, insurance form, LIC steps, running-bill menu, work form. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void webPageIsLoaded() {
        // The url extra is the page the screen loads.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "https://dsc-portal.example/help.html")).setup().get();
        // The WebView is the single child of the content frame, so it is reached by position
        // rather than by id.
        WebView page = (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://dsc-portal.example/help.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void insuranceFormGoesSectionBySectionAndIsStored() throws Exception {
        StubServer.ensureRunning();
        InsuranceFormActivity screen = Robolectric.buildActivity(InsuranceFormActivity.class).setup().get();
        String name = "Insured " + Ui.freshMobile();
        Ui.type(screen.findViewById(R.id.etName), name);
        Ui.type(screen.findViewById(R.id.etMobile), "98765");
        Ui.tap(screen.findViewById(R.id.btnNextPolicy));
        // A five-digit mobile sets this error on the field, and the policy section stays visible.
        assertEquals("Invalid Mobile", ((TextView) screen.findViewById(R.id.etMobile)).getError().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.section_policy).getVisibility());

        // With a valid mobile, each Next button hides its own section and shows the following one.
        Ui.type(screen.findViewById(R.id.etMobile), "9876543210");
        Ui.tap(screen.findViewById(R.id.btnNextPolicy));
        Ui.type(screen.findViewById(R.id.etSpouseName), "Spouse");
        Ui.tap(screen.findViewById(R.id.btnNextMarital));
        Ui.tap(screen.findViewById(R.id.btnNextChildren));
        Ui.type(screen.findViewById(R.id.etBankName), "State Bank");
        Ui.tap(screen.findViewById(R.id.btnNextBank));
        // The bank section's Next opens the family section, which holds the submit button.
        assertEquals(View.GONE, screen.findViewById(R.id.section_bank).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.section_family).getVisibility());
        Ui.type(screen.findViewById(R.id.etMotherName), "Mother");
        Ui.tap(screen.findViewById(R.id.btnSubmit));
        // The screen finishes only after the submission completes, so the test waits for that.
        StubServer.await(screen::isFinishing);
        assertEquals("Submitted Successfully!", Ui.toast());
        String records = new String(Files.readAllBytes(new File(StubServer.OUT, "records.txt").toPath()));
        // Each record is stored as a kind, a tab, then a JSON object; here the JSON must open with
        // the typed name and include the spouse_name field.
        assertTrue(records.contains("lic_form\t{\"name\":\"" + name + "\""));
        assertTrue(records.contains("\"spouse_name\":\"Spouse\""));
    }

    @Test
    public void licApplicationShowsOneSectionAtATime() {
        LicApplicationActivity screen = Robolectric.buildActivity(LicApplicationActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.section_policy).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.section_marital).getVisibility());
        Ui.tap(screen.findViewById(R.id.btnNextPolicy));
        // Here Next only shows a toast and switches sections, with no field checks.
        assertEquals("Navigating to step 2", Ui.toast());
        assertEquals(View.GONE, screen.findViewById(R.id.section_policy).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.section_marital).getVisibility());
        Ui.tap(screen.findViewById(R.id.btnSubmit));
        assertEquals("Form Submitted!", Ui.toast());
        // Submit shows its toast and finishes the screen straight away.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void runningBillButtonsEachShowTheirToast() {
        RunningBillActivity screen = Robolectric.buildActivity(RunningBillActivity.class).setup().get();
        Ui.tap(screen.findViewById(R.id.btnWorkMaster));
        assertEquals("Work Master clicked", Ui.toast());
        Ui.tap(screen.findViewById(R.id.btnRAList));
        assertEquals("RA Bill List clicked", Ui.toast());
        Ui.tap(screen.findViewById(R.id.btnMoneyReceiptList));
        assertEquals("Money Receipt List clicked", Ui.toast());
    }

    @Test
    public void workFormOpensEmpty() {
        WorkFormActivity screen = Robolectric.buildActivity(WorkFormActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        // After setup the content frame has no child views.
        assertEquals(0, ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
    }
}
