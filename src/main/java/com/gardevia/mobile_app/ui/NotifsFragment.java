/*
 * Lists the active alerts and routes the user to their match log, the edit form or the add form.
 * onResume wires the list's click, long-press and add-button handlers and reloads the alerts from
 * the database; setUserVisibleHint also reruns it when the page becomes visible. Navigation goes
 * through open. Inside the pager, open leaves the alert id in the shared activity intent and
 * switches pages; otherwise it starts the screen with the id as an extra. Deleting from the action
 * mode makes the alert inactive and starts NoteSyncService.
 */
package com.gardevia.mobile_app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.view.ActionMode;

import com.androidquery.AQuery;
import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.gardevia.mobile_app.BaseActivity;
import com.gardevia.mobile_app.MakePurchaseActivity;
import com.gardevia.mobile_app.NotifsLogActivity;
import com.gardevia.mobile_app.NotifsModifyActivity;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.helpers.ProductHelper;
import com.gardevia.mobile_app.models.UserNotice;
import com.gardevia.mobile_app.models.UserNoticeDao;
import com.gardevia.mobile_app.services.NoteSyncService;

import java.util.Date;
import java.util.List;

/**
 * Alerts tab (pager page 2) and NotifsActivity: the active alerts with their match counts. Tap
 * opens the match log, long press the edit/delete action mode, the add button the add form.
 */
public class NotifsFragment extends BaseFragment {
	private static final String EXTRA_NOTICE_ID = "notice_id";

	private ListView mResultsView;
	/**
	 * Set by a long press and cleared when the action mode ends; the action callback reads it.
	 */
	private UserNotice mSelected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.notifs_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		mCurrentIdx = 2;
		if (!isOkToInit()) return;
		mAq.id(R.id.btnAddAlert).clicked(this, "addAlert");
		mResultsView = (ListView) mAq.id(R.id.resultsView).getView();
		mAq.id(R.id.resultsView).itemClicked(this, "onItemClick");
		// Returning true consumes the long press, so the item click that opens the log doesn't
		// also fire.
		mResultsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mSelected = (UserNotice) parent.getItemAtPosition(position);
				BaseActivity activity = (BaseActivity) getActivity();
				// Only one action mode is kept. The old one is finished first, and its destroy
				// callback clears the activity's record of it before the new one is stored.
				if (activity.getCurrentActionMode() != null)
					activity.getCurrentActionMode().finish();
				activity.setCurrentActionMode(activity.startSupportActionMode(mActionModeCallback));
				return true;
			}
		});
		loadNotices();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Pager pages can be resumed while off screen, so becoming visible reruns onResume to
		// refresh the list and its match counts.
		if (isVisibleToUser && isResumed())
			onResume();
	}

	/** Reloads the active alerts, oldest first. */
	private void loadNotices() {
		// Deleted alerts stay in the table as inactive rows, so filtering on is_active hides them.
		List<UserNotice> notices = getDb().getUserNoticeDao().queryBuilder()
				.where(UserNoticeDao.Properties.Is_active.eq(true))
				.orderAsc(UserNoticeDao.Properties.Date_added)
				.list();
		if (notices.size() == 0)
			mAq.id(R.id.noResults).visible();
		else
			mAq.id(R.id.noResults).gone();

		mResultsView.setAdapter(new ArrayAdapter<UserNotice>(getActivity(), R.layout.notifs_item, notices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = getActivity().getLayoutInflater().inflate(R.layout.notifs_item, parent, false);
				UserNotice notice = getItem(position);
				AQuery aq = new AQuery(convertView);
				String first = notice.getQ_first_name() == null ? "" : notice.getQ_first_name();
				// trim drops the leading space left by a missing first name.
				aq.id(R.id.name).text((first + " " + notice.getQ_last_name()).trim());
				aq.id(R.id.county_state).text(notice.getQ_location_full());
				aq.id(R.id.matchCount).text(getString(R.string.alerts_match_count, notice.getMatch_count()));
				return convertView;
			}
		});
	}

	/** Opens the add form, or the purchase screen when the alert limit is reached. */
	public void addAlert(View view) {
		// The stored alert count is checked against the product limit; at the limit, the
		// NOTIFICATIONS purchase screen opens instead of the form.
		if (!getProducts().isUnderNotificationLimit(getDb().getUserNoticeCount())) {
			Intent intent = new Intent(getActivity(), MakePurchaseActivity.class);
			intent.putExtra("category_id", ProductHelper.Category.NOTIFICATIONS.toString());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, 0);
			return;
		}
		getActivity().getIntent().removeExtra("is_preload");
		// Page 8 serves both adding and editing; no alert id is passed here.
		open(8, NotifsModifyActivity.class, null);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		open(9, NotifsLogActivity.class, ((UserNotice) parent.getItemAtPosition(position)).getId());
	}

	/** Moves the pager to the page, or without a pager starts the screen, with the notice id. */
	private void open(int page, Class<?> screen, String noticeId) {
		BaseActivity activity = (BaseActivity) getActivity();
		// Pager pages share the activity intent, so the old id is removed first; otherwise an id
		// from an earlier open would still be there when none is given.
		if (activity.getViewPager() != null) {
			Intent intent = activity.getIntent();
			intent.removeExtra(EXTRA_NOTICE_ID);
			if (noticeId != null)
				intent.putExtra(EXTRA_NOTICE_ID, noticeId);
			activity.getViewPager().setCurrentItem(page);
		} else {
			Intent intent = new Intent(activity, screen);
			if (noticeId != null)
				intent.putExtra(EXTRA_NOTICE_ID, noticeId);
			startActivity(intent);
		}
	}

	/** Turns the alert inactive and unsynced, so the sync drops it on the server too. */
	private void delete(UserNotice notice) {
		notice.setIs_active(false);
		// Marking it unsynced makes the next sync send it with is_active 0.
		notice.setIs_synced(false);
		notice.setDate_updated(new Date());
		getDb().getUserNoticeDao().update(notice);
		// Starts the sync now, so the deletion is sent without waiting for another run.
		WakefulIntentService.sendWakefulWork(getActivity(), new Intent(getActivity(), NoteSyncService.class));
		loadNotices();
	}

	private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.notifs_action, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returns false because the menu inflated in onCreateActionMode is never changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// mode.finish() leads to onDestroyActionMode, which nulls mSelected, so the selection
			// is copied first.
			UserNotice notice = mSelected;
			mode.finish();
			if (notice == null)
				return false;
			if (item.getItemId() == R.id.edit_alert) {
				open(8, NotifsModifyActivity.class, notice.getId());
				return true;
			} else if (item.getItemId() == R.id.delete_alert) {
				delete(notice);
				return true;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mSelected = null;
			BaseActivity activity = (BaseActivity) getActivity();
			// Clears the activity's current mode only if it is still this one, so a mode started
			// later is left alone.
			if (activity != null && activity.getCurrentActionMode() == mode)
				activity.setCurrentActionMode(null);
		}
	};
}
