package com.gardevia.mobile_app;

import android.content.Intent;
import android.os.Bundle;

import com.gardevia.mobile_app.ui.DetailFragment;

/**
 * Single-panel screen that hosts a DetailFragment for the record in the "arrest_id" extra.
 */
public class DetailActivity extends BaseActivity {
    private DetailFragment mDetailFrag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_one_panel);

        // The fragment is added only when none was restored into the panel.
        mDetailFrag = (DetailFragment) getSupportFragmentManager().findFragmentById(R.id.panel);
        if (mDetailFrag == null) {
            mDetailFrag = new DetailFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.panel, mDetailFrag).commit();
        }

        setupBannerAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reused through single-top: the fragment reads the new record id from this intent on resume.
        setIntent(intent);
    }
}
