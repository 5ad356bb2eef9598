package com.gardevia.mobile_app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.androidquery.util.AQUtility;
import com.gardevia.mobile_app.ui.FilterFragment;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Starts MainActivity against the server stand-in and finds the views of its pages. */
public abstract class WebFlowBase {
    @Rule
    public TestUtil.ServerRule server = new TestUtil.ServerRule();

    protected ActivityController<MainActivity> main;
    protected MainActivity a;

    @Before
    public void startMain() {
        AQUtility.setCacheDir(null); // a static: take this test's own cache, not an earlier test's
        // Granted before the activity is built, so it starts with these permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        a = main.get();
        TestUtil.waitFor(() -> true);
    }

    protected Fragment page(Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Skips instances whose view is not created; the first one with a view wins.
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Class<? extends Fragment> type, int id) {
        Fragment f = page(type);
        // Null when no such page has a view, so the caller's cast or click fails there.
        return f == null ? null : (T) f.getView().findViewById(id);
    }

    protected void tapTab(int tab) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(tab).performClick();
        TestUtil.waitFor(() -> true);
    }

    protected void click(View v) {
        v.performClick();
        TestUtil.waitFor(() -> true);
    }

    /** Rows of a list, without its footer. */
    protected static int rows(ListView lv) {
        // Gives 0 for a missing list or adapter, so waits keep polling instead of throwing.
        return lv == null || lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    /** Taps row pos of a list as a user does: the row view built by the list's adapter. */
    protected void tapRow(ListView lv, int pos) {
        // Uses a freshly built row view, not the one on screen, and passes 0 as the row id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
        TestUtil.waitFor(() -> true);
    }

    /** Picks a state, then a county, in the state/county filter of the page's filter menu item. */
    protected void pickFilter(String state, String county) {
        shadowOf(a).clickMenuItem(R.id.filter);
        TestUtil.waitFor(() -> true);
        // After the first button, the same dialog's picker lists counties. indexOf gives -1 for a
        // name that is not listed.
        picker().setValue(Arrays.asList(picker().getDisplayedValues()).indexOf(state));
        click(pickerButton());
        picker().setValue(Arrays.asList(picker().getDisplayedValues()).indexOf(county));
        click(pickerButton());
    }

    /** The state/county filter on screen. */
    protected FilterFragment pickerFragment() {
        return (FilterFragment) a.getSupportFragmentManager().findFragmentByTag("picker_fragment1");
    }

    protected NumberPicker picker() {
        return pickerFragment().getDialog().findViewById(R.id.pickerState);
    }

    protected View pickerButton() {
        return pickerFragment().getDialog().findViewById(R.id.button1);
    }

    protected static boolean shown(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
