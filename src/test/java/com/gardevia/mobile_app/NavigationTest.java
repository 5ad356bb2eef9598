/*
 * Tests MainActivity's paged navigation together with HomeActivity, DetailActivity and
 * SettingsActivity. The pager holds five tabs (0 to 4) and further pages: 5 is the search form, 6
 * the results, 7 a record's details, and 8 and 9 pages that return to the Alerts tab. Back steps
 * through these pages one at a time, by the back button or the back key, until a tab is reached.
 * Tests share state through the app's database and stored settings: the first test shows the last
 * tab and the alerts tint carrying over into a second MainActivity. Each UI step is followed by
 * TestUtil.waitFor(() -> true) before the next check.
 */
package com.gardevia.mobile_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.gardevia.mobile_app.models.UserNotice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Rule
    public TestUtil.ServerRule server = new TestUtil.ServerRule();

    /**
     * Set in setUp for each test and used to reach the database and settings.
     */
    private MainApplication mApp;

    @Before
    public void setUp() {
        mApp = (MainApplication) RuntimeEnvironment.getApplication();
        // Both permissions are granted on the shadow application before any activity starts, so
        // the app's checks find them held.
        shadowOf((Application) mApp).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * A null intent builds MainActivity with Robolectric's default intent; otherwise the given
     * intent is used, such as one HomeActivity started.
     */
    private static MainActivity startMain(Intent intent) {
        ActivityController<MainActivity> c = intent == null
                ? Robolectric.buildActivity(MainActivity.class) : Robolectric.buildActivity(MainActivity.class, intent);
        MainActivity a = c.setup().get();
        TestUtil.waitFor(() -> true);
        return a;
    }

    private static String shownTitle(MainActivity a) {
        // Reads the title from the custom view set on the support action bar, not from the
        // activity's own title.
        return ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
    }

    private static void tapTab(MainActivity a, int tab) {
        // The tab layout's first child is taken as the strip holding one view per tab in page
        // order, so child index equals page index.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_tabs)).getChildAt(0);
        strip.getChildAt(tab).performClick();
        TestUtil.waitFor(() -> true);
    }

    private static void backKey(MainActivity a) {
        // A full down and up pair is dispatched so the activity sees a complete back key press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestUtil.waitFor(() -> true);
    }

    private static boolean alertsTabTinted(MainActivity a) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_tabs)).getChildAt(0);
        ImageView icon = strip.getChildAt(2).findViewById(R.id.tab_icon);
        // The Alerts tab, index 2, counts as tinted when its icon's filter equals a fresh SRC_ATOP
        // filter of this colour.
        return new PorterDuffColorFilter(Color.parseColor("#f42b51"), PorterDuff.Mode.SRC_ATOP)
                .equals(icon.getColorFilter());
    }

    /**
     * Inserts one active, synced notice with match_count 2 directly into the database; the empty
     * strings fill the other query fields, and both dates are the same instant. The tint and the
     * badge value of 2 come from this row.
     */
    private void addAlertWithMatches() {
        UserNotice un = new UserNotice();
        un.setId("n1");
        un.setQ_last_name("Smith");
        un.setQ_first_name("");
        un.setQ_location("");
        un.setQ_location_full("");
        un.setIs_active(true);
        un.setIs_synced(true);
        un.setMatch_count(2);
        un.setDate_added(new Date());
        un.setDate_updated(un.getDate_added());
        mApp.getDb().getUserNoticeDao().insert(un);
    }

    @Test
    public void tabsShowTheirPagesAndTitles_lastTabAndAlertTintComeBackOnNextStart() {
        MainActivity a = startMain(null);
        assertFalse(alertsTabTinted(a));
        // Indexed by tab: tab 0 shows an empty title, and the leading spaces belong to the
        // expected text.
        String[] titles = {"", "      Recent Arrests", " Alerts", "Saved", "Extras"};
        // The visiting order ends on tab 3, which the next start must restore.
        for (int tab : new int[]{1, 2, 4, 0, 3}) {
            tapTab(a, tab);
            assertEquals(tab, a.getViewPager().getCurrentItem());
            assertEquals(titles[tab], shownTitle(a));
        }

        // Added after the first activity is built, so only the second start can see it.
        addAlertWithMatches();

        MainActivity b = startMain(null);
        // b is started with no intent and still opens on tab 3, the last tab visited in a.
        assertEquals(3, b.getViewPager().getCurrentItem());
        assertEquals("Saved", shownTitle(b));
        assertTrue(alertsTabTinted(b));
    }

    @Test
    public void backWalksFromResultDetailsToResultsFormAndSearchTab() {
        MainActivity a = startMain(null);
        tapTab(a, 0);
        // Clicking the search box on tab 0 moves to page 5, the search form, and shows the back
        // button.
        a.findViewById(R.id.txtSearch).performClick();
        TestUtil.waitFor(() -> true);
        assertEquals(5, a.getViewPager().getCurrentItem());
        assertEquals(View.VISIBLE, a.getBackButton().getVisibility());

        // Several pager fragments stay attached, so the form is picked as the visible fragment
        // whose view holds the last name field.
        View form = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getUserVisibleHint() && f.getView().findViewById(R.id.txtLastName) != null)
                .findFirst().get().getView();
        EditText lastName = form.findViewById(R.id.txtLastName);
        lastName.setText("Smith");
        // The search editor action submits the form and moves the pager to page 6.
        lastName.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestUtil.waitFor(() -> true);
        assertEquals(6, a.getViewPager().getCurrentItem());

        View results = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getView().findViewById(R.id.resultsView) != null)
                .findFirst().get().getView();
        ListView list = results.findViewById(R.id.resultsView);
        // Waits until the list holds more rows than footers, meaning at least one result arrived.
        assertTrue(TestUtil.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getFooterViewsCount()));
        // Skips rows whose isArchive text reads "true", so the click opens a record that is not
        // archived, on page 7.
        int row = 0;
        while ("true".equals(((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.isArchive)).getText().toString())) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        TestUtil.waitFor(() -> true);
        assertEquals(7, a.getViewPager().getCurrentItem());

        // Back moves one step at a time: the button goes from 7 to 6, the key from 6 to 5 and then
        // from 5 to tab 0; only a back on tab 0 finishes the activity.
        a.getBackButton().performClick();
        TestUtil.waitFor(() -> true);
        assertEquals(6, a.getViewPager().getCurrentItem());
        backKey(a);
        assertEquals(5, a.getViewPager().getCurrentItem());
        backKey(a);
        assertEquals(0, a.getViewPager().getCurrentItem());
        assertFalse(a.isFinishing());
        backKey(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void detailsFromSavedGoBackToSaved_alertPagesGoBackToAlerts() {
        MainActivity a = startMain(null);
        tapTab(a, 3);
        // The record id is put on the activity's own intent before page 7 is set from tab 3; back
        // must return to tab 3, where the details were opened.
        a.getIntent().putExtra("arrest_id", "/az-mcso/2026-12-11/smith-john-1");
        a.getViewPager().setCurrentItem(7);
        TestUtil.waitFor(() -> true);
        backKey(a);
        assertEquals(3, a.getViewPager().getCurrentItem());

        tapTab(a, 2);
        // Pages 8 and 9, each entered from tab 2, must both return to tab 2 through the back
        // button.
        for (int page : new int[]{8, 9}) {
            a.getViewPager().setCurrentItem(page);
            TestUtil.waitFor(() -> true);
            a.getBackButton().performClick();
            TestUtil.waitFor(() -> true);
            assertEquals(2, a.getViewPager().getCurrentItem());
        }
    }

    @Test
    public void detailActivityShowsTheRecordAndCreatesItsAlert() throws Exception {
        // Reads search results straight from the server and takes the first record that is not
        // archived. Its id opens DetailActivity, and its name must appear in txtName.
        JSONArray records = new JSONObject(new String(new URL("https://mobile-api.app.example/api-mobile/1/search/"
                + "?location=&last_name=Smith&first_name=").openStream().readAllBytes())).getJSONArray("records");
        int i = 0;
        while (records.getJSONObject(i).getBoolean("is_archive")) {
            i++;
        }
        JSONObject record = records.getJSONObject(i);
        Intent open = new Intent(mApp, DetailActivity.class).putExtra("arrest_id", record.getString("id"));
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        TextView name = d.findViewById(R.id.txtName);
        assertTrue(TestUtil.waitFor(() -> name.getText().toString().equals(record.optString("name"))));
        // The alert button must add exactly one notice to the database while the screen stays
        // open.
        d.findViewById(R.id.btnNotify).performClick();
        TestUtil.waitFor(() -> true);
        assertEquals(1, mApp.getDb().getUserNoticeCount());
        assertFalse(d.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsAlertsBadge_searchAndRecentButtonsOpenMainActivityOnThoseTabs() {
        // The controller is kept so the activity can be paused and resumed after the notice is
        // inserted.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        View button = home.findViewById(R.id.btnNotifs);
        // The badge is the second child of the button's parent.
        TextView badge = (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
        assertEquals(View.GONE, badge.getVisibility());
        addAlertWithMatches();
        // The badge is gone before the notice exists; after pause and resume it shows the notice's
        // match_count of 2.
        c.pause().resume();
        TestUtil.waitFor(() -> true);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // the screen shows it at the button's top right corner, in a colour apart from the button's
        View root = home.getWindow().getDecorView();
        // Draws the whole window into a bitmap so that pixel colours can be checked at the badge's
        // position.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] b = new int[2];
        int[] t = new int[2];
        badge.getLocationInWindow(b);
        button.getLocationInWindow(t);
        // The badge's top-left must lie right of the button's horizontal middle and above its
        // vertical middle; for a button at x 100 with width 80, the badge must start past x 140.
        assertTrue(b[0] > t[0] + button.getWidth() / 2 && b[1] < t[1] + button.getHeight() / 2);
        int colour = Color.rgb(67, 137, 200);
        int shown = 0;
        for (int x = b[0]; x < b[0] + badge.getWidth(); x++)
            for (int y = b[1]; y < b[1] + badge.getHeight(); y++)
                shown += shot.getPixel(x, y) == colour ? 1 : 0;
        // More than a third of the badge's pixels must be exactly this colour, while a pixel 8 px
        // inside the button's left edge at half its height must differ from it.
        assertTrue(shown > badge.getWidth() * badge.getHeight() / 3);
        assertNotEquals(colour, shot.getPixel(t[0] + 8, t[1] + button.getHeight() / 2));

        // Button i must start MainActivity, and an activity built from that intent must open on
        // tab i: search on 0, recent on 1.
        int[] buttons = {R.id.btnSearch, R.id.btnRecent};
        for (int tab = 0; tab < 2; tab++) {
            home.findViewById(buttons[tab]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(tab, startMain(started).getViewPager().getCurrentItem());
        }
    }

    @Test
    public void extrasSettingsSavesValidEmailAndRefusesBadOne() {
        MainActivity a = startMain(null);
        tapTab(a, 4);
        ListView menu = a.findViewById(R.id.menuView);
        // Row 3 of the Extras menu must start SettingsActivity.
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        EditText email = s.findViewById(R.id.settingsEmail);
        // A rejected value leaves an error on the field, keeps the stored email unchanged and
        // keeps the screen open.
        email.setText("abc");
        s.findViewById(R.id.settingsSave).performClick();
        assertNotNull(email.getError());
        assertNotEquals("abc", mApp.getSettings().getEmail());
        assertFalse(s.isFinishing());

        // A valid value is stored in the app's settings and the screen finishes.
        email.setText("jane@example.com");
        s.findViewById(R.id.settingsSave).performClick();
        assertEquals("jane@example.com", mApp.getSettings().getEmail());
        assertTrue(s.isFinishing());

        // A new SettingsActivity built without an intent shows the saved value, so the field is
        // filled from stored settings.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("jane@example.com",
                ((EditText) again.findViewById(R.id.settingsEmail)).getText().toString());
    }
}
