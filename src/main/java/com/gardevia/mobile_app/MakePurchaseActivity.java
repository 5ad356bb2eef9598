/*
 * Shows a MakePurchaseFragment in the make_purchase layout on top of BaseIabActivity, adding a new
 * fragment only when none is already in R.id.make_purchase, so recreation keeps the restored one.
 */
package com.gardevia.mobile_app;

import android.os.Bundle;

import com.gardevia.mobile_app.ui.MakePurchaseFragment;

public class MakePurchaseActivity extends BaseIabActivity {
    private MakePurchaseFragment mPurchaseFrag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_purchase);

        mPurchaseFrag = (MakePurchaseFragment) getSupportFragmentManager().findFragmentById(R.id.make_purchase);
        if (mPurchaseFrag == null) {
            mPurchaseFrag = new MakePurchaseFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.make_purchase, mPurchaseFrag).commit();
        }
    }
}
