package com.gardevia.mobile_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;


import com.gardevia.mobile_app.ui.BrowseFragment;
import com.gardevia.mobile_app.ui.DetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends WebFlowBase {

    private GridView grid() {
        return view(BrowseFragment.class, R.id.grid);
    }

    private int cells() {
        GridView g = grid();
        return g == null || g.getAdapter() == null ? 0 : g.getAdapter().getCount();
    }

    @Test
    public void recentTabPagesFiltersAndOpensDetails() {
        tapTab(1);
        assertTrue(TestUtil.waitFor(() -> cells() == 100));
        TextView title = view(BrowseFragment.class, R.id.source_title);
        assertEquals("Maricopa County Sheriff's Office, AZ", title.getText().toString());

        // scrolling near the end loads the next page (144 recent records in the stand-in's data)
        grid().setSelection(95);
        assertTrue(TestUtil.waitFor(() -> cells() == 144));

        // the state/county filter changes the county
        pickFilter("Arizona", "Pima County Sheriff's Department");
        assertTrue(TestUtil.waitFor(() -> cells() == 18));
        assertEquals("Pima County Sheriff's Department, AZ", title.getText().toString());

        // a tap opens the record's details
        grid().performItemClick(grid().getAdapter().getView(3, null, grid()), 3, 0);
        assertEquals(7, a.getViewPager().getCurrentItem());
        assertTrue(TestUtil.waitFor(() -> view(DetailFragment.class, R.id.txtBookDate) != null && String.valueOf(
                ((TextView) view(DetailFragment.class, R.id.txtBookDate)).getText()).contains("Pima County")));
    }

    @Test
    public void stoppedServerShowsConnectionIssue() {
        server.get().stop();
        tapTab(1);
        TextView error = view(BrowseFragment.class, R.id.networkError);
        assertTrue(TestUtil.waitFor(() -> shown(error)));
        assertEquals("Connection Issue - Please try again.", error.getText().toString());
    }
}
