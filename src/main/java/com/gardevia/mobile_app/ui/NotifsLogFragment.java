package com.gardevia.mobile_app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.gardevia.mobile_app.BaseActivity;
import com.gardevia.mobile_app.DetailActivity;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.WebServiceHelper;
import com.gardevia.mobile_app.models.UserNoticeDao;
import com.gardevia.mobile_app.models.UserNotice;
import com.gardevia.mobile_app.models.UserNoticeLog;
import com.gardevia.mobile_app.models.UserNoticeLogDao;

import java.util.List;

/**
 * Shows the match log for one saved alert, whose id comes from the host activity's intent extra
 * EXTRA_NOTICE_ID, newest entries first.
 */
public class NotifsLogFragment extends BaseFragment {
	public static final String EXTRA_NOTICE_ID = "notice_id";

	private String mNoticeId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.notifs_log_fragment, container, false);
    	return view;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAq = mAq.recycle(getView()); // other pages also have a resultsView: bind this page's own
		mAq.id(R.id.resultsView).itemClicked(this, "onItemClick");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Calls onResume only when the fragment is both shown and resumed, so a page swipe in the
		// pager reloads the log without waiting for a lifecycle pass.
		if (isVisibleToUser && this.isResumed()) {
			//Only manually call onResume if fragment is already visible
			//Otherwise allow natural fragment lifecycle to call onResume
			onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

		// This index is set before the isOkToInit check, so it is updated even when the rest of
		// the setup is skipped.
		mCurrentIdx = 9;

		if (!isOkToInit())
			return;

		// Both views start hidden; renderNotice makes only one of them visible, so a stale list or
		// a stale empty message never shows.
		mAq.id(R.id.noResults).invisible();
		mAq.id(R.id.resultsView).invisible();
		mNoticeId = getActivity().getIntent().getStringExtra(EXTRA_NOTICE_ID);

		renderNotice(mNoticeId);
	}

    /**
     * The arrest id is read back from the row's text view, not from the adapter item. The extras
     * are written onto the activity's own intent so the page at pager index 7 can pick them up,
     * or, on a screen without the pager, onto the intent that starts DetailActivity.
     */
    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
    	String arrestId = new AQuery(row).id(R.id.arrestId).getText().toString();
		boolean paged = ((BaseActivity)getActivity()).getViewPager() != null;
		Intent intent = paged ? getActivity().getIntent() : new Intent(getActivity(), DetailActivity.class);
		intent.putExtra("arrest_id", arrestId);
		intent.putExtra("force_refresh", true);
		if (paged)
    		((BaseActivity)getActivity()).getViewPager().setCurrentItem(7);
		else // a screen without the pager has no page 7: open the one-panel screen
			startActivity(intent);
    }

	public void renderNotice(String noticeId) {
    	try {
	    	// A null or blank id returns before any view changes, which leaves both views hidden.
	    	if (noticeId == null || noticeId.trim().equals(""))
	    		return;

	    	// unique() returns one row or null.
	    	UserNotice notice = getDb().getUserNoticeDao().queryBuilder()
	        		.where(UserNoticeDao.Properties.Id.eq(noticeId))
	        		.unique();

	    	if (notice == null) {
	    		mAq.id(R.id.noResults).visible();
				mAq.id(R.id.resultsView).invisible();
				return;
	    	}

			mAq.id(R.id.title2).text(notice.getQ_first_name() + " " + notice.getQ_last_name());
			mAq.id(R.id.title3).text(notice.getQ_location_full());

			// Opening the log clears the unseen-match count; the database write is skipped when
			// the count is already zero.
			if (notice.getMatch_count() > 0) {
				notice.setMatch_count(0);
				getDb().getUserNoticeDao().update(notice);
			}

	    	List<UserNoticeLog> noticeLogs  = getDb().getUserNoticeLogDao().queryBuilder()
	        		.where(UserNoticeLogDao.Properties
	        				.Note_id.eq(noticeId))
	        		.orderDesc(UserNoticeLogDao.Properties.Date_added)
	        		.list();

	    	// An empty list shows noResults, yet an empty adapter is still attached below.
	    	if (noticeLogs.size() == 0)
	    		mAq.id(R.id.noResults).visible();
	    	else
	    		mAq.id(R.id.resultsView).visible();

	    	ArrayAdapter<UserNoticeLog> adapter = new ArrayAdapter<UserNoticeLog>(getActivity(), R.layout.arrest_item, noticeLogs) {
	        	@Override
	        	public View getView(int position, View convertView, ViewGroup parent) {
	        		if (convertView == null)
	        			convertView = getActivity().getLayoutInflater().inflate(R.layout.arrest_item, parent, false);

	        		UserNoticeLog arrest = getItem(position);
	                // The row's own AQuery, so the lookups below target views inside convertView and
	                // the fragment's mAq stays on the fragment layout.
	                AQuery aq = new AQuery(convertView);
	                aq.id(R.id.name).text(arrest.getName());
	                aq.id(R.id.county_state).text(arrest.getLocation());

	                aq.id(R.id.book_date).text(mLocalDateFormat.format(arrest.getBook_date()));
	                aq.id(R.id.arrestId).text(arrest.getArrest_id());

	                String mugshotUrl = arrest.getMugshot();
	                // An exact match on this known no-mugshot address is swapped for the app's own
	                // placeholder image. Any other address is loaded unchanged.
	                if (mugshotUrl.equals("https://images.example/arrested_friends/NoMug.gif"))
	                	mugshotUrl = "http://imgstore.example/media/mobile_app/no_mugshot.png";

	                Bitmap placeholder = aq.getCachedImage(R.drawable.loading_photo);
	                // While the list is flinging, shouldDelay is true and only the cached loading
	                // bitmap is set, which avoids network loads for rows that scroll past.
	                if (aq.shouldDelay(position, convertView, parent, mugshotUrl))
	                    aq.id(R.id.tb).image(placeholder);
	                else
						WebServiceHelper.getImageLoader(getActivity())
				                .load(mugshotUrl)
				                .error(R.drawable.newtwork_error)
				                .placeholder(R.drawable.loading_photo)
				                .into(aq.id(R.id.tb).getImageView());

	                return convertView;
	            }
	        };

			// Every error in this method is swallowed, so a failure leaves the views in whatever
			// state they had reached.
			mAq.id(R.id.resultsView).adapter(adapter);
    	}
		catch (Throwable ignore) {
		}

    }
}
