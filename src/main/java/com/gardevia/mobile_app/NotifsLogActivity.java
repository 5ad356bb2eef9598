/*
 * Shows a NotifsLogFragment in the generic one-panel layout, adding one only when R.id.panel holds
 * none, then asks the base class to set up the banner ad once the layout is in place.
 */
package com.gardevia.mobile_app;

import android.os.Bundle;

import com.gardevia.mobile_app.ui.NotifsLogFragment;

public class NotifsLogActivity extends BaseActivity {
    private NotifsLogFragment mLogFrag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_one_panel);

        mLogFrag = (NotifsLogFragment) getSupportFragmentManager().findFragmentById(R.id.panel);
        if (mLogFrag == null) {
            mLogFrag = new NotifsLogFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.panel, mLogFrag).commit();
        }

        setupBannerAd();
    }
}
