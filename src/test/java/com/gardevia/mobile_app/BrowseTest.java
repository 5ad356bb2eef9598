package com.gardevia.mobile_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;


import com.gardevia.mobile_app.models.Source;
import com.gardevia.mobile_app.ui.BrowseFragment;
import com.gardevia.mobile_app.ui.DetailFragment;
import com.gardevia.mobile_app.ui.FilterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;


/**
 * The Browse tab: paging, the state and county filter, details, the state picker and the network
 * error. The activity a, server and the view helpers come from WebFlowBase.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends WebFlowBase {

    private GridView grid() {
        return view(BrowseFragment.class, R.id.grid);
    }

    /** The grid is on screen, with its rows laid out, and holds count records. */
    private boolean gridShows(int count) {
        GridView g = grid();
        // A child count above 0 means the rows have been laid out, not just the adapter filled.
        return shown(g) && g.getChildCount() > 0 && g.getAdapter().getCount() == count;
    }

    @Test
    public void recentTabPagesFiltersAndOpensDetails() {
        tapTab(1);
        // The first page holds 100 records.
        assertTrue(TestUtil.waitFor(() -> gridShows(100)));
        TextView title = view(BrowseFragment.class, R.id.source_title);
        assertEquals("Maricopa County Sheriff's Office, AZ", title.getText().toString());

        // scrolling near the end loads the next page (144 recent records in the stand-in's data)
        grid().setSelection(95);
        // 100 from the first page plus 44 from the second.
        assertTrue(TestUtil.waitFor(() -> gridShows(144)));
        // another tab and back: the county's records from the first page
        tapTab(2);
        tapTab(1);
        assertTrue(TestUtil.waitFor(() -> gridShows(100)));

        // the state/county filter changes the county; Harris's 18 records end at once, and the
        // grid (laid out, so its next page was asked for) stays when that page comes back empty
        pickFilter("Texas", "Harris County Sheriff's Office");
        // The progress bar hides once the empty next page has come back.
        assertTrue(TestUtil.waitFor(() -> gridShows(18) && !shown(view(BrowseFragment.class, R.id.progressBar))));
        assertEquals("Harris County Sheriff's Office, TX", title.getText().toString());
        // An empty next page does not show the no-results text while records are shown.
        assertFalse(shown(view(BrowseFragment.class, R.id.noResultsText)));
        // its newest record is 4 days old in the stand-in's data
        TextView notes = view(BrowseFragment.class, R.id.source_notes);
        assertTrue(shown(notes));
        assertEquals("Records are 4 days old, Why?", notes.getText().toString());
        click(notes);
        assertEquals("Why?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // a tap opens the record's details
        grid().performItemClick(grid().getAdapter().getView(3, null, grid()), 3, 0);
        // Page 7 is the details.
        assertEquals(7, a.getViewPager().getCurrentItem());
        assertTrue(TestUtil.waitFor(() -> view(DetailFragment.class, R.id.txtBookDate) != null && String.valueOf(
                ((TextView) view(DetailFragment.class, R.id.txtBookDate)).getText()).contains("Harris County")));
    }

    @Test
    public void statePickerAsksForFeedbackTakesLongCountyListsAndKeepsItsStepWhenTurned() {
        // Arizona with more counties than the picker has states
        for (int i = 1; i <= 7; i++) {
            ((MainApplication) a.getApplication()).getDb().getSourceDao().insert(new Source("az-t" + i,
                    "Test County " + i + " Jail", "AZ", "Arizona", "Test " + i, true, false, true, "", ""));
        }
        tapTab(1);
        shadowOf(a).clickMenuItem(R.id.filter);
        TestUtil.waitFor(() -> true);
        assertEquals("Select a State", pickerTitle());
        // the last entry asks for feedback; the picker stays on the states
        picker().setValue(picker().getMaxValue());
        click(pickerButton());
        assertEquals("Let Us Know", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        picker().setValue(Arrays.asList(picker().getDisplayedValues()).indexOf("Arizona"));
        click(pickerButton());
        assertEquals("Select a County", pickerTitle());
        // Three Arizona counties with pictures plus the seven added here make 10.
        assertEquals(11, picker().getDisplayedValues().length); // 10 counties and "Where is my county!?"
        // turned: the rebuilt picker is on the same step
        a = main.recreate().get();
        TestUtil.waitFor(() -> true);
        assertEquals("Select a County", pickerTitle());
        picker().setValue(Arrays.asList(picker().getDisplayedValues()).indexOf("Pima County Sheriff's Department"));
        // Taken before the click, so the selection can be read from this instance afterwards.
        FilterFragment filter = pickerFragment();
        click(pickerButton());
        assertEquals("Arizona/Pima County Sheriff's Department", filter.getSelectedState() + "/" + filter.getSelectedCounty());
    }

    private String pickerTitle() {
        return ((TextView) pickerFragment().getDialog().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void stoppedServerShowsConnectionIssue() {
        // With no server to answer, the tab's request fails.
        server.get().stop();
        tapTab(1);
        TextView error = view(BrowseFragment.class, R.id.networkError);
        assertTrue(TestUtil.waitFor(() -> shown(error)));
        assertEquals("Connection Issue - Please try again.", error.getText().toString());
    }
}
