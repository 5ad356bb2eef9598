/*
 * Supplies the ten fragment pages of a view pager, creating a fresh fragment for each requested
 * position and suppressing any error raised while the base class finishes a page update. The first
 * five positions match in number the five tabs that MainTabLayout.createTabs adds, and positions
 * five to nine supply further screens.
 */
package com.gardevia.mobile_app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.gardevia.mobile_app.ui.BrowseFragment;
import com.gardevia.mobile_app.ui.DetailFragment;
import com.gardevia.mobile_app.ui.ExtrasFragment;
import com.gardevia.mobile_app.ui.FavoritesFragment;
import com.gardevia.mobile_app.ui.NotifsFragment;
import com.gardevia.mobile_app.ui.NotifsLogFragment;
import com.gardevia.mobile_app.ui.NotifsModifyFragment;
import com.gardevia.mobile_app.ui.SearchDetailFragment;
import com.gardevia.mobile_app.ui.SearchFragment;
import com.gardevia.mobile_app.ui.SearchResultsFragment;

public class MainTabAdapter extends FragmentStatePagerAdapter {
    public MainTabAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Any Throwable from the base class's commit of pending fragment changes is caught and
     * discarded, so it never reaches the pager.
     */
    @Override
    public void finishUpdate(ViewGroup container){
        try{
            super.finishUpdate(container);
        } catch(Throwable t){
        }
    }

    /**
     * Same suppression for the older View-based overload.
     */
    @Override
    public void finishUpdate(View view){
        try{
            super.finishUpdate(view);
        } catch(Throwable t){
        }
    }

    /**
     * Builds a new fragment on every call. Positions outside 0 to 9 fall through to null, and the
     * getCount of 10 keeps the pager from asking for them.
     */
    @Override
    public Fragment getItem(int pos) {
        switch(pos) {
            case 0:
                return new SearchFragment();
            case 1:
                return new BrowseFragment();
            case 2:
                return new NotifsFragment();
            case 3:
                return new FavoritesFragment();
            case 4:
                return new ExtrasFragment();

            case 5:
                return new SearchDetailFragment();
            case 6:
                return new SearchResultsFragment();
            case 7:
                return new DetailFragment();
            case 8:
                return new NotifsModifyFragment();
            case 9:
                return new NotifsLogFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return 10;
    }
}
