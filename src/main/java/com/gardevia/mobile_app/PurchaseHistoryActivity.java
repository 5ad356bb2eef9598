package com.gardevia.mobile_app;

import android.os.Bundle;

import com.gardevia.mobile_app.ui.RecordsFragment;
import com.gardevia.mobile_app.ui.UpgradesFragment;

/**
 * Purchases screen: the owned records above the upgrades. Both fragments carry the refresh menu
 * item, so only the upgrades one shows it; the refresh chain runs through BaseIabActivity.
 */
public class PurchaseHistoryActivity extends BaseIabActivity {
    private RecordsFragment mRecordsFrag = null;
    private UpgradesFragment mUpgradesFrag = null;
    /**
     * A plain field, so it starts as false again whenever the activity is recreated.
     */
    private boolean mRefreshInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_history_panels);
        setTitle(R.string.purchases_title);

        // Restored fragments are reused so recreation does not add second copies.
        mRecordsFrag = (RecordsFragment) getSupportFragmentManager().findFragmentById(R.id.records_panel);
        mUpgradesFrag = (UpgradesFragment) getSupportFragmentManager().findFragmentById(R.id.upgrades_panel);
        // If only one panel was restored, both are made anew, and replace swaps out the restored
        // one so the pair stays matched.
        if (mRecordsFrag == null || mUpgradesFrag == null) {
            mRecordsFrag = new RecordsFragment();
            mUpgradesFrag = new UpgradesFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.records_panel, mRecordsFrag)
                    .replace(R.id.upgrades_panel, mUpgradesFrag).commit();
        }
        // This is set on every create, restored or new, so only the upgrades fragment's refresh
        // item reaches the menu.
        mRecordsFrag.setMenuVisibility(false);
    }

    public boolean getRefreshInProgress() {
        return mRefreshInProgress;
    }

    public void setRefreshInProgress(boolean refreshInProgress) {
        mRefreshInProgress = refreshInProgress;
    }

    /** Reloads both lists after a refresh has stored new purchases. */
    public void refreshFragments() {
        // onCreate must have run first, since both fragments are set there.
        mRecordsFrag.refresh();
        mUpgradesFrag.refresh();
    }
}
