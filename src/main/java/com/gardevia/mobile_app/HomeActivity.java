/*
 * Shows the home screen by placing a HomeFragment in the home layout, then runs start-up work: it
 * sets up a NotifyHelper, asks the settings to check for and perform a restore, starts a market
 * version check, and may show a rating dialog. The NotifyHelper is kept in a field so that
 * onDestroy can cancel its registration task.
 */
package com.gardevia.mobile_app;

import android.graphics.Color;
import android.os.Bundle;

import com.androidquery.service.MarketService;
import com.androidsx.rateme.RateMeDialog;
import com.androidsx.rateme.RateMeDialogTimer;
import com.gardevia.mobile_app.ui.HomeFragment;

public class HomeActivity extends BaseActivity {

    private static final String LOG_COMPONENT = HomeActivity.class.getName();

    /** Notifications helper. */
    NotifyHelper mNotifyHelper = null;
    private HomeFragment mHomeFrag = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        // The fragment manager restores fragments after recreation, so a new HomeFragment is added
        // only when none is found in R.id.home; otherwise two would stack.
        mHomeFrag = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.home);
        if (mHomeFrag == null) {
            mHomeFrag = new HomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.home, mHomeFrag).commit();
        }

        mNotifyHelper = new NotifyHelper(getApplicationContext());
        mNotifyHelper.setup();
        getSettings().checkAndDoRestore();

        // check if we need to do an update
        MarketService ms = new MarketService(this);
        ms.level(1).checkVersion();

        // rating helper
        RateMeDialogTimer.onStart(this);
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

    // If the registration task is running, cancel it
    @Override
    protected void onDestroy() {
        // mNotifyHelper is assigned in onCreate, so this relies on onCreate having completed; a
        // null task means there is nothing to cancel.
        if (mNotifyHelper.getRegisterTask() != null)
            mNotifyHelper.getRegisterTask().cancel(true);
        super.onDestroy();
    }
}
