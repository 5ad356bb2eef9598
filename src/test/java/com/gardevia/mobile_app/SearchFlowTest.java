package com.gardevia.mobile_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.gardevia.mobile_app.helpers.ProductHelper;
import com.gardevia.mobile_app.ui.SearchDetailFragment;
import com.gardevia.mobile_app.ui.SearchFragment;
import com.gardevia.mobile_app.ui.SearchResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchFlowTest extends WebFlowBase {

    /** Search tab -> form -> results for a last name; returns the results list. */
    private ListView search(String first, String last) {
        tapTab(0);
        click(view(SearchFragment.class, R.id.txtSearch));
        ((EditText) view(SearchDetailFragment.class, R.id.txtFirstName)).setText(first);
        ((EditText) view(SearchDetailFragment.class, R.id.txtLastName)).setText(last);
        click(view(SearchDetailFragment.class, R.id.txtSearch));
        return view(SearchResultsFragment.class, R.id.resultsView);
    }

    private static WebServiceHelper.ArrestEvent event(ListView lv, int pos) {
        return (WebServiceHelper.ArrestEvent) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(pos);
    }

    @Test
    public void searchListsRecordsAndKeepsHistory() {
        ListView lv = search("", "smith");
        assertTrue(TestUtil.waitFor(() -> rows(lv) > 0));
        assertEquals(6, a.getViewPager().getCurrentItem());
        for (int i = 0; i < rows(lv); i++) {
            assertTrue(event(lv, i).name.endsWith(" Smith"));
        }
        assertEquals(" smith", a.getSharedPreferences("AppSettingsGardeVia", Context.MODE_PRIVATE)
                .getString("HISTORY", "").split(",")[0]);

        // a first name narrows the search
        ListView lv2 = search("John", "Smith");
        assertTrue(TestUtil.waitFor(() -> rows(lv2) == 1));
        assertEquals("John Smith", event(lv2, 0).name);
    }

    @Test
    public void emptyLastNameIsRefused() {
        search("John", "  ");
        assertEquals("Last Name Required.", ShadowToast.getTextOfLatestToast());
        assertEquals(5, a.getViewPager().getCurrentItem());
    }

    @Test
    public void filterNarrowsResultsToTheCounty() {
        ListView lv = search("", "Smith");
        assertTrue(TestUtil.waitFor(() -> rows(lv) > 1));
        int all = rows(lv);
        shadowOf(a).clickMenuItem(R.id.filter);
        TestUtil.waitFor(() -> true);
        DialogFragment filter = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("picker_fragment1");
        NumberPicker picker = filter.getDialog().findViewById(R.id.pickerState);
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf("Arizona"));
        click(filter.getDialog().findViewById(R.id.button1));
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf("Pima County Sheriff's Department"));
        click(filter.getDialog().findViewById(R.id.button1));

        ListView lv2 = view(SearchResultsFragment.class, R.id.resultsView);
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
        for (int i = 0; i < rows(lv) && archived < 0; i++) {
            archived = event(lv, i).isArchive ? i : -1;
        }
        assertTrue(archived > 0);
        TextView price = lv.getAdapter().getView(archived, null, lv).findViewById(R.id.book_date);
        assertEquals("Purchase for $1.99", price.getText().toString());

        tapRow(lv, archived);
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(MakePurchaseActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(ProductHelper.Category.RECORDS.toString(), buy.getStringExtra("category_id"));
        assertEquals(6, a.getViewPager().getCurrentItem());

        tapRow(lv, 0);
        assertEquals(7, a.getViewPager().getCurrentItem());
        String name = event(lv, 0).name;
        assertTrue(TestUtil.waitFor(() -> name.equals(String.valueOf(
                ((TextView) view(com.gardevia.mobile_app.ui.DetailFragment.class, R.id.txtName)).getText()))));
    }

    @Test
    public void stoppedServerShowsNetworkError() {
        server.get().stop();
        search("", "Smith");
        TextView error = view(SearchResultsFragment.class, R.id.txtNetworkError);
        assertTrue(TestUtil.waitFor(() -> shown(error)));
        assertEquals("There was a problem with the network. Please check your connection.", error.getText().toString());
    }
}
