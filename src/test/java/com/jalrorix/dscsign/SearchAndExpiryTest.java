/*
 * Covers the search screen and the DSC expiry list. search() picks a spinner mode, types the
 * query, taps search, and waits until the result text moves off its "Searching…" placeholder.
 * Modes 0 to 3 give expiry by name, expiry by block with a total, application status by mobile,
 * and profile by mobile, as the expected texts show. The expiry tests open ExpiryActivity for a
 * block and check its rows, colours, type spinner and SearchView filter, and also drive
 * ExpiryAdapter directly with rows parsed from JSON.
 */
package com.jalrorix.dscsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search screen's four modes and banners, and the DSC expiry list with its filter and colours. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndExpiryTest {

    @Before
    public void server() {
        StubServer.ensureRunning();
    }

    private static String search(SearchActivity screen, int mode, String query) {
        ((Spinner) screen.findViewById(R.id.searchTypeSpinner)).setSelection(mode);
        // The mode is set before the tap so the search uses it.
        Ui.type(screen.findViewById(R.id.searchInput), query);
        Ui.tap(screen.findViewById(R.id.searchBtn));
        // The placeholder appears on the tap, so any other text means the reply has been shown.
        StubServer.await(() -> !Ui.text(screen.findViewById(R.id.resultText)).equals("Searching…"));
        return Ui.text(screen.findViewById(R.id.resultText));
    }

    @Test
    public void searchFindsExpiriesApplicationsAndProfiles() {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("Sunita Meher, Salepali (PUINTALA): expires 2038-11-30\n", search(screen, 0, "sunita"));
        // When nothing matches, the query is echoed in the message.
        assertEquals("No match found for nobody", search(screen, 0, "nobody"));
        assertEquals("Total records: 1\n\nAsha Nayak, Barpali (BARPALI): expires 2039-06-15\n", search(screen, 1, "barpali"));
        assertEquals("Status: success\nProvider: emudra\nApplication: completed", search(screen, 2, "9000000003"));
        assertEquals("Name: Demo User\nDesignation: Block Officer\nOffice address: Puintala, Bargarh\nOffice: "
                + "Puintala Block Office\nMobile: 9876543210", search(screen, 3, "9876543210"));
        // An unknown mobile in profile mode reports that no profile was found.
        assertEquals("Profile not found", search(screen, 3, "0000000000"));
        // Blank input is caught before any search, so the toast is read at once.
        Ui.type(screen.findViewById(R.id.searchInput), " ");
        Ui.tap(screen.findViewById(R.id.searchBtn));
        assertEquals("Enter value", Ui.toast());
    }

    @Test
    public void searchBannersTurnEveryThreeSeconds() {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewPager2 banners = screen.findViewById(R.id.bannerViewPagerSearch);
        assertEquals(3, banners.getAdapter().getItemCount());
        assertEquals(0, banners.getCurrentItem());
        // 3100 ms of looper time passes the three-second turn once, moving the pager from page 0
        // to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, banners.getCurrentItem());
    }

    private static List<String> shownNames(ExpiryActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        // Only attached children are read. The h1000dp qualifier on the test keeps the screen tall
        // enough for every row to be laid out.
        for (int i = 0; i < list.getChildCount(); i++) names.add(Ui.text(list.getChildAt(i).findViewById(R.id.tvName)));
        return names;
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void expiryListShowsTheBlocksRowsByTypeAndSearches() {
        // The block extra chooses whose rows are loaded.
        ExpiryActivity screen = Robolectric.buildActivity(ExpiryActivity.class, new Intent().putExtra("block", "PUINTALA")).setup().get();
        // "Expired" is chosen at start
        StubServer.await(() -> ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter() != null);
        assertEquals(Arrays.asList("Ramesh Sahu", "Pradeep Bag"), shownNames(screen));
        TextView days = ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.tvDays);
        // A negative day count is shown in red with a "days left" text.
        assertEquals(Color.RED, days.getCurrentTextColor());
        assertTrue(Ui.text(days).matches("-\\d+ days left"));

        // as a user's pick: reported once, when laid out (Robolectric's setSelection(int) also reports at once)
        ((Spinner) screen.findViewById(R.id.typeSpinner)).setSelection(0, false);
        // Type 0 shows three rows for this block.
        StubServer.await(() -> shownNames(screen).size() == 3);
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("salepali", false);
        // The SearchView query narrows the rows by panchayat, leaving one.
        StubServer.await(() -> shownNames(screen).equals(Arrays.asList("Sunita Meher")));

        ((Spinner) screen.findViewById(R.id.typeSpinner)).setSelection(2);
        // This type has no rows for the block, so a toast appears and the list is emptied.
        StubServer.await(() -> "No data found".equals(Ui.toast()));
        assertEquals(0, shownNames(screen).size());

        Ui.tap(screen.findViewById(R.id.backButton));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void expiryRowsAreColouredByStatusAndFilteredByNameOrPanchayat() {
        // This screen only serves as the context for a separately built adapter.
        ExpiryActivity host = Robolectric.buildActivity(ExpiryActivity.class, new Intent().putExtra("block", "NONE")).setup().get();
        // One row for each colour rule: EXPIRED, urgent, warning, and one with no status at all.
        ExpiryResponse response = new Gson().fromJson("{\"status\":\"success\",\"data\":["
                + "{\"name\":\"A\",\"panchayat\":\"Kumbhari\",\"block\":\"B\",\"days_left\":-3,\"status\":\"EXPIRED\"},"
                + "{\"name\":\"B\",\"panchayat\":\"Salepali\",\"block\":\"B\",\"days_left\":5,\"status\":\"urgent\"},"
                + "{\"name\":\"C\",\"panchayat\":\"Kumbhari\",\"block\":\"B\",\"days_left\":20,\"status\":\"warning\"},"
                + "{\"name\":\"Kumar\",\"panchayat\":\"Tentuli\",\"block\":\"B\",\"days_left\":99}]}", ExpiryResponse.class);
        ExpiryAdapter adapter = new ExpiryAdapter(host, response.getData());
        // The expected colours line up by index with the four parsed rows.
        int[] colours = {Color.RED, Color.parseColor("#8B0000"), Color.parseColor("#FFA500"), Color.GREEN};
        for (int i = 0; i < colours.length; i++) {
            // The FrameLayout only supplies the parent for inflation; view type 0.
            ExpiryAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host), 0);
            adapter.onBindViewHolder(row, i);
            assertEquals(colours[i], row.tvDays.getCurrentTextColor());
        }

        // "kum" matches the two Kumbhari panchayats and the name Kumar, so three rows remain,
        // whatever the case. Filter results are published later, hence the wait.
        adapter.getFilter().filter("kum");
        StubServer.await(() -> adapter.getItemCount() == 3);
        // An empty constraint brings back all four rows.
        adapter.getFilter().filter("");
        StubServer.await(() -> adapter.getItemCount() == 4);
    }
}
