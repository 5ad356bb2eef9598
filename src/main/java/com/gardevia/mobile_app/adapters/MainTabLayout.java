/*
 * Tab strip that builds its five tabs from one shared custom layout, each showing an icon and an
 * upper-case label.
 */
package com.gardevia.mobile_app.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.gardevia.mobile_app.R;

public class MainTabLayout extends TabLayout {
    public MainTabLayout(Context context) {
        super(context);
    }

    public MainTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tabs are added in this order, so their indices run 0 to 4 from SEARCH to EXTRAS; call this
     * once, since each call appends five more tabs.
     */
    public void createTabs(){
        addTab(R.drawable.tab_main_search, "SEARCH");
        addTab(R.drawable.tab_main_recent, "RECENT");
        addTab(R.drawable.tab_main_notifs, "ALERTS");
        addTab(R.drawable.tab_main_saved, "SAVED");
        addTab(R.drawable.tab_main_extras, "EXTRAS");
    }

    /**
     * Inflates with no parent, so root layout parameters in main_tab_icon are not applied; the
     * label doubles as the tab's content description for accessibility.
     */
    private void addTab(int iconId, String title){
        LayoutInflater _inflater  = LayoutInflater.from(getContext());
        View v = _inflater.inflate(R.layout.main_tab_icon, null);
        ((ImageView)v.findViewById(R.id.tab_icon)).setImageResource(iconId);
        ((TextView)v.findViewById(R.id.tab_text)).setText(title);
        TabLayout.Tab newTab = newTab();
        newTab.setCustomView(v).setContentDescription(title);
        addTab(newTab);
    }
}
