/*
 * Shows one arrest record fetched as JSON from the mobile API, and keeps the raw body in
 * mDetailData so a recreated fragment can redraw without a network call. onResume calls
 * loadDetail, which either renders the cached body or sends an AQuery request whose reply passes
 * through renderDetails2 into renderDetails; horizontal swipes step through the id list carried in
 * the activity intent and reload. Buttons bound by method name in onActivityCreated start
 * purchases, alerts stored as UserNotice rows, favorites, sharing, an emailed copy sent from a
 * background task, and a two-step opt-out whose progress lives in mOptoutId. mDidLoad holds back
 * the menu items, favorites and alerts until a record has fully rendered.
 */
package com.gardevia.mobile_app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.gardevia.mobile_app.BaseActivity;
import com.gardevia.mobile_app.ImageZoomActivity;
import com.gardevia.mobile_app.MakePurchaseActivity;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.SettingsHelper;
import com.gardevia.mobile_app.WebClientHelper;
import com.gardevia.mobile_app.WebServiceHelper;
import com.gardevia.mobile_app.helpers.ProductHelper;
import com.gardevia.mobile_app.helpers.RecordData;
import com.gardevia.mobile_app.models.Favorite;
import com.gardevia.mobile_app.models.UserNotice;
import com.gardevia.mobile_app.models.UserNoticeDao;
import com.gardevia.mobile_app.services.NoteSyncService;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.RequestParams;

import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DetailFragment extends BaseFragment {
	private static final String LOG_COMPONENT = "DetailFragment";

	public static final String EXTRA_ARREST_ID="arrest_id";
	public static final String BUNDLE_DETAIL_DATA="detail_data";
	public static final String EXTRA_FORCE_REFRESH="force_refresh";
	public static final String ACTION_EMAIL_UPDATE = "com.gardevia.mobile_app.action.ACTION_EMAIL_UPDATE";

	/**
	 * The list of ids the user can swipe through and the position of the shown record; both are
	 * read from the activity intent in loadDetail and written back on each swipe.
	 */
	public static final String EXTRA_ARREST_IDS="arrest_ids";
	public static final String EXTRA_CURRENT_IDX="current_idx";

	/**
	 * Placeholders are filled in order by WebServiceHelper.formatUrl with the entity id, the email
	 * and the phone.
	 */
	public static final String OPTOUT_URL="https://mobile-api.gardevia.com/api-mobile/1/opt-out/?entry_id={0}&email={1}&phone={2}";
	public static final String OPTOUT_VERIFY_URL="https://mobile-api.gardevia.com/api-mobile/1/opt-out/verify/?entry_id={0}&optout_id={1}&email_verification_code={2}&phone_verification_code={3}";
	/**
	 * Placeholders are out of order: openBackgroundCheck passes first name, last name, county and
	 * state, so town takes the county ({2}) and state takes {3}.
	 */
	public static final String BACKGROUND_CHECK_URL="https://clk.jailbase.com/bc.php?fname={0}&lname={1}&state={3}&town={2}";

	/**
	 * The record id is appended straight after the path segment with no separator added here;
	 * SHARE_URL is filled the same way in renderDetails.
	 */
	public static final String VIEW_SOURCE_URL="http://www.gardevia.com/en/event-source/view{0}";
	public static final String REMOVE_RECORD_URL="http://www.gardevia.com/en/opt-out/{0}";
	public static final String SHARE_URL="http://www.gardevia.com/en/arrested{0}";

	private String mArrestId;
	/**
	 * Opt-out progress: null or an empty string means no request is pending, so the remove button
	 * starts a new request; any other value is the id returned by the request step, and the next
	 * tap goes to the verification dialog.
	 */
	private Object mOptoutId="";
	private String mArrestName;
	private String mCounty;
	private String mState;
	private String mMugshotUrl;
	private String mMugshotUrl2;
	private String mMugshotUrlSmall;
	private String mCountyState;
	private String mFirstName;
	private String mLastName;
	private String mSourceId;
	private String mEntityId;
	private String mSource;
	/**
	 * True only after renderDetails has drawn a full record; the menu items, the favorite toggle
	 * and the alert button check it so they do not act on a record that failed or is still
	 * loading.
	 */
	private boolean mDidLoad;
	/**
	 * When true, loadDetail ignores the cached body and refetches; it is set by swipes, by the
	 * intent extra and by a completed purchase, and cleared only after a full render.
	 */
	private boolean mForceRefresh;
	private String mShareUrl;
	private String mShareSubject;
	/**
	 * Raw JSON of the last reply that parsed; saved in onSaveInstanceState and restored in
	 * onCreate.
	 */
	private String mDetailData;
	/**
	 * mArrestIds is null when the intent carried no list, which turns swiping off; currentIdx
	 * indexes into it.
	 */
	private String mArrestIds[];
	private int currentIdx;
	private boolean mIsFavorite;
	/**
	 * mEmailInProgress stops a second email request from starting while one runs; mEmailSendGood
	 * carries the outcome from doInBackground to onPostExecute.
	 */
	private boolean mEmailInProgress;
	private boolean mEmailSendGood;
	private String mUserEmail;

	/**
	 * Stored purchase for the current record, or null; its unlock code goes with the detail and
	 * email requests, and its presence shows the email button.
	 */
	private ProductHelper.LocalPurchase mPurchase;

	/**
	 * Sends the record by email off the UI thread, broadcasting ACTION_EMAIL_UPDATE before and
	 * after so the registered receiver can switch the activity's progress indicator from
	 * mEmailInProgress.
	 */
	class EmailRecordTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Set on the UI thread as the task starts, so a second tap waits.
			mEmailInProgress = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The result flag is set on the background thread and read in onPostExecute; the
			// progress flag is already set in onPreExecute.
			mEmailSendGood = false;
			// Sent after onPreExecute set mEmailInProgress, so the receiver turns the indicator
			// on.
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcast_email_update);

			try {
				mEmailSendGood = emailRecord(mUserEmail, mArrestId);
			} catch (Exception e) {
				Log.e(LOG_COMPONENT, "Email Failed: " + e.toString());
				mEmailSendGood = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The fragment may have been detached while the request ran; without an activity there
			// is nowhere to show the toast or send the broadcast.
			if( getActivity() == null ){
				return;
			}
		
			if( mEmailSendGood ){
				Toast.makeText(getActivity(), "Email Sent", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(), "Email failed, try again in little bit.", Toast.LENGTH_SHORT).show();
			}

			// Cleared before the broadcast so the receiver hides the indicator and emailMe accepts
			// a new request.
			mEmailInProgress = false;
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcast_email_update);
		}
	}

	/**
	 * When a pager makes this page visible while it is already resumed, onResume runs again so the
	 * title, the record and the back button follow the visible page.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if(isVisibleToUser && isResumed()){
			onResume();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.detail_fragment, container, false);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A saved body lets loadDetail redraw a recreated fragment without refetching; a fresh
		// fragment starts with none.
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			mDetailData=savedInstanceState.getString(BUNDLE_DETAIL_DATA);
		}else{
			mDetailData=null;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// AQuery binds each click to a public method by name through reflection, so renaming one
		// of these methods or changing its single View parameter breaks the binding.
		mAq.id(R.id.mugshot).clicked(this, "openImageZoom");
		mAq.id(R.id.mugshot2).clicked(this, "openImageZoom2");
		mAq.id(R.id.btnPurchaseInfo).clicked(this, "openMakePurchase");
		mAq.id(R.id.btnPurchaseMugshot).clicked(this, "openMakePurchase2");
		mAq.id(R.id.btnEmailMe).clicked(this, "emailMe");
		// btnViewSource opens the opt-out flow, not openViewSource.
		mAq.id(R.id.btnViewSource).clicked(this, "openRemoveRecord");
		mAq.id(R.id.btnBackgroundCheck).clicked(this, "openBackgroundCheck");
		mAq.id(R.id.btnShare).clicked(this, "openShareRecord");
		mAq.id(R.id.btnNotify).clicked(this, "openNotify");


		getActivity().setProgressBarIndeterminateVisibility(false);
		
    // The swipe hint arrows show only while this preference is still true; the delayed task below
    // hides them and clears it, so later creations hide them at once.
    boolean firstTime = ( getActivity().getSharedPreferences("firsttime",Context.MODE_PRIVATE).getBoolean("firsttime", true) );

    if( firstTime ){
    	try{
	      mAq.id(R.id.left_indicator).visible();
	      mAq.id(R.id.right_indicator).visible();
    	}catch(Exception e){
    		
    	}
      
      
	    View view=getView();
	    // The flag is written inside the delayed task, so leaving within the 5000 ms keeps it set
	    // and the hints show again next time; the try absorbs failures when the activity is
	    // already gone.
	    view.postDelayed(new Runnable() {
	      @Override
	      public void run() {
	    	  try{
			      getActivity().getSharedPreferences("firsttime",Context.MODE_PRIVATE).edit().putBoolean("firsttime", false).commit();
			      mAq.id(R.id.right_indicator).invisible();
			      mAq.id(R.id.left_indicator).invisible();
	    	  }catch(Exception e){
	    		  
	    	  }
	      }
	    },5000);    	
    }else{
    	try{
	      mAq.id(R.id.right_indicator).invisible();
	      mAq.id(R.id.left_indicator).invisible();
    	}catch(Exception e){
    		
    	}
    }
    

	}

	/**
	 * Asks the database whether an alert with these names and location exists; any exception is
	 * reported as no alert, so a database failure lets the caller go on to create one.
	 */
	private Boolean checkNotif(String first, String last,String location) {

		try {
			if (getDb().isUserNoticeDuplicate(first,last, location)){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * Turns off the first active alert matching the names and location instead of deleting it, and
	 * marks it unsynced so NoteSyncService picks up the change.
	 */
	public void remove(String first, String last,String location,String location_full) {
		List<UserNotice> userSearch = getDb().getUserNoticeDao().queryBuilder().where(UserNoticeDao.Properties.Is_active.eq(true)).where(UserNoticeDao.Properties.Q_first_name.eq(first)).where(UserNoticeDao.Properties.Q_last_name.eq(last)).where(UserNoticeDao.Properties.Q_location.eq(location)).list();
		
		if( userSearch==null || userSearch.size() == 0 ){
			return;
		}

		UserNotice un = userSearch.get(0);

		un.setIs_active(false);
		un.setIs_synced(false);
		un.setDate_updated(un.getDate_added());
		getDb().getUserNoticeDao().update(un);

		getTracker().logAddedNotification();
		
		// Clears the DAO session's cached entities so later loads build fresh objects from the
		// stored rows instead of reusing cached ones.
		getDb().getDaoSession().clear();

		// The wakeful service keeps the device awake while NoteSyncService handles the unsynced
		// alert.
		Intent i= new Intent(getActivity(), NoteSyncService.class);
		WakefulIntentService.sendWakefulWork(getActivity(), i);
	}
	/**
	 * Creates a new active, unsynced alert keyed by a random UUID, then starts the sync service;
	 * it does nothing when an alert for the same names and location already exists.
	 */
	public void save(String first, String last,String location,String location_full) {

		if( checkNotif(first,last,location ) ){
			return;
		}
		
		UserNotice un = new UserNotice();
		String notice_id = UUID.randomUUID().toString();
		un.setId(notice_id);
		un.setQ_last_name(last);
		un.setQ_first_name(first);
		un.setQ_location(location);
		un.setQ_location_full(location_full);
		un.setIs_active(true);
		un.setIs_synced(false);
		un.setMatch_count(  0);
		un.setDate_added(new Date() );
		un.setDate_updated(un.getDate_added());
		getDb().getUserNoticeDao().insert(un);

		getTracker().logAddedNotification();

		Intent i= new Intent(getActivity(), NoteSyncService.class);
		WakefulIntentService.sendWakefulWork(getActivity(), i);
	}

	@Override
	public void onResume() {

		super.onResume();
		mCurrentIdx = 7;

		if( !isOkToInit() ){
			return;
		}

		
		getActivity().setTitle("Arrest Details");

		// Called with true so the record id, list and index come from the activity intent, which
		// swipes keep up to date.
		loadDetail( true );

		// Registered on each resume and unregistered in onPause, so email progress reaches the
		// indicator only while this fragment is resumed.
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.setPriority(1000);
		intentToReceiveFilter.addAction(ACTION_EMAIL_UPDATE);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onEmailUpdate, intentToReceiveFilter);

		if( ((BaseActivity)getActivity()).getBackButton() != null && getUserVisibleHint() ){
			((BaseActivity)getActivity()).getBackButton().setVisibility( View.VISIBLE );
		}
	}

	/**
	 * Slides the view in from one parent width to the right over 100 ms; the other three build the
	 * matching slides, and the swipe handlers use the two entering ones.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		inFromRight.setDuration(100);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		outtoLeft.setDuration(100);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		inFromLeft.setDuration(100);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		outtoRight.setDuration(100);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Resets the screen to its loading state, works out which record to show and whether the
	 * cached body may be used, then either renders it at once or starts the network request.
	 */
	private void loadDetail( Boolean is_initial ){
		mAq.id(R.id.noResults).visible();
		mAq.id(R.id.txtNetworkError).invisible();
		mAq.id(R.id.archivedView).invisible();
		mIsFavorite = false;

		// On a first load the state comes from the intent; on a swipe the caller has already set
		// mArrestId and the index, and a refetch is forced because the cached body belongs to the
		// previous record.
		if( is_initial ){
			mArrestId=getActivity().getIntent().getStringExtra(EXTRA_ARREST_ID);
			// A refresh already asked for, as after a purchase, stays until a record is shown.
			mForceRefresh=mForceRefresh || getActivity().getIntent().getBooleanExtra(EXTRA_FORCE_REFRESH, false);
			// Removed once read so a later resume does not force another refetch.
			getActivity().getIntent().removeExtra(EXTRA_FORCE_REFRESH);
			mArrestIds=getActivity().getIntent().getStringArrayExtra(EXTRA_ARREST_IDS);
			currentIdx=getActivity().getIntent().getIntExtra(EXTRA_CURRENT_IDX, 0);
		}else{
			mForceRefresh=true;
		}

		// The favorite icon follows whether a favorite row keyed by this arrest id exists.
		if( getDb().getFavoriteDao().load(mArrestId) != null ){
			mIsFavorite = true;
		}

		mAq.id(R.id.detailScroll).getView().setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{

				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
				{
					downX = event.getX();
					downY = event.getY();
				}
				case MotionEvent.ACTION_UP:
				{
					upX = event.getX();
					upY = event.getY();

					// On finger-up the horizontal travel must exceed MIN_DISTANCE and outweigh the
					// vertical travel. For example, down at x 100 and up at x 500 gives deltaX
					// -400, so the finger moved right and the previous record loads; the opposite
					// gesture loads the next one.
					float deltaX = downX - upX;
					float deltaY = downY - upY;

					// Swipe in x dir
					if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaY) < Math.abs(deltaX)) 
					{
						// left or right
						if (deltaX < 0)
						{
							DetailFragment.this.onRightToLeftSwipe();
							return true;
						}
						if (deltaX > 0) 
						{
							DetailFragment.this.onLeftToRightSwipe();
							return true;
						}
					} 
					else 
					{
						Log.i("Gardevia", "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
						return false; // We don't consume the event
					}
				}
				}
				return false;
			}

		});


		mDidLoad = false;
		// Looks up a stored purchase for this id; its unlock code is added to the request, and an
		// empty code is sent when there is none.
		mPurchase=getProducts().getRecordPurchase(mArrestId);

		String unlock_code="";

		if( mPurchase!=null ){
			unlock_code=mPurchase.getUnlockCode();
		}

		// The cached body is reused only when no refresh is pending, so after a swipe or a
		// purchase the server is asked again.
		if (mDetailData != null && ! mForceRefresh){
			renderDetails(mDetailData, null );
		}else{
			Log.d(LOG_COMPONENT, "Loading the data");
			String url = WebServiceHelper.formatUrl("https://mobile-api.gardevia.com/api-mobile/1/detail/?id={0}&unlock_code={1}", mArrestId,unlock_code );

			Log.d(LOG_COMPONENT, url);

			mAq.id(R.id.progressBar).visible();
			mAq.id(R.id.detailView).invisible();

			// The reply is delivered to renderDetails2 by name, so that method must stay public
			// with this signature; the long argument is AQuery's cache expiry in milliseconds
			// (240000, four minutes).
			mAq.ajax(url, JSONObject.class, 240000L, this, "renderDetails2");

			getTracker().logViewedDetail(mArrestId);

		}
	}

	private float downX,upX;
	private float downY,upY;
	/**
	 * Minimum horizontal travel, in the pixel units MotionEvent reports, for a touch to count as a
	 * swipe.
	 */
	private static final float MIN_DISTANCE = 350;


	@Override
	public void onPause() {
		// Pairs with the registration in onResume.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onEmailUpdate);

		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// An empty or unparsed body is not saved, so a restored fragment refetches.
		if (mDetailData != null && mDetailData.length() > 0){
			outState.putString(BUNDLE_DETAIL_DATA, mDetailData);
		}
	}

	/**
	 * Moves to the next id in the list, if any: with 5 ids and currentIdx 3 it shows index 4, and
	 * at 4 it does nothing. The new id and index go back into the activity intent so
	 * loadDetail(true) on a later resume shows the same record.
	 */
	private void onLeftToRightSwipe()
	{
		if( mArrestIds == null ){
			return;
		}

		if( ( mArrestIds.length ) > ( currentIdx + 1  ) ){
			currentIdx++;
			mArrestId = mArrestIds[ currentIdx ]; 
			getActivity().getIntent().putExtra(EXTRA_ARREST_ID, mArrestId);
			getActivity().getIntent().putExtra(EXTRA_CURRENT_IDX, currentIdx);

			loadDetail(false);

			getView().startAnimation(inFromRightAnimation());
		}
	}

	private void onRightToLeftSwipe()
	{
		if( mArrestIds == null ){
			return;
		}

		// Moves to the previous id; the length check guards against an index beyond a shorter
		// list.
		if( ( currentIdx  ) > ( 0  ) ){
			currentIdx--;

			if( mArrestIds.length <= currentIdx ){
				return;
			}

			mArrestId = mArrestIds[ currentIdx ]; 

			getActivity().getIntent().putExtra(EXTRA_ARREST_ID, mArrestId);
			getActivity().getIntent().putExtra(EXTRA_CURRENT_IDX, currentIdx);

			loadDetail(false);

			getView().startAnimation(inFromLeftAnimation());
		}

	}

	/**
	 * Turns AQuery's reply into what renderDetails expects: codes of 400 and up or a null body
	 * become a server error, a null status with a null body becomes an unknown error, and a null
	 * status with a body counts as success.
	 */
	public void renderDetails2(String url, JSONObject json, AjaxStatus status) {
		if( ( status != null && ( status.getCode() >= 400 || status.getCode() <= 0  ) ) || json == null ){
			// No answer at all (code 0 or below) is the network's fault, shown as such.
			renderDetails(null, ( status == null ? new Exception("Unknown error!") : status.getCode() <= 0 ? new TimeoutException(status.getError()) : new Exception(status.getError()) ));
		}else{
			String responseBody = json.toString();
			renderDetails(responseBody, null);
		}
	}
	
	
	/**
	 * Draws one reply or error. The status field picks the screen: 0 or -1 show a not-found
	 * message, -2 and -3 show the archived view (-3 also drops the stored purchase), and any other
	 * value fills the detail view. Any exception thrown inside ends rendering quietly and leaves
	 * mDidLoad false.
	 */
	public void renderDetails(String responseBody, Exception ex) {

		JSONObject json = null;
		try {
			// Cleared first and set only once the body parses, so onSaveInstanceState never keeps
			// a body that failed to parse.
			mDetailData=null;

			if (responseBody != null){
				try{
					json = new JSONObject(responseBody);
					mDetailData=responseBody;
				}catch (JSONException e) {
					Timber.e("error converting json: %s", e.toString());
				}
			}

			mAq.id(R.id.progressBar).invisible();

			if (ex != null || json == null ){
				if (ex != null){
					Timber.e("error getting detail service: %s", ex);    
				}

				if( ex instanceof TimeoutException ){
					mAq.id(R.id.txtNetworkError).text("There was a problem with the network. Please check your connection.");
					mAq.id(R.id.txtNetworkError).visible();
				}else{
					mAq.id(R.id.txtNetworkError).text("There was an error talking to our servers. \n\nTry again in a few moments or if you continue to have issues, please let us know.");
					mAq.id(R.id.txtNetworkError).visible();	
				}

			}else{
				WebServiceHelper.ArrestDetail detail = mWebServiceHelper.convertDetail( json );

				if (detail.status == 0 || detail.status == -1 ){
					mAq.id(R.id.txtNetworkError).text("The record could not be found, or has been removed.");
					mAq.id(R.id.txtNetworkError).visible();
				}else{
					mArrestName = detail.name;
					mEntityId = detail.entityId;

					try{
						// countyState is expected as "County, ST"; the county gets spaces encoded
						// as %20 for use in a URL. Without a comma the state is left empty.
						String tmp[] = detail.countyState.split(",");
						mCounty = tmp[0].trim().replace(" ", "%20");
						mState = tmp.length > 1 ? tmp[1].trim() : "";
					}catch(Exception e){

					}

					if (detail.status == -2 || detail.status == -3 ){

						if (detail.status == -3){
							getProducts().removePurchasedRecord(mArrestId);
						}

						mAq.id(R.id.archivedView).visible();
					}else{

						mAq.id(R.id.detailView).visible();

						mAq.id(R.id.txtName).text(detail.name);
						// The source name is wrapped in a font tag and passed through
						// Html.fromHtml so it shows in a second colour after the formatted book
						// date.
						mAq.id(R.id.txtBookDate).text(Html.fromHtml("Book Date: " + mLocalDateFormat.format(detail.bookDate) + " - <font color=\"#2D89E3\">" + detail.source + "</font>"));

						// Stops before image loading, which needs the activity's resources.
						if( getActivity() == null ){
							Timber.e("activity is null, exiting");
							return;
						}
						
						try{
							mAq.id(R.id.mugshot_loading).getView().setVisibility(View.VISIBLE);
						}catch(Exception e){

						}
						
						// A fresh identity matrix resets any transform left from the previous
						// record before Ion loads the new image at 200 dp wide, for example 400 px
						// at density 2.0.
						mAq.id(R.id.mugshot).getImageView().setImageMatrix(new Matrix());
						Ion.with(mAq.id(R.id.mugshot).getImageView())
						.resizeWidth((int)(200 * getResources().getDisplayMetrics().density)).error(R.drawable.newtwork_error_detail).load(detail.mugshot)
						.setCallback(new FutureCallback<ImageView>() {
							@Override
							public void onCompleted(Exception e, ImageView result) {
								// Runs on success and on failure, so the spinner goes away either
								// way; on failure Ion shows the error drawable.
								try{
									mAq.id(R.id.mugshot_loading).getView().setVisibility(View.GONE);
								}catch(Exception e2){
									
								}
							}
						});
		
						// The second mugshot holder is shown only when a second URL is present.
						mAq.id(R.id.mugshot2_holder).gone();
						if( detail.mugshot2.length() > 0 ){
							mAq.id(R.id.mugshot2_holder).visible();
							
							try{
								mAq.id(R.id.mugshot_loading2).getView().setVisibility(View.VISIBLE);
							}catch(Exception e){

							}
	
							mAq.id(R.id.mugshot2).getImageView().setImageMatrix(new Matrix());
	
								if( getActivity() != null){
		
									Ion.with(mAq.id(R.id.mugshot2).getImageView())
									.resizeWidth((int)(200 * getResources().getDisplayMetrics().density)).error(R.drawable.newtwork_error_detail).load(detail.mugshot2)
									.setCallback(new FutureCallback<ImageView>() {
										@Override
										public void onCompleted(Exception e, ImageView result) {
											try{
												mAq.id(R.id.mugshot_loading2).getView().setVisibility(View.GONE);
											}catch(Exception e2){
												
											}
										}
									});										
								}
						}
						
						mMugshotUrl=detail.mugshot;
						mMugshotUrl2=detail.mugshot2;
						mMugshotUrlSmall=detail.mugshotSmall;
						mCountyState=detail.countyState;
						mFirstName = detail.firstName;
						mLastName = detail.lastName;
						mSourceId = detail.sourceId;
						mSource = detail.source;
						// The alert uses the source id as its location, so the button label
						// reflects an existing alert for this name at this source.
						Boolean hasAlert=checkNotif(mFirstName,mLastName,mSourceId); 
						
						String alertButtonText = "CREATE ALERT";
						
						if ( hasAlert ){
							alertButtonText = "REMOVE ALERT";
						}
						mAq.id(R.id.btnNotify).text(alertButtonText);
						if( mAq.id(R.id.mugshot).getView() == null  ){
							Timber.e("view is null, exiting");
							return;
						}

						
						// Zoom is enabled only for mugshot URLs containing /arrested in any letter
						// case; others stay unclickable.
						if ( detail.mugshot.toLowerCase().contains("/arrested")  ){
							mAq.id(R.id.mugshot).getView().setClickable(true);
						}else{
							mAq.id(R.id.mugshot).getView().setClickable(false);
						}

						// Share text and subject are set only here, so openShareRecord does
						// nothing until a record has rendered.
						mShareUrl =  MessageFormat.format(SHARE_URL, detail.id );
						mShareSubject = "Arrest Details for " + detail.name;

						//replace attribute table contents
						TableLayout attribTable = (TableLayout)mAq.id(R.id.attribTable).getView();

						// Each optional attribute row shows only when its text is non-empty and is
						// otherwise removed with gone, so a row left visible by a previous record
						// is hidden after a swipe.
						if( detail.gender.length() > 0 ){
							mAq.id(R.id.genderRow).visible();
							mAq.id(R.id.txtGender).text( detail.gender );
						}else{
							mAq.id(R.id.genderRow).gone();
						}

						if( detail.race.length() > 0  ){
							mAq.id(R.id.raceRow).visible();
							mAq.id(R.id.txtRace).text( detail.race );
						}else{
							mAq.id(R.id.raceRow).gone();
						}

						if( detail.age.length() > 0  ){
							mAq.id(R.id.txtAge).text( detail.age + " (on date of arrest)");
							mAq.id(R.id.ageRow).visible();
						}else{
							mAq.id(R.id.ageRow).gone();
						}

						if( detail.height.length() > 0 ){
							mAq.id(R.id.txtHeight).text( detail.height );
							mAq.id(R.id.heightRow).visible();
						}else{
							mAq.id(R.id.heightRow).gone();
						}

						if( detail.weight.length() > 0 ){
							mAq.id(R.id.txtWeight).text( detail.weight );
							mAq.id(R.id.weightRow).visible();
						}else{
							mAq.id(R.id.weightRow).gone();
						}

						if( detail.eye.length() > 0 ){
							mAq.id(R.id.txtEye).text( detail.eye );
							mAq.id(R.id.eyeRow).visible();
						}else{
							mAq.id(R.id.eyeRow).gone();
						}

						if( detail.hair.length() > 0 ){
							mAq.id(R.id.txtHair).text( detail.hair );
							mAq.id(R.id.hairRow).visible();
						}else{
							mAq.id(R.id.hairRow).gone();
						}
						
						if( detail.facility.length() > 0 ){
							mAq.id(R.id.txtFacility).text( detail.facility );
							mAq.id(R.id.facilityRow).visible();
						}else{
							mAq.id(R.id.facilityRow).gone();
						}

						if( detail.notes.length() > 0 ){
							mAq.id(R.id.txtNotes).text( detail.notes );
							mAq.id(R.id.notesRow).visible();
						}else{
							mAq.id(R.id.notesRow).gone();
						}


						// Charges are joined one per line, so charges A and B become A, a newline,
						// then B.
						if( detail.charges.size() > 0  ){
							String chargesText = "";
							for(String s : detail.charges) {
								if( chargesText.length() == 0 ){
									chargesText += s;
								}else{
									chargesText += "\n" + s;
								}
							}

							if( mAq.id(R.id.txtCharges).getView( ) != null ){
								((TextView) mAq.id(R.id.txtCharges).getView( )).setText( chargesText );
							}
							
							mAq.id(R.id.chargesRow).visible();
						}else{
							mAq.id(R.id.chargesRow).gone();
						}

						// Emailing is offered only for a purchased record.
						if( mPurchase!= null ){
							mAq.id(R.id.btnEmailMe).visible();
						}

						try{
							if( mPurchase == null && detail.hasMugshot ){
								getActivity().findViewById(R.id.btnPurchaseMugshot).setVisibility(View.GONE);
							}else{
								getActivity().findViewById(R.id.btnPurchaseMugshot).setVisibility(View.GONE);
							}
						}catch(Throwable e){
							
						}

						// Marks the record as fully shown and drops any pending refresh;
						// rebuilding the menu makes onCreateOptionsMenu add the share and favorite
						// items now that mDidLoad is true.
						mDidLoad = true;
						mForceRefresh = false;
						getActivity().invalidateOptionsMenu();
					}
				}
			}
		}catch(Throwable e){
			
		}
	}

	/**
	 * Opens the full-screen viewer with the first mugshot URL; nothing happens when it is empty.
	 */
	public void openImageZoom(View view) {
		if (mMugshotUrl.length() > 0) {
			Intent intent = new Intent(getActivity(), ImageZoomActivity.class);
			intent.putExtra("mugshot", mMugshotUrl);
			startActivity(intent);
		}
	}

	public void openImageZoom2(View view) {
		if (mMugshotUrl2.length() > 0) {
			Intent intent = new Intent(getActivity(), ImageZoomActivity.class);
			intent.putExtra("mugshot", mMugshotUrl2);
			startActivity(intent);
		}
	}

	private static final int MENU_ITEM_NOTIFICATION = 3000;
	private static final int MENU_ITEM_SHARE= 3010;
	private static final int MENU_ITEM_FAVORITE= 3020;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The items are removed before being added so repeated rebuilds, one per load and per
		// favorite toggle, leave no duplicates; the favorite icon is chosen from mIsFavorite.
		if( mDidLoad ){
			menu.removeItem(MENU_ITEM_FAVORITE);
			menu.removeItem(MENU_ITEM_SHARE);

			menu.add(0, MENU_ITEM_SHARE, 0, "")
			.setIcon(android.R.drawable.ic_menu_share)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			if( mIsFavorite ){
				menu.add(0, MENU_ITEM_FAVORITE, 1, "")
				.setIcon(R.drawable.ic_favorite_on)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}else{
				menu.add(0, MENU_ITEM_FAVORITE, 1, "")
				.setIcon(R.drawable.ic_favorite)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

		}

		super.onCreateOptionsMenu(menu, inflater);

		ActionBar bar = ((BaseActivity) getActivity()).getSupportActionBar();

		if (bar != null) {
			bar.setHomeButtonEnabled(false);
			bar.setDisplayHomeAsUpEnabled(false);
			bar.setDisplayShowHomeEnabled(false);


		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case MENU_ITEM_SHARE:
				openShareRecord(null);
				break;
			
			case MENU_ITEM_FAVORITE:

				if( !mDidLoad ){
					Toast.makeText(getActivity(), "Record not loaded yet.", Toast.LENGTH_SHORT).show();
					return true;
				}

				if( mArrestId != null ){


					if( !mIsFavorite ){
						// Adding is refused once 100 favorites exist: with 99 stored, 99 + 1 = 100
						// is allowed; with 100 stored, 101 exceeds the limit.
						if( ( getDb().getFavoriteDao().count() + 1 ) > 100 ){
							Toast.makeText(getActivity(), "Too many favorites! (limit: 100)", Toast.LENGTH_SHORT).show();
						}else{
							Favorite fav = new Favorite();

							fav.setId(mArrestId);
							// Name and book date are copied from the views, so the stored book
							// date is the whole rendered line including the source name.
							fav.setName( mAq.id(R.id.txtName).getText().toString() );
							fav.setBook_date( mAq.id(R.id.txtBookDate).getText().toString() );
							fav.setMugshot( mMugshotUrlSmall );
							fav.setCounty_state( mCountyState );
							fav.setDate_added( new Date());
							
							// insertOrReplace keys on the arrest id, so saving an existing
							// favorite again overwrites it instead of failing.
							getDb().getFavoriteDao().insertOrReplace(fav);

							mIsFavorite = true;
							Toast.makeText(getActivity(), "Added to favorites.", Toast.LENGTH_SHORT).show();
						}

					}else{
						getDb().getFavoriteDao().deleteByKey(mArrestId);
						mIsFavorite = false;
						Toast.makeText(getActivity(), "Removed from favorites.", Toast.LENGTH_SHORT).show();
					}

					// Rebuilding the menu swaps the favorite icon to match the new state.
					getActivity().invalidateOptionsMenu();

				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	public void openShareRecord(View view) {
		if (mShareUrl != null && mShareSubject != null) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, mShareUrl);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, mShareSubject);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Send via:"));
		}
	}

	/**
	 * Copies mEmailInProgress into the activity's indeterminate progress indicator each time the
	 * task broadcasts.
	 */
	private BroadcastReceiver onEmailUpdate= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(LOG_COMPONENT, "Email Update Received");
			getActivity().setProgressBarIndeterminateVisibility(mEmailInProgress);
		}
	};

	/**
	 * One shared Intent serves every broadcast; it carries only the action.
	 */
	private static Intent broadcast_email_update = new Intent(ACTION_EMAIL_UPDATE);


	/**
	 * Toggles an alert for the shown name and source. An existing one is turned off; otherwise,
	 * once the stored alert count reaches the allowed limit, the notifications purchase screen
	 * opens, and below it a new alert is saved and the activity's pager moves to index 2.
	 */
	public void openNotify(View view) {
		
		if( !mDidLoad ){			
			return;
		}

		if( checkNotif(mFirstName,mLastName,mSourceId) ){
			remove(mFirstName,mLastName,mSourceId,mSource);			
			mAq.id(R.id.btnNotify).text("CREATE ALERT");				
			return;
		}
		
		
		if( !getProducts().isUnderNotificationLimit( getDb().getUserNoticeCount()) ){		
			Intent intent = new Intent(getActivity(), MakePurchaseActivity.class);
			intent.putExtra("category_id", ProductHelper.Category.NOTIFICATIONS.toString());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, 0);
		}else{
			if( mDidLoad ){
				save(mFirstName,mLastName,mSourceId,mSource);			
				
				((BaseActivity)getActivity()).getViewPager().setCurrentItem(2);

				return;
			}

		}
	}

	/**
	 * Opens the purchase screen for this record's details, passing its id and name as RecordData;
	 * a completed purchase comes back through onActivityResult.
	 */
	public void openMakePurchase(View view) {
		RecordData data = new RecordData(mArrestId,mArrestName);
		Intent intent = new Intent(getActivity(), MakePurchaseActivity.class);
		intent.putExtra("category_id", ProductHelper.Category.RECORDS.toString());
		intent.putExtra("data", data.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 0);
	}

	/**
	 * Same as openMakePurchase but for the pictures category.
	 */
	public void openMakePurchase2(View view) {
		RecordData data = new RecordData(mArrestId,mArrestName);
		Intent intent = new Intent(getActivity(), MakePurchaseActivity.class);
		intent.putExtra("category_id", ProductHelper.Category.PICTURES.toString());
		intent.putExtra("data", data.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 0);
	}

	public void openViewSource(View view) {
		goToUrl( MessageFormat.format(VIEW_SOURCE_URL, mArrestId ) ); 
	}

	/**
	 * First step of the opt-out: if a request is already waiting for verification, the code dialog
	 * opens instead. After the dialog closes with both values given, the request is sent and its
	 * reply goes to loadCallBack.
	 */
	public void openRemoveRecord(View view) {

		if( mOptoutId != null && !mOptoutId.equals("") ){
			openOptoutVerify();
			return;
		}

		final OptoutFragment dialog = new OptoutFragment();
		FragmentManager fm = getActivity().getSupportFragmentManager();

		dialog.addDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface di) {

				if( getActivity() == null ){
					return;
				}
				
				String email = dialog.getEmail();
				String phone = dialog.getPhone();

				if ( email != null && phone != null ) {

					// Recreates the AQuery helper from the activity if the fragment's own is gone,
					// since the request below needs it.
					if( mAq == null ){
						mAq = new AQuery(getActivity());
					}

					requestOptout( email, phone );

				}
			}
		});
		
		try{
			dialog.show(fm, "picker_fragment1");
		}catch(Exception e){
			
		}
		
	}

	/**
	 * Second step of the opt-out: the dialog's two values are sent as verification codes with the
	 * stored opt-out id.
	 */
	public void openOptoutVerify() {

		final OptoutVerifyFragment dialog = new OptoutVerifyFragment();
		FragmentManager fm = getActivity().getSupportFragmentManager();

		dialog.addDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface di) {

				if( getActivity() == null ){
					return;
				}
				
				String email = dialog.getEmail();
				String phone = dialog.getPhone();

				if ( email != null && phone != null ) {

					if( mAq == null ){
						mAq = new AQuery(getActivity());
					}

					verifyOptout( email, phone );
				}
			}
		});

		try{
			dialog.show(fm, "picker_fragment1");
		}catch(Exception e){
			
		}
	}

	/**
	 * Both opt-out requests name loadCallBack as their handler and pass 2400000 ms as the cache
	 * expiry.
	 */
	private void requestOptout( String email, String phone ) {
		String url = WebServiceHelper.formatUrl(OPTOUT_URL, mEntityId, email, phone);
		mAq.ajax(url, JSONObject.class, 2400000L, this, "loadCallBack");	
	}

	/**
	 * Handles both opt-out replies, telling them apart by the word verify in the request URL. A
	 * request reply with status 0 stores the returned optout id and opens the verification dialog;
	 * any other status clears it and shows the server message. A verify reply with status 0 clears
	 * the id as finished; otherwise the message is shown, and the id is cleared once attempts_made
	 * reaches 2, so the next tap starts over with a new request.
	 */
	public void loadCallBack(String url, JSONObject json, AjaxStatus status)
	{
		if( getActivity() == null ){
			return;
		}
		
		if( ( status != null && ( status.getCode() >= 400 || status.getCode() <= 0  ) ) || json == null ){

			Toast toast = Toast.makeText( getActivity(), "Connection error! Please try again.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER,0,0);
			toast.show();
		}
		else
		{
			int status_code = json.optInt("status",-1 );

			if ( url != null && url.contains("verify") ){

				if( status_code == 0 ) {
					mOptoutId = null;
				}else{
					JSONObject optpout = json.optJSONObject("optpout");

					// A missing optpout object counts as zero attempts.
					int attempts_made = (optpout != null)? optpout.optInt("attempts_made",0) : 0;

					if( attempts_made >= 2 ){
						mOptoutId = null;
					}

					String msg = json.optString("msg");

					if ( msg != null ){
						Toast toast = Toast.makeText( getActivity(), msg, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}

			}else{

				if ( url != null ){
					if( status_code == 0 ) {
						mOptoutId = json.optString("optout_id");
						openOptoutVerify();
					}else{
						mOptoutId = null;
						String msg = json.optString("msg");

						if ( msg != null ){
							Toast toast = Toast.makeText( getActivity(), msg, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}	
				}
			}
		}
	}


	public void verifyOptout( String email, String phone ) {
		// Fills the verification URL with the entity id, the stored opt-out id, then the dialog's
		// two values as the email and phone verification codes; MessageFormat is used here
		// directly, unlike formatUrl in the request step.
		String url = MessageFormat.format(OPTOUT_VERIFY_URL, mEntityId, mOptoutId,  email, phone);
		mAq.ajax(url, JSONObject.class, 2400000L, this, "loadCallBack");
	}

	public void openBackgroundCheck(View view) {
		// The county arrives with spaces already encoded as %20, for example Cook%20County for
		// town, while first and last name are passed as they are.
		goToUrl( MessageFormat.format( BACKGROUND_CHECK_URL, mFirstName, mLastName, mCounty, mState ) ); 
	}

	private void goToUrl ( String url ) {
		Uri uriUrl = Uri.parse( url );
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity( launchBrowser );
	}

	/**
	 * Ignores taps while a send is running; with no stored email it asks for one first, otherwise
	 * it starts the task at once.
	 */
	public void emailMe(View view){
		
		if (mEmailInProgress){
			return;
		}

		mUserEmail = getSettings().getEmail();

		Log.d(LOG_COMPONENT, "email: " + mUserEmail);

		if (mUserEmail.length() == 0){
			openEnterEmail();
		}else{
			new EmailRecordTask().execute();
		}
	}

	/**
	 * Builds the email prompt: a valid address is saved in settings for later sends and the task
	 * starts at once, while an invalid one is rejected with a toast and nothing is sent.
	 */
	private void openEnterEmail() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final AlertDialog emailDialog = builder.create();
		emailDialog.setTitle("Email");
		emailDialog.setMessage("Enter an email address, you can change it later in the Settings menu.");

		View dialogView = this.getActivity().getLayoutInflater().inflate(R.layout.enter_email, null);
		emailDialog.setView(dialogView);
		final EditText txtEmail = (EditText) dialogView.findViewById(R.id.txtEmail);


		emailDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
			@Override             		 
			public void onClick(DialogInterface dialog, int which) {
				String email = txtEmail.getText().toString();

				if (SettingsHelper.isEmailValid(email)){
					mUserEmail = email;
					getSettings().setEmail(email);				
					new EmailRecordTask().execute();

				}else{
					mUserEmail = "";
					Toast.makeText(getActivity(), "Email Invalid", Toast.LENGTH_SHORT).show();
				}



			}
		});

		emailDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Cancel
			}
		});
		emailDialog.show();
	}

	/**
	 * Runs on the task's background thread and posts the install id, arrest id, unlock code (empty
	 * without a purchase) and a hash built from the install id. It returns true only for HTTP 200
	 * with a JSON status of 1; bad JSON or a missing status or msg field yields false, and
	 * exceptions from the post itself reach the task's catch.
	 */
	private boolean emailRecord( String email, String arrest_id ) {

		String installId = getSettings().getInstallId();
		String hash= WebServiceHelper.buildHash(new String[]{installId, "YOUR_WEB_SERVICE_KEY"});
		String unlockCode =  (mPurchase!=null)?mPurchase.getUnlockCode():"";
		WebClientHelper clientHelper = new WebClientHelper();
		clientHelper.setTimeout(60000);

		RequestParams params = new RequestParams();
		params.put("email", email); 
		params.put("arrest_id", arrest_id); 
		params.put("install_id", installId); 
		params.put("unlock_code", unlockCode);
		params.put("hash", hash);

		Log.d(LOG_COMPONENT, "server url: https://mobile-api.gardevia.com/api-mobile/1/email-record/");
		Log.d(LOG_COMPONENT, "email: " + email);
		Log.d(LOG_COMPONENT, "arrestId: " + arrest_id);

		String serverResponse = clientHelper.post("https://mobile-api.gardevia.com/api-mobile/1/email-record/", params);

		boolean emailSendGood = false;

		if (clientHelper.getResponseCode() == HttpURLConnection.HTTP_OK) {
			try{
				JSONObject json = new JSONObject(serverResponse);
				int status = json.getInt("status");
				String msg = json.getString("msg");

				Log.d(LOG_COMPONENT, "status:" + status + " msg:" + msg);

				if ( status == 1){
					emailSendGood = true;
				}
			}catch(JSONException e){
				Log.e(LOG_COMPONENT, "error json decoding purchase results:\n" + e.toString());
			}
		}else{
			Log.e(LOG_COMPONENT, "Error trying to email:\n" + serverResponse);
		}


		return emailSendGood;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This runs before onResume when the purchase screen returns, so the next loadDetail
		// refetches with the new unlock code; scrolling to the top shows the refreshed record from
		// its start.
		if (resultCode == 10){  //HARD-NUMBER: 10 = purchase completed
			mAq.id(R.id.progressBar).visible();
			mForceRefresh = true;
			mAq.id(R.id.detailScroll).getView().scrollTo(0, 0);
			Toast.makeText(getActivity(), "Purchase Complete", Toast.LENGTH_SHORT).show();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
