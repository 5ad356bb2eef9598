/*
 * Shows an ImageZoomFragment in the generic one-panel layout, adding a new one to R.id.panel only
 * when the fragment manager holds none there, so recreation reuses the restored fragment.
 */
package com.gardevia.mobile_app;

import android.os.Bundle;

import com.gardevia.mobile_app.ui.ImageZoomFragment;

public class ImageZoomActivity extends BaseActivity {
    private ImageZoomFragment mImageFrag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_one_panel);

        mImageFrag = (ImageZoomFragment) getSupportFragmentManager().findFragmentById(R.id.panel);
        if (mImageFrag == null) {
            mImageFrag = new ImageZoomFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.panel, mImageFrag).commit();
        }
    }
}
