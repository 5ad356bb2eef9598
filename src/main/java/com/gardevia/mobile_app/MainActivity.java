/*
 * Hosts the main screen: a tab-driven pager with a custom action bar whose title, back button and
 * tracked screen name follow the page. initView builds it, running from onCreate when storage and
 * coarse location permissions are held, or else from the permission result callback, granted or
 * not. It links tab selection to the pager and page changes back to tabs, restores the last tab
 * from settings, tints the alerts tab icon from the database match count, and starts
 * notifications, the version check and the rating prompt. Facebook app events follow resume and
 * pause.
 */
package com.gardevia.mobile_app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.service.MarketService;
import com.androidsx.rateme.RateMeDialog;
import com.androidsx.rateme.RateMeDialogTimer;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.tabs.TabLayout;
import com.gardevia.mobile_app.adapters.MainTabAdapter;
import com.gardevia.mobile_app.adapters.MainTabLayout;
import com.gardevia.mobile_app.helpers.ScrollableViewPager;
import com.gardevia.mobile_app.ui.CustomTypefaceSpan;
import com.readystatesoftware.viewbadger.BadgeView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MainActivity extends BaseActivity {

    /** Notifications helper. */
    NotifyHelper mNotifyHelper = null;
    private MainTabAdapter mTabAdapter;
    private MainTabLayout mTabLayout;
    private BadgeView mNotficationBadge;
    /**
     * Both checked by checkPermissions and requested together by requestPermissions, so adding a
     * permission here affects both.
     */
    private String[] mPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets the Calligraphy interceptor set up in
        // MainApplication apply the default font to views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /*
     * Returns 'true' if all needed Permissions granted
     */
    private Boolean checkPermissions() {
        for (String p : mPermissions) {
            // One missing permission is enough to return false.
            if(ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // build the UI whether or not the permissions were granted
        initView();
    }

    /*
     * Request Permissions
     */
    private void requestPermissions() {
        // Request code 0; the answer arrives in onRequestPermissionsResult, which then builds the
        // UI. Until then the activity has no content view.
        ActivityCompat.requestPermissions(this, mPermissions, 0);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exactly one of these two paths runs here; the request path defers building the UI to the
        // permission callback.
        if (checkPermissions()) {
            initView();
        } else {
            requestPermissions();
        }
    }

    public void initView() {
        setContentView(R.layout.main);

        // tablayout and viewpager
        mViewPager = (ScrollableViewPager)findViewById(R.id.viewpager);
        mTabLayout = (MainTabLayout) findViewById(R.id.sliding_tabs);
        mTabAdapter = new MainTabAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mTabAdapter);
        mTabLayout.createTabs();

        // pages change only through the tabs, not by swiping
        mViewPager.setCanScroll(false);

        final ActionBar ab = getSupportActionBar();

        getSupportActionBar().setSubtitle(null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Any failure in these two calls is logged and ignored so the rest of the setup still
        // runs.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        } catch (Throwable e) {
            Log.w("Gardevia", e);
        }

        // add custom layout
        mCustomView = LayoutInflater.from(this).inflate(R.layout.action_bar, null);
        setBackButton((Button) mCustomView.findViewById(R.id.backbutton));
        setTitleView((TextView) mCustomView.findViewById(R.id.title));

        mTitleView.setText("");

        // Selecting a tab saves its position as the last main tab in settings and moves the pager
        // there; with swiping off, this is how the tab pages are reached.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((MainApplication)getApplication()).getSettings().setLastMainTab(tab.getPosition());
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        ab.setCustomView(mCustomView);
        ab.setDisplayShowCustomEnabled(true);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            // Runs on each page change, including changes made from the tabs. It first resets the
            // action bar to the custom view with the back button hidden and ends any open action
            // mode, then sets the title and tracked screen name by position.
            public void onPageSelected(int position) {
                // pull up the appropriate tab
                if (mTabLayout != null && position <= 4) {
                    TabLayout.Tab t = mTabLayout.getTabAt(position);
                    if (t != null) {
                        t.select();
                    }
                }

                ActionBar ab = getSupportActionBar();
                if (ab != null) {
                    ab.setDisplayHomeAsUpEnabled(false);
                    ab.setDisplayShowHomeEnabled(false);
                    ab.setDisplayShowTitleEnabled(false);
                    ab.setDisplayShowCustomEnabled(true);

                    try {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        getSupportActionBar().setHomeButtonEnabled(false);
                    } catch (Throwable e) {
                    }

                    ab.setCustomView(mCustomView);
                    if (getBackButton() != null) {
                        getBackButton().setVisibility(View.INVISIBLE);
                    }

                    // An action mode left open from the previous page is finished and cleared so
                    // it does not carry over.
                    if (getCurrentActionMode() != null) {
                        getCurrentActionMode().finish();
                        setCurrentActionMode(null);
                    }

                    // Titles are spans in the bold font, with leading spaces kept as written, and
                    // pages 5 to 9 also show the back button. Example: position 8 opened with a
                    // notice_id extra gets " Edit", without it " Add Alert".
                    if (position == 0) // search
                    {
                        setTitle("");
                        ((MainApplication) getApplication()).getTracker().trackScreen(getPackageName() + ".SearchActivity");
                    }
                    else if (position == 1) // browse
                    {
                        setTitle(buildCustomStringFont("      Recent Arrests"));
                        ((MainApplication) getApplication()).getTracker().trackScreen(getPackageName() + ".BrowseActivity");
                    }
                    else if (position == 2) // notifs
                    {
                        setTitle(buildCustomStringFont(" Alerts"));
                        ((MainApplication) getApplication()).getTracker().trackScreen(getPackageName() + ".NotifsActivity");
                    }
                    else if (position == 3) // favorites
                    {
                        setTitle(buildCustomStringFont("Saved"));
                        ((MainApplication) getApplication()).getTracker().trackScreen(getPackageName() + ".FavoritesActivity");
                    }
                    else if (position == 4) // extras
                    {
                        setTitle(buildCustomStringFont("Extras"));
                        ((MainApplication) getApplication()).getTracker().trackScreen(getPackageName() + ".ExtrasActivity");
                    }
                    else if (position == 5) // search detail
                    {
                        getBackButton().setVisibility(View.VISIBLE);
                        setTitle(buildCustomStringFont("      Gardevia"));
                        ((MainApplication) getApplication()).getTracker().trackScreen(getPackageName() + ".SearchDetailActivity");
                    }
                    else if (position == 6) // search results
                    {
                        getBackButton().setVisibility(View.VISIBLE);
                        ((MainApplication) getApplication()).getTracker().trackScreen(getPackageName() + ".SearchResultsActivity");
                    }
                    else if (position == 7) // details
                    {
                        getBackButton().setVisibility(View.VISIBLE);
                        setTitle(buildCustomStringFont("      Arrest Details"));
                        ((MainApplication) getApplication()).getTracker().trackScreen(getPackageName() + ".DetailsActivity");
                    }
                    else if (position == 8) // add notifs
                    {
                        final String nid = getIntent().getStringExtra("notice_id");
                        getBackButton().setVisibility(View.VISIBLE);
                        if (nid != null) {
                            setTitle(buildCustomStringFont(" Edit"));
                        }
                        else {
                            setTitle(buildCustomStringFont(" Add Alert"));
                        }
                        ((MainApplication) getApplication()).getTracker().trackScreen(getPackageName() + ".AddNotifsActivity");
                    }
                    else if (position == 9) // matches
                    {
                        getBackButton().setVisibility(View.VISIBLE);
                        setTitle(buildCustomStringFont("Matches"));
                        ((MainApplication) getApplication()).getTracker().trackScreen(getPackageName() + ".MatchesActivity");
                    }
                    else
                        ab.setTitle("");
                }

                // The badge is refreshed on every page change so the tint follows the current
                // match count in the database.
                setupNotifBadge();
                // The keyboard stays up only on pages 5 and 8, the search detail and add alerts
                // pages named in the branches above.
                if (position != 5 && position != 8)
                    hideKeyboard();
            }

            public void onPageScrollStateChanged(int state) {}
        });

        // Restores the tab saved by onTabSelected; selecting a tab that is not already selected
        // runs onTabSelected, which saves it again and moves the pager.
        final int page = ((MainApplication)getApplication()).getSettings().getLastMainTab();
        TabLayout.Tab t = mTabLayout.getTabAt(page);
        if (t != null) {
            t.select();
        }

        setupNotifBadge();
        // Notification setup, the restore check, the version check and the rating prompt live in
        // initView, so they wait for the permission decision when a request was needed.
        mNotifyHelper = new NotifyHelper(getApplicationContext());
        mNotifyHelper.setup();
        ((MainApplication)getApplicationContext()).getSettings().checkAndDoRestore();

        // check if we need to do an update
        MarketService ms = new MarketService(this);
        ms.level(1).checkVersion();

        // rating helper
        RateMeDialogTimer.onStart(this);
        // The rating dialog is built and shown only when RateMeDialogTimer reports it is due;
        // onStart is called first on each initView.
        if (RateMeDialogTimer.shouldShowRateDialog(this, 7, 3)) {
            RateMeDialog rmd = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name))
                    .enableFeedbackByEmail("service@app.example")
                    .setHeaderBackgroundColor(Color.parseColor("#4389c8"))
                    .setHeaderTextColor(Color.parseColor("#EFEFEF"))
                    .setBodyBackgroundColor(Color.parseColor("#C4DFF7"))
                    .setBodyTextColor(Color.parseColor("#000000"))
                    .build();
            rmd.show(getFragmentManager(), "custom-dialog");
        }

    }

    @Override
    public void onPause() {
        // Facebook app event logging is switched off on pause and back on in onResume, so the two
        // calls stay paired.
        AppEventsLogger.deactivateApp(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        AppEventsLogger.activateApp(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Wraps the whole text, from 0 to its length, in a bold Montserrat span;
     * SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at either end is not covered.
     */
    private SpannableString buildCustomStringFont(String arg)
    {
        SpannableString spanString = new SpannableString(arg);

        CustomTypefaceSpan span = new CustomTypefaceSpan(this, "Montserrat-Bold.otf");

        spanString.setSpan(span, 0,spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    /**
     * Reads the notice match count from the database and tints the icon of tab 2, the alerts tab.
     * A count of 3 gives the red tint; 0 sets a fully transparent filter, leaving the icon as
     * drawn. Returns early if the tab, its custom view or the icon is missing.
     */
    private void setupNotifBadge()
    {
        final int count = ((MainApplication) getApplicationContext()).getDb().getNoticeMatchCount();
        ImageView iv = null;
        TabLayout.Tab t = mTabLayout.getTabAt(2);
        if (t != null && t.getCustomView() != null)
            iv = (ImageView) t.getCustomView().findViewById(R.id.tab_icon);
        if (iv == null)
            return;

        if (count > 0) {
            iv.setColorFilter(Color.parseColor("#f42b51"));
        }
        else {
            iv.setColorFilter(Color.parseColor("#00000000"));
        }
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; with no focused view
     * nothing is done.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
