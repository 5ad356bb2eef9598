/*
 * Shows a NotifsFragment in R.id.notifs, adding one only when the fragment manager holds none
 * there, then asks the base class to set up the banner ad once the layout is in place.
 */
package com.gardevia.mobile_app;

import android.os.Bundle;

import com.gardevia.mobile_app.ui.NotifsFragment;

public class NotifsActivity extends BaseActivity {
    private NotifsFragment mNotifsFrag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifs);

        mNotifsFrag = (NotifsFragment) getSupportFragmentManager().findFragmentById(R.id.notifs);
        if (mNotifsFrag == null) {
            mNotifsFrag = new NotifsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.notifs, mNotifsFrag).commit();
        }

        setupBannerAd();
    }
}
