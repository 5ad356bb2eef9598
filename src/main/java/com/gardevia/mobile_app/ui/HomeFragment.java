/*
 * Home screen with four buttons that each open another page, plus a badge on the notifications
 * button. Search and recent both start MainActivity, first storing tab 0 or 1 with setLastMainTab;
 * notifications and face search each start their own activity. On every resume the badge is
 * refreshed from the database's notice match count.
 */
package com.gardevia.mobile_app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.gardevia.mobile_app.FaceActivity;
import com.gardevia.mobile_app.NotifsActivity;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.MainActivity;
import com.readystatesoftware.viewbadger.BadgeView;

public class HomeFragment extends BaseFragment {
	
	/** Identifies the calling class in the log. */
	private static final String LOG_COMPONENT = HomeFragment.class.getName();

	/** notification badge */
	private BadgeView notficationBadge;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.home_fragment, container, false);
		
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// wire buttons to open their pages
		mAq.id(R.id.btnSearch).clicked(this, "openSearchActivity");
		mAq.id(R.id.btnNotifs).clicked(this, "openNotifsActivity");
		mAq.id(R.id.btnFace).clicked(this, "openFaceActivity");
		mAq.id(R.id.btnRecent).clicked(this, "openBrowseActivity");

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// add notification badge
		int notificationCount = getDb().getNoticeMatchCount();
		// The badge is created once and reused, so later resumes only change its text and
		// visibility.
		if(this.notficationBadge == null) this.notficationBadge = new BadgeView(getActivity(), mAq.id(R.id.btnNotifs).getView());
		// A count of zero or less hides the badge; a count of 5 shows "5" on a blue background.
		if(notificationCount > 0){
			this.notficationBadge.setText(String.valueOf(notificationCount));
			this.notficationBadge.setBadgeBackgroundColor(Color.rgb(67, 137, 200));
			this.notficationBadge.show(true);
		}else{
			this.notficationBadge.hide(true);
		}
	}
	
	/**
	 * Performing search
	 * @param view
	 */
    public void openSearchActivity(View view) {
		// Tab 0 is stored before launching; openBrowseActivity launches the same activity after
		// storing 1.
		getSettings().setLastMainTab(0);
		startActivity(new Intent(getActivity(), MainActivity.class));
    }
    
    /**
	 * Opens notifications
	 * @param view
	 */
    public void openNotifsActivity(View view) {
		startActivity(new Intent(getActivity(), NotifsActivity.class));
    }
    
    /**
	 * Opens face search
	 * @param view
	 */
    public void openFaceActivity(View view) {
		startActivity(new Intent(getActivity(), FaceActivity.class));
    }
    
    /**
	 * Opens recent arrests browser
	 * @param view
	 */
    public void openBrowseActivity(View view) {
		getSettings().setLastMainTab(1);
		startActivity(new Intent(getActivity(), MainActivity.class));
    }
}
