/*
 * Drives MainActivity's search flow end to end under Robolectric against the in-process stub
 * server: the search form, the results list, the state/county filter, archived records that need a
 * purchase, the Saved tab, alerts made from the results header, and recent searches. Tests reach
 * pages through the base class's tab, click and row helpers, and each helper idles the main looper
 * afterwards. The pager's current item tells which page is showing: 5 is the search form, 6 the
 * results, 7 the record details and 8 the alert editor. Answers arrive asynchronously, so list
 * contents are read only after TestUtil.waitFor has seen the expected row count.
 */
package com.gardevia.mobile_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.gardevia.mobile_app.helpers.ProductHelper;
import com.gardevia.mobile_app.models.Favorite;
import com.gardevia.mobile_app.models.UserNotice;
import com.gardevia.mobile_app.ui.DetailFragment;
import com.gardevia.mobile_app.ui.FavoritesFragment;
import com.gardevia.mobile_app.ui.NotifsModifyFragment;
import com.gardevia.mobile_app.ui.SearchDetailFragment;
import com.gardevia.mobile_app.ui.SearchFragment;
import com.gardevia.mobile_app.ui.SearchResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SearchFlowTest extends WebFlowBase {

    /** Search tab -> form -> results for a last name; returns the results list. */
    private ListView search(String first, String last) {
        // Tab 0 is the Search tab: its search box opens the form page, and the form's own search
        // button submits. The list is looked up after submitting and is null if the results page
        // has no view yet, which rows() counts as empty.
        tapTab(0);
        click(view(SearchFragment.class, R.id.txtSearch));
        ((EditText) view(SearchDetailFragment.class, R.id.txtFirstName)).setText(first);
        ((EditText) view(SearchDetailFragment.class, R.id.txtLastName)).setText(last);
        click(view(SearchDetailFragment.class, R.id.txtSearch));
        return view(SearchResultsFragment.class, R.id.resultsView);
    }

    /** Lets the pager's move finish as a device's frames do (Robolectric draws none). */
    private void settle() {
        // Each round steps the pager's scroller by hand and idles the looper for 50 ms, so 20
        // rounds give the move about one second of frames.
        for (int i = 0; i < 20; i++) {
            a.getViewPager().computeScroll();
            TestUtil.waitFor(() -> true);
        }
    }

    private static WebServiceHelper.ArrestEvent event(ListView lv, int pos) {
        // Reads through the HeaderViewListAdapter to the adapter it wraps, so pos counts data rows
        // only.
        return (WebServiceHelper.ArrestEvent) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(pos);
    }

    @Test
    public void searchListsRecordsAndKeepsHistory() {
        ListView lv = search("", "smith");
        // The answer is asynchronous, so the test waits for the first rows before it checks the
        // page or reads any record.
        assertTrue(TestUtil.waitFor(() -> rows(lv) > 0));
        assertEquals(6, a.getViewPager().getCurrentItem());
        for (int i = 0; i < rows(lv); i++) {
            assertTrue(event(lv, i).name.endsWith(" Smith"));
        }
        // The newest history entry is expected to be the first name, a space and the last name as
        // typed: an empty first name gives a leading space, and the lower case is kept.
        assertEquals(" smith", a.getSharedPreferences("AppSettingsGardeVia", Context.MODE_PRIVATE)
                .getString("HISTORY", "").split(",")[0]);

        // a first name narrows the search
        ListView lv2 = search("John", "Smith");
        // Waiting for exactly one row also waits out the longer list from the earlier search,
        // which the same results page still shows.
        assertTrue(TestUtil.waitFor(() -> rows(lv2) == 1));
        assertEquals("John Smith", event(lv2, 0).name);
    }

    @Test
    public void emptyLastNameIsRefused() {
        search("John", "  ");
        assertEquals("Last Name Required.", ShadowToast.getTextOfLatestToast());
        // Staying on page 5, the form, shows that the search was not sent on.
        assertEquals(5, a.getViewPager().getCurrentItem());
    }

    @Test
    public void filterNarrowsResultsToTheCounty() {
        ListView lv = search("", "Smith");
        // More than one row is needed so that a narrower filtered list can be told apart by its
        // size alone.
        assertTrue(TestUtil.waitFor(() -> rows(lv) > 1));
        int all = rows(lv);
        pickFilter("Arizona", "Pima County Sheriff's Department");

        ListView lv2 = view(SearchResultsFragment.class, R.id.resultsView);
        // Requiring fewer rows than before makes sure the filtered answer is read, not the earlier
        // one.
        assertTrue(TestUtil.waitFor(() -> rows(lv2) > 0 && rows(lv2) < all));
        for (int i = 0; i < rows(lv2); i++) {
            assertEquals("Pima County, AZ", event(lv2, i).countyState);
        }
    }

    @Test
    public void resultOpensDetailsAndArchivedResultNeedsPurchase() {
        ListView lv = search("", "Smith");
        assertTrue(TestUtil.waitFor(() -> rows(lv) > 0));
        int archived = -1;
        // The loop stops at the first archived row, and archived stays -1 if there is none.
        // Requiring it to be above 0 also proves that row 0 is a live record, which the later tap
        // on row 0 needs to reach the details page.
        for (int i = 0; i < rows(lv) && archived < 0; i++) {
            archived = event(lv, i).isArchive ? i : -1;
        }
        assertTrue(archived > 0);
        TextView price = lv.getAdapter().getView(archived, null, lv).findViewById(R.id.book_date);
        assertEquals("Purchase for $1.99", price.getText().toString());

        // Tapping an archived row starts the purchase activity for the records category and leaves
        // the pager on the results page.
        tapRow(lv, archived);
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(MakePurchaseActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(ProductHelper.Category.RECORDS.toString(), buy.getStringExtra("category_id"));
        assertEquals(6, a.getViewPager().getCurrentItem());

        tapRow(lv, 0);
        assertEquals(7, a.getViewPager().getCurrentItem());
        String name = event(lv, 0).name;
        assertTrue(TestUtil.waitFor(() -> name.equals(String.valueOf(
                ((TextView) view(DetailFragment.class, R.id.txtName)).getText()))));
    }

    @Test
    public void stoppedServerShowsNetworkError() {
        // Stopping the server before the search makes the request fail, so the results page shows
        // its network error instead of rows.
        server.get().stop();
        search("", "Smith");
        TextView error = view(SearchResultsFragment.class, R.id.txtNetworkError);
        assertTrue(TestUtil.waitFor(() -> shown(error)));
        assertEquals("There was a problem with the network. Please check your connection.", error.getText().toString());
    }

    @Test
    public void savedTabListsFavouritesNewestFirstAndOpensDetails() {
        tapTab(3);
        // No favourites are stored yet, so the Saved tab shows its empty-state view.
        assertTrue(shown(view(FavoritesFragment.class, R.id.noResults)));

        ListView found = search("", "Smith");
        // Waits for two rows and for row 1 to be a live record, because row 1 becomes the
        // favourite that is later opened in the details page.
        assertTrue(TestUtil.waitFor(() -> rows(found) > 1 && !event(found, 1).isArchive));
        MainApplication app = (MainApplication) a.getApplication();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 2; i++) { // the older one first
            WebServiceHelper.ArrestEvent e = event(found, i);
            // The dates are one day ago for i = 0 and now for i = 1 (86400000 ms is one day). Row
            // 1's favourite is therefore the newer one and must come first in the Saved list.
            app.getDb().getFavoriteDao().insert(new Favorite(e.id, e.name, "Book Date:03/01 - 10:00",
                    e.countyState, e.mugshot, new Date(now - 86400000L * (1 - i))));
        }
        tapTab(0);
        tapTab(3);
        ListView lv = view(FavoritesFragment.class, R.id.resultsView);
        assertTrue(TestUtil.waitFor(() -> rows(lv) == 2));
        assertFalse(shown(view(FavoritesFragment.class, R.id.noResults)));
        // The list is newest first, so row 0 of the Saved list is the favourite made from results
        // row 1.
        assertEquals(event(found, 1).id, ((Favorite) lv.getAdapter().getItem(0)).getId());

        String name = event(found, 1).name;
        tapRow(lv, 0);
        assertEquals(7, a.getViewPager().getCurrentItem());
        assertTrue(TestUtil.waitFor(() -> name.equals(String.valueOf(
                ((TextView) view(DetailFragment.class, R.id.txtName)).getText()))));
    }

    @Test
    public void resultsHeaderCreatesAlertForTheName_overTheLimitOpensPurchase() {
        ListView lv = search("John", "Smith");
        assertTrue(TestUtil.waitFor(() -> rows(lv) > 0));
        TextView header = view(SearchResultsFragment.class, R.id.txtResults);
        assertTrue(header.getText().toString().endsWith("Create alert for John Smith"));
        click(header);
        assertEquals(8, a.getViewPager().getCurrentItem());
        assertEquals("John", ((TextView) view(NotifsModifyFragment.class, R.id.txtFirstName)).getText().toString());
        assertEquals("Smith", ((TextView) view(NotifsModifyFragment.class, R.id.txtLastName)).getText().toString());

        MainApplication app = (MainApplication) a.getApplication();
        // Stores ProductHelper.FREE_NOTIFICATIONS active, synced alerts for other names straight
        // in the database. This fills the free allowance, so the next alert from the header is
        // expected to need a purchase.
        for (int i = 0; i < ProductHelper.FREE_NOTIFICATIONS; i++) {
            UserNotice un = new UserNotice();
            un.setId("n" + i);
            un.setQ_first_name("");
            un.setQ_last_name("Lee" + i);
            un.setQ_location("");
            un.setQ_location_full("");
            un.setIs_active(true);
            un.setIs_synced(true);
            un.setMatch_count(0);
            un.setDate_added(new Date());
            un.setDate_updated(un.getDate_added());
            app.getDb().getUserNoticeDao().insert(un);
        }
        // Returns to the results page directly and idles once, so the header can be clicked again.
        a.getViewPager().setCurrentItem(6);
        TestUtil.waitFor(() -> true);
        click(view(SearchResultsFragment.class, R.id.txtResults));
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(MakePurchaseActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(ProductHelper.Category.NOTIFICATIONS.toString(), buy.getStringExtra("category_id"));
        // Only the purchase activity starts; the pager stays on the results page.
        assertEquals(6, a.getViewPager().getCurrentItem());
    }

    @Test
    public void searchBoxAndRecentSearchWorkAlsoAfterBackFromTheForm() {
        // the Search tab reads the history when made; Robolectric's pager keeps it, so start anew
        a.getSharedPreferences("AppSettingsGardeVia", Context.MODE_PRIVATE).edit()
                .putString("HISTORY", " Brown,John Smith").commit();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.waitFor(() -> true);
        // after Back from the form, once the pager has settled, the Search tab's box and its
        // recent searches still work
        for (int i = 0; i < 2; i++) {
            click(view(SearchFragment.class, R.id.txtSearch));
            settle();
            assertEquals(5, a.getViewPager().getCurrentItem());
            click(a.getBackButton());
            settle();
        }
        ListView recent = view(SearchFragment.class, R.id.spnRecent);
        assertEquals(3, recent.getAdapter().getCount()); // header + two names
        // Row 0 is the header, so row 2 is the second saved name, John Smith. Tapping it runs that
        // search and opens the results page.
        tapRow(recent, 2);
        assertEquals(6, a.getViewPager().getCurrentItem());
        ListView lv = view(SearchResultsFragment.class, R.id.resultsView);
        assertTrue(TestUtil.waitFor(() -> rows(lv) == 1));
        assertEquals("John Smith", event(lv, 0).name);
    }
}
