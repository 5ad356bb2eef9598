/*
 * Runs the form for adding or editing a name alert. onResume reads the activity intent and then
 * does one of three things: it loads an existing UserNotice by id, prefills the form from the
 * preload extras, or leaves the form blank. It then focuses the first-name field and forces the
 * keyboard up. The state and county labels are filled by the picker in selectState, and save reads
 * them back as plain text. save maps the catch-all labels to empty, encodes the stored location
 * pair, inserts or updates the row, queues NoteSyncService and navigates back. mNoticeId decides
 * between insert and update; loadNotice clears it when the row is gone.
 */
package com.gardevia.mobile_app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.gardevia.mobile_app.BaseActivity;
import com.gardevia.mobile_app.DbHelper;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.models.UserNotice;
import com.gardevia.mobile_app.models.UserNoticeDao;
import com.gardevia.mobile_app.services.NoteSyncService;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class NotifsModifyFragment extends BaseFragment {
	public static final String EXTRA_NOTICE_ID = "notice_id";
	public static final String EXTRA_IS_PRELOAD = "is_preload";
	public static final String EXTRA_PRELOAD_FIRST_NAME = "preload_first_name";
	public static final String EXTRA_PRELOAD_LAST_NAME = "preload_last_name";
	public static final String EXTRA_PRELOAD_COUNTY = "preload_county";
	public static final String EXTRA_PRELOAD_COUNTY_FULL = "preload_county_full";

	/**
	 * This label is the picker's first value. save treats it as "no state filter" and also stores
	 * it as the full location when neither a state nor a county is chosen.
	 */
	private static final String ALL_STATES = "All States";
	private static final String MISSING_STATE = "Where is my state!?";

	/**
	 * Non-null only while an existing alert is being edited; when it is null, save inserts a new
	 * row.
	 */
	String mNoticeId;
	boolean mIsPreload;
	/**
	 * Holds the county name parsed from the saved or preloaded full location. It is reset on every
	 * onResume so a previous alert's county doesn't carry over.
	 */
	String mDefaultCounty;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.notifs_modify_fragment, container, false);
    	return view;
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Assigned before the isOkToInit guard so the page index is recorded even when setup is
		// skipped.
		mCurrentIdx = 8;

		if (!isOkToInit())
			return;

		mDefaultCounty = null;

		mNoticeId = getActivity().getIntent().getStringExtra(EXTRA_NOTICE_ID);
		if (mNoticeId != null) {
			loadNotice(mNoticeId);
			getActivity().setTitle("Edit");
		} else {
			getActivity().setTitle("Add Alert");

			mIsPreload = getActivity().getIntent().getBooleanExtra(EXTRA_IS_PRELOAD, false);
			if (mIsPreload)
				preloadNoticeForAdd(
						getActivity().getIntent().getStringExtra(EXTRA_PRELOAD_FIRST_NAME),
						getActivity().getIntent().getStringExtra(EXTRA_PRELOAD_LAST_NAME),
						getActivity().getIntent().getStringExtra(EXTRA_PRELOAD_COUNTY),
						getActivity().getIntent().getStringExtra(EXTRA_PRELOAD_COUNTY_FULL));		
		}

		mAq.id(R.id.txtFirstName).getView().requestFocus();


		// SHOW_FORCED keeps the keyboard up for the focused name field until onPause hides it
		// through hideKeyboard.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// AQuery binds these handlers by method name, so save and selectState must stay public,
		// keep these names and take no parameters.
		mAq.id(R.id.btncreatealert).clicked(this, "save");
		mAq.id(R.id.spnCounty).clicked(this, "selectState");
		mAq.id(R.id.spnState).clicked(this, "selectState");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.notifs_modify, menu);

	    super.onCreateOptionsMenu(menu, inflater);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	try { 
	        if (item.getItemId() == R.id.save) {
	        	save();
	        	return true;
	        }

    	} catch (Throwable ignore) {}
        
    	return super.onOptionsItemSelected(item);
    }

    private void loadNotice(String noticeId) {
    	UserNotice notice = getDb().getUserNoticeDao().queryBuilder()
        		.where(UserNoticeDao.Properties
        				.Id.eq(noticeId))
        		.unique();

    	// An id that no longer matches a row falls back to add mode, because clearing mNoticeId
    	// makes save insert instead of update.
    	if (notice == null) {
    		mNoticeId = null;
    		return;
    	} 
    	
    	mAq.id(R.id.txtFirstName).text(notice.getQ_first_name());
    	mAq.id(R.id.txtLastName).text(notice.getQ_last_name());


    	String loc = "";
    	String qloc = "";
    	// This reverses the encoding that save writes. A location ending in '-' is state-only, and
    	// its first two letters are the abbreviation ("tx-" gives "TX"). Otherwise the full text
    	// has the form "county, ST": "Kent, DE" gives state "DE" and county "Kent".
    	if (notice.getQ_location().length() > 0) {
	    	if (notice.getQ_location().charAt(notice.getQ_location().length() - 1) == '-') {
				loc = notice.getQ_location().substring(0, 2).toUpperCase();
				
	    	} else {
	    		String qlocfull = notice.getQ_location_full();
	    		if (qlocfull.contains(",")) { //[county], [state]
	    			loc = qlocfull.substring(qlocfull.lastIndexOf(",") + 1, qlocfull.length()).trim().toUpperCase();
	    			qloc = qlocfull.substring(0, qlocfull.lastIndexOf(","));
	    		} 
	    	}
    	}

		if (qloc.length() > 0)
			mDefaultCounty = qloc;

    	if (loc.length() > 0) {
			// Turns the two-letter abbreviation into the display name that the picker and save
			// both use.
			String state = DbHelper.State.valueOfAbbreviation(loc).toString();
	    	mAq.id(R.id.spnState).text(state);
			mAq.id(R.id.spnCounty).text(mDefaultCounty);
    	}

    }

	/**
	 * Applies the same parsing as loadNotice to the preload extras instead of a stored row;
	 * nothing is written to the database here.
	 */
	private void preloadNoticeForAdd(String firstName, String lastName, String county, String countyFull) {
		mAq.id(R.id.txtFirstName).text(firstName);
		mAq.id(R.id.txtLastName).text(lastName);

		String qloc = "";
		String loc = "";
		if (county != null && county.length() > 0) {
			if (county.charAt(county.length() - 1) == '-') {
				loc = county.substring(0, 2).toUpperCase();

			} else {
				if (countyFull.contains(",")) { //[county], [state]
					loc = countyFull.substring(countyFull.lastIndexOf(",") + 1, countyFull.length()).trim().toUpperCase();
					qloc = countyFull.substring(0, countyFull.lastIndexOf(","));
				}
			}
		}

		if (qloc.length() > 0)
			mDefaultCounty = qloc;

		if (loc.length() > 0) {
			String state = DbHelper .State.valueOfAbbreviation(loc).toString();
			mAq.id(R.id.spnState).text(state);
			mAq.id(R.id.spnCounty).text(mDefaultCounty);
		}
	}


    public void save() {    	
    	try {
			String last = mAq.id(R.id.txtLastName).getText().toString().trim();
			String first = mAq.id(R.id.txtFirstName).getText().toString().trim();

			if (last.equals("")) {
	    		Toast.makeText(getActivity(), "Last Name Required.", Toast.LENGTH_SHORT).show();
	    		return;
	    	}

			String defaultLocation = "";
			String defaultLocationFull = "";
			String loc = mAq.id(R.id.spnState).getText().toString();
            String qloc = mAq.id(R.id.spnCounty).getText().toString();
            // The picker's catch-all labels mean "no filter", so they become empty strings before
            // encoding.
            if (loc.equals(ALL_STATES)) loc = "";
            if (qloc.equals("All Counties")) qloc = "";

            // A state alone is stored as its lowercase abbreviation plus '-', so abbreviation "TX"
            // is stored as "tx-".
            if(loc.length() > 0)
                defaultLocation = DbHelper.State.valueOfState(loc).getAbbreviation().toLowerCase() + "-";

			// A chosen county replaces the state-only value with the source id from getSourceId.
			// The first two characters of that id, uppercased, become the state part of the
			// display text "county, ST". With no county, the display text is just the state name,
			// or ALL_STATES when both are empty.
			if (qloc.length() > 0) {
                defaultLocation = getDb().getSourceId(qloc,loc);
				if (defaultLocation != null)
					defaultLocationFull = qloc + ", " + defaultLocation.substring(0, 2).toUpperCase();
			} else
				defaultLocationFull = loc;


			if (defaultLocationFull.length() == 0)
				defaultLocationFull = ALL_STATES;


	    	UserNotice notice;
	    	//Check for Duplicate
			if (mNoticeId == null) {
	    		try {
	    			if (getDb().isUserNoticeDuplicate(first, last, defaultLocation)) {
	    				Toast.makeText(getActivity(), "This is a duplicate. Save canceled.", Toast.LENGTH_SHORT).show();
	    				return;
	    			}
	    				
	    			notice = new UserNotice();
	    			notice.setId(UUID.randomUUID().toString());
	    		} catch (Exception e) { //Duplicate check failed, save anyway
	    			notice = new UserNotice();
	    			notice.setId(UUID.randomUUID().toString());
	    		}

			} else
				notice = getDb().getUserNoticeDao().queryBuilder()
	            		.where(UserNoticeDao.Properties.Id.eq(mNoticeId))
	            		.unique();
	    	
	    	notice.setQ_last_name(last);
	    	notice.setQ_first_name(first);
	    	notice.setQ_location(defaultLocation);
	    	notice.setQ_location_full(defaultLocationFull);
	    	// Every save reactivates the alert and marks it unsynced, so the queued
	    	// NoteSyncService run has something to send.
	    	notice.setIs_active(true);
	    	notice.setIs_synced(false);
	    	
	    	// A new row starts with zero matches and identical added and updated dates; an edit
	    	// only moves the updated date.
	    	if (mNoticeId == null) {
	    		notice.setMatch_count(0);
	    		notice.setDate_added(new Date());
	    		notice.setDate_updated(notice.getDate_added());

	    		getDb().getUserNoticeDao().insert(notice);
				getTracker().logAddedNotification();

    		} else {
	    		notice.setDate_updated(new Date());
	    		getDb().getUserNoticeDao().update(notice);
	    	}
	    	
	    	// The sync is queued through WakefulIntentService so the device stays awake while
	    	// NoteSyncService runs.
	    	Intent msgIntent = new Intent(getActivity(), NoteSyncService.class);
		    WakefulIntentService.sendWakefulWork(getActivity(), msgIntent);

		    Toast.makeText(getActivity(), "Alert Saved", Toast.LENGTH_SHORT).show();
		    if (((BaseActivity)getActivity()).getBackButton() == null) getActivity().onBackPressed(); else // no pager: leave the screen
		    ((BaseActivity)getActivity()).getBackButton().performClick();

    	} catch (Throwable t) {
    		// Any failure on the save path is only logged: the form stays open and no "Alert
    		// Saved" toast appears.
    		Log.w("Gardevia", t);
        }
    }
	
	public void selectState() {
    	FilterFragment dialog = new FilterFragment();
    	FragmentManager fm = getActivity().getSupportFragmentManager();
    	
		ArrayList<String> values = getDb().getMugshotStateList();
		// The all-states entry goes first and the missing-state entry last, around the database's
		// state list.
		values.add(0, ALL_STATES);
		values.add(MISSING_STATE);
		dialog.setTitle("Select a State");
		dialog.setValues(values);
		dialog.setIncludeAllStates(true);
		dialog.addDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				try {
					String state = dialog.getSelectedState();

					// A null state resets both labels to the catch-all text, which save converts
					// back to empty. A blank county means all counties of the chosen state.
					if (state != null) {
						mAq.id(R.id.spnState).text(state);
						String county = dialog.getSelectedCounty();

						if (county == null || county.trim().equals("")) {
							mAq.id(R.id.spnCounty).text("All Counties");
						} else {
							mAq.id(R.id.spnCounty).text(county);
						}
					} else {
						mAq.id(R.id.spnState).text(ALL_STATES);
						mAq.id(R.id.spnCounty).text("All Counties");
					}
				} catch (Throwable ignore) {
				}
			}
		});
		dialog.show(fm, "picker_fragment1");
    }
}
