/*
 * Shows a NotifsModifyFragment in the generic one-panel layout, adding a new one to R.id.panel
 * only when the fragment manager holds none there, so recreation reuses the restored fragment.
 */
package com.gardevia.mobile_app;

import android.os.Bundle;

import com.gardevia.mobile_app.ui.NotifsModifyFragment;

public class NotifsModifyActivity extends BaseActivity {
    private NotifsModifyFragment mModFrag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_one_panel);

        mModFrag = (NotifsModifyFragment) getSupportFragmentManager().findFragmentById(R.id.panel);
        if (mModFrag == null) {
            mModFrag = new NotifsModifyFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.panel, mModFrag).commit();
        }
    }
}
