/*
 * Drives the employee list screen under Robolectric against the stub server, checking its rows,
 * district filter, add, edit and delete dialogs, duplicate-mobile cleanup, and each row's call,
 * SMS and WhatsApp buttons. Every test starts from a freshly built screen whose first load has
 * finished. Rows are read by scrolling the RecyclerView to one position at a time, because only
 * laid-out positions have view holders. Some tests add employees straight through ApiService and
 * then clear the filter so the screen fetches the list again and shows them.
 */
package com.jalrorix.dscsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The employee (PEO) list: rows, filter, add, edit, delete, cleanup and each row's actions. */
@RunWith(RobolectricTestRunner.class)
public class GovtActivityTest {

    private GovtActivity screen;
    /**
     * Used to add rows directly on the server. execute() runs each call synchronously, so the rows
     * exist before the screen reloads.
     */
    private final ApiService api = RetrofitClient.getClient().create(ApiService.class);

    @Before
    public void openTheList() {
        // The server must be up before setup(), because the screen starts loading its list as soon
        // as it is created.
        StubServer.ensureRunning();
        screen = Robolectric.buildActivity(GovtActivity.class).setup().get();
        // setup() runs create, start and resume. awaitList then waits out that first fetch, so
        // each test begins with a filled list.
        awaitList();
    }

    private void awaitList() {
        // The progress bar turning GONE marks the end of the fetch. The idle after it runs
        // main-looper work posted with the result, such as adapter updates, before any row is
        // read.
        StubServer.await(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One text of every row, each read while the list is scrolled to it (rows are recycled). */
    private List<String> column(int textId) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        // The count comes from the adapter rather than from the attached children, so rows off
        // screen are read too, each one after scrolling to it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(Ui.text(shown(list, i).findViewById(textId)));
        return texts;
    }

    private static View shown(RecyclerView list, int position) {
        // scrollToPosition only requests a scroll. Idling lets layout run so a holder exists for
        // that position; without the idle, findViewHolderForAdapterPosition can return null and
        // the next line throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of the named employee, scrolled into view, or null. */
    private View row(String name) {
        // indexOf finds the first match, so with duplicate names only the first such row is
        // returned. A result of -1 means no row has the name and becomes null.
        int position = column(R.id.textViewName).indexOf(name);
        return position < 0 ? null : shown(screen.findViewById(R.id.recyclerView), position);
    }

    /**
     * Fills the add/edit dialog and presses save, with designation, block and panchayat fixed.
     * Ui.dialog() is looked up again for each field, so every step targets whichever dialog is
     * current.
     */
    private void fillEmployee(String name, String mobile, String district) {
        Ui.type(Ui.dialog().findViewById(R.id.etName), name);
        Ui.type(Ui.dialog().findViewById(R.id.etDesignation), "PEO");
        Ui.type(Ui.dialog().findViewById(R.id.etMobile), mobile);
        Ui.type(Ui.dialog().findViewById(R.id.etDistrict), district);
        Ui.type(Ui.dialog().findViewById(R.id.etBlock), "Puintala");
        Ui.type(Ui.dialog().findViewById(R.id.etPanchayat), "Kumbhari");
        Ui.tap(Ui.dialog().findViewById(R.id.btnSave));
    }

    @Test
    public void listShowsTheEmployeesAndFiltersByDistrict() {
        View seeded = row("Pradeep Bag");
        assertNotNull(seeded);
        assertEquals("Bolangir", Ui.text(seeded.findViewById(R.id.textViewDistrict)));
        assertEquals("All employees", Ui.text(screen.findViewById(R.id.txtCurrentFilter)));

        Ui.tap(screen.findViewById(R.id.btnFilter));
        // On this screen the filter dialog hides its transfer-ID field.
        assertEquals(View.GONE, Ui.dialog().findViewById(R.id.etTransferId).getVisibility());
        // The district is typed in lower case. The label then echoes the text as typed while the
        // rows read "Bolangir", so the match ignores case.
        Ui.type(Ui.dialog().findViewById(R.id.etDistrict), "bolangir");
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        awaitList();
        assertEquals("Filter: bolangir", Ui.text(screen.findViewById(R.id.txtCurrentFilter)));
        for (String district : column(R.id.textViewDistrict)) assertEquals("Bolangir", district);
        assertNotNull(row("Pradeep Bag"));
        assertNull(row("Sunita Meher"));

        Ui.tap(screen.findViewById(R.id.btnFilter));
        // The negative button clears the filter, which brings back rows from other districts.
        Ui.answer(DialogInterface.BUTTON_NEGATIVE);
        awaitList();
        assertNotNull(row("Sunita Meher"));
    }

    @Test
    public void employeeIsAddedEditedAndDeleted() {
        // The value from freshMobile makes the name unique, so row(name) can only find this
        // employee.
        String name = "New PEO " + Ui.freshMobile();
        Ui.tap(screen.findViewById(R.id.fabAdd));
        // An empty name brings up the validation toast, and the dialog stays open so the next
        // fillEmployee reuses it.
        fillEmployee("", "9437000099", "Bargarh");
        assertEquals("Name and mobile are required", Ui.toast());
        fillEmployee(name, Ui.freshMobile(), "Bargarh");
        StubServer.await(() -> "Employee added".equals(Ui.toast()));
        awaitList();
        // The dialog is dismissed only once the add has succeeded.
        assertFalse(Ui.dialog().isShowing());
        assertNotNull(row(name));

        Ui.tap(row(name).findViewById(R.id.btnEdit));
        // Edit reuses the add dialog, filled in with the row's values, and the save button is
        // relabelled.
        assertEquals("Update Details", Ui.text(Ui.dialog().findViewById(R.id.btnSave)));
        assertEquals(name, Ui.text(Ui.dialog().findViewById(R.id.etName)));
        fillEmployee(name + " (edited)", Ui.freshMobile(), "Sambalpur");
        StubServer.await(() -> "Employee updated".equals(Ui.toast()));
        awaitList();
        // The old name being gone shows the row was updated in place rather than copied.
        assertNull(row(name));
        assertEquals("Sambalpur", Ui.text(row(name + " (edited)").findViewById(R.id.textViewDistrict)));

        Ui.tap(row(name + " (edited)").findViewById(R.id.btnDelete));
        assertEquals("Delete " + name + " (edited)?", Ui.dialogMessage());
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        StubServer.await(() -> "Employee deleted".equals(Ui.toast()));
        awaitList();
        assertNull(row(name + " (edited)"));
    }

    @Test
    public void cleanupRemovesRepeatedMobilesAndReloads() throws Exception {
        String mobile = Ui.freshMobile();
        // The two rows share one mobile and are added in this order. Cleanup is expected to keep
        // the earlier one and drop the later.
        api.addEmployee("Twin One", "PEO", mobile, "Bargarh", "Puintala", "Kumbhari").execute();
        api.addEmployee("Twin Two", "PEO", mobile, "Bargarh", "Puintala", "Kumbhari").execute();

        // The screen's options menu is inflated into a standalone MenuBuilder so the cleanup item
        // can be passed straight to onOptionsItemSelected.
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(R.id.action_cleanup));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Remove employees whose mobile number repeats an earlier one?", Ui.dialogMessage());
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        StubServer.await(() -> Ui.toast() != null && Ui.toast().startsWith("Cleanup done: deleted "));
        // The count follows the fixed prefix. It is checked as at least 1 because other repeated
        // mobiles on the server may be removed in the same pass.
        assertTrue(Integer.parseInt(Ui.toast().substring("Cleanup done: deleted ".length())) >= 1);
        awaitList();
        assertNotNull(row("Twin One"));
        assertNull(row("Twin Two"));
        List<String> mobiles = column(R.id.textViewMobile);
        // A set the same size as the list means no mobile is shown twice.
        assertEquals(new HashSet<>(mobiles).size(), mobiles.size());
    }

    /**
     * Adds one employee through the API, then clears the filter to reload the list, and returns
     * the new row scrolled into view, or null if it is missing.
     */
    private View added(String name, String mobile) throws Exception {
        api.addEmployee(name, "PEO", mobile, "Bargarh", "Puintala", "Salepali").execute();
        Ui.tap(screen.findViewById(R.id.btnFilter));
        Ui.answer(DialogInterface.BUTTON_NEGATIVE);
        awaitList();
        return row(name);
    }

    @Test
    public void rowDialsTextsThroughTheGatewayAndOpensWhatsApp() throws Exception {
        // Only the first ten characters of the fresh value are kept, giving the plain number that
        // the row actions are checked against.
        String mobile = Ui.freshMobile().substring(0, 10);
        View row = added("Row " + mobile, mobile);
        Ui.tap(row.findViewById(R.id.btnCall));
        Intent dial = Ui.nextStarted(screen);
        // The call button opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + mobile, dial.getDataString());

        Ui.tap(row.findViewById(R.id.btnWhatsapp));
        // A ten-digit number gets the 91 country code in front.
        assertEquals("https://api.whatsapp.com/send?phone=91" + mobile, Ui.nextStarted(screen).getDataString());

        Ui.tap(row.findViewById(R.id.btnSms));
        StubServer.await(() -> "SMS sent successfully!".equals(Ui.toast()));
        // The stub server writes each SMS it sends to sms-outbox.txt, one line per message: the
        // number, a tab, then the text.
        String outbox = new String(Files.readAllBytes(new File(StubServer.OUT, "sms-outbox.txt").toPath()));
        assertTrue(outbox.contains(mobile + "\tAttention All Odisha PEOs (n)Code Solutions"));
    }

    @Test
    public void smsKeepsTheLastTenDigitsAndWhatsAppAddsTheCountryCodeOnlyToTenDigits() throws Exception {
        String ten = Ui.freshMobile().substring(0, 10);
        // Stored with +91 and spaces, for example "+91 98765 43210"; the SMS must go to the bare
        // ten digits.
        View spaced = added("Spaced " + ten, "+91 " + ten.substring(0, 5) + " " + ten.substring(5));
        Ui.tap(spaced.findViewById(R.id.btnSms));
        StubServer.await(() -> "SMS sent successfully!".equals(Ui.toast()));
        String outbox = new String(Files.readAllBytes(new File(StubServer.OUT, "sms-outbox.txt").toPath()));
        // The number must start a line, either at the file's start or after a newline, so a longer
        // number that merely ends in these digits does not pass.
        assertTrue(outbox.contains("\n" + ten + "\t") || outbox.startsWith(ten + "\t"));

        View withCode = added("Coded " + ten, "91" + ten);
        Ui.tap(withCode.findViewById(R.id.btnWhatsapp));
        // A number already written as 91 plus ten digits is sent as it is, without a second 91.
        assertEquals("https://api.whatsapp.com/send?phone=91" + ten, Ui.nextStarted(screen).getDataString());
        // A ten-digit number that happens to begin with 91 is still only ten digits, so 91 is
        // added in front, giving 9191 followed by the rest.
        View startsWith91 = added("Ninety-one " + ten, "91" + ten.substring(2));
        Ui.tap(startsWith91.findViewById(R.id.btnWhatsapp));
        assertEquals("https://api.whatsapp.com/send?phone=9191" + ten.substring(2), Ui.nextStarted(screen).getDataString());
    }
}
