package com.gardevia.mobile_app;

import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.gardevia.mobile_app.helpers.BrowseAdSingleton;
import com.gardevia.mobile_app.helpers.ScrollableViewPager;

/**
 * Base of every activity: the pager of the tabbed screen (null elsewhere), the custom action-bar
 * title and back button, the open action mode, the banner ad and the back navigation between
 * pager pages.
 */
public class BaseActivity extends AppCompatActivity {
    protected ScrollableViewPager mViewPager;
    protected View mCustomView;
    protected TextView mTitleView;
    private Button mBackButton;
    private ActionMode mCurrentActionMode;
    private boolean mHasBannerAd = false;

    public ScrollableViewPager getViewPager() {
        return mViewPager;
    }

    public void setTitleView(TextView titleView) {
        mTitleView = titleView;
    }

    /** The button goes back the same way as the back key. */
    public void setBackButton(Button backButton) {
        mBackButton = backButton;
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public Button getBackButton() {
        return mBackButton;
    }

    public ActionMode getCurrentActionMode() {
        return mCurrentActionMode;
    }

    public void setCurrentActionMode(ActionMode actionMode) {
        mCurrentActionMode = actionMode;
    }

    public SettingsHelper getSettings() {
        return ((MainApplication) getApplicationContext()).getSettings();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /** Shows the shared banner ad in the layout's adLayout; it then follows this activity's life. */
    public void setupBannerAd() {
        mHasBannerAd = true;
        BrowseAdSingleton.showAd(this);
    }

    /**
     * The page that pager pages 5 to 9 go back to, from the tab the user last chose: the search
     * form goes to the Search tab and the results to the form; details go to the results (Search
     * tab), the match log (Alerts tab) or the tab they were opened from; the alert pages go to
     * Alerts. -1 on a tab or without the pager.
     */
    private int getBackPage() {
        if (mViewPager == null) {
            return -1;
        }
        final int tab = getSettings().getLastMainTab();
        switch (mViewPager.getCurrentItem()) {
            case 5:
                return 0;
            case 6:
                return 5;
            case 7:
                return tab == 0 ? 6 : (tab == 2 ? 9 : tab);
            case 8:
            case 9:
                return 2;
            default:
                return -1;
        }
    }

    @Override
    public void onBackPressed() {
        final int page = getBackPage();
        if (page >= 0) {
            mViewPager.setCurrentItem(page);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHasBannerAd) {
            // the shared ad view was taken out of this layout on pause
            BrowseAdSingleton.showAd(this);
            BrowseAdSingleton.resumeAd();
        }
    }

    @Override
    protected void onPause() {
        if (mHasBannerAd) {
            BrowseAdSingleton.pauseAd();
            // a view has one parent: free the shared ad view for the next screen
            BrowseAdSingleton.removeFromView(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mHasBannerAd) {
            BrowseAdSingleton.destroyAdIfNeeded(this);
        }
        super.onDestroy();
    }
}
