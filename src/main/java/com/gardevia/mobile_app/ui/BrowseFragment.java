/*
 * Shows a paged grid of recent arrest mugshots for one chosen source, fetched as JSON pages from a
 * web service and filtered by source, booking date, gender and race. The committed filter fields
 * drive load, which builds the request URL for a page and then either replays the cached
 * first-page JSON or issues an AQuery request whose reply arrives in loadCallBack. That callback
 * parses the records, fills or extends the grid and installs a scroll listener that asks for the
 * next page. Dialogs edit a set of temporary filter fields and copy them into the committed ones
 * before reloading from page 1. Filters and scroll position survive in the instance state bundle,
 * and the last county that loaded successfully is stored in settings as the starting point when
 * there is no bundle.
 */
package com.gardevia.mobile_app.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.gardevia.mobile_app.BaseActivity;
import com.gardevia.mobile_app.DbHelper;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.WebServiceHelper;
import com.gardevia.mobile_app.helpers.LastCountyData;
import com.gardevia.mobile_app.models.Source;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.paging.gridview.PagingBaseAdapter;
import com.paging.gridview.PagingGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class BrowseFragment extends BaseFragment {

    private static final String LOG_COMPONENT = "BrowseFragment";
    private static final String SPINNER_ALL = "All";
    private static final String BUNDLE_FILTER_SOURCE = "source";
    private static final String BUNDLE_FILTER_COUNTY = "county";
    private static final String BUNDLE_FILTER_STATE = "state";
    private static final String BUNDLE_FILTER_DATE = "date";
    private static final String BUNDLE_FILTER_RACE = "race";
    private static final String BUNDLE_FILTER_GENDER = "gender";
    private static final String BUNDLE_GRID_POSITION = "grid_position";
    private static final String MISSING_STATE = "Where is my state!?";
    private static final String MISSING_COUNTY = "Where is my county!?";
    private static final int MENU_ITEM_SOURCE = 4000;
    private static final int MENU_ITEM_DATE = 4010;
    private static final int MENU_ITEM_GENDER = 4020;
    private static final int MENU_ITEM_RACE = 4030;

    /**
     * One-based number of the results page last requested; load(boolean) resets it to 1 and the
     * scroll listener pre-increments it before asking for the next page, so loadCallBack and
     * convertResults read it to tell a first page from a later one.
     */
    private int page = 1;
    private PagingGridView mResultsGrid;
    private TextView mTitleView;
    private TextView mNoResultsView;
    private LinearLayout mLoadingView;
    /**
     * Working copies of the filters that the dialogs edit; they reach the committed mFilter fields
     * only when a dialog applies them, so cancelling or closing a dialog leaves the shown results
     * unchanged.
     */
    private Calendar mTempFilterDate;
    private String mTempFilterGender;
    private String mTempFilterRace;
    private String mLastSpinnerState;
    /**
     * URL of the most recent request, page number included; loadCallBack drops any reply whose URL
     * differs, so a slow answer for an older filter or page cannot overwrite the grid.
     */
    private String mCurrentUrl;
    /**
     * JSON text of the last non-empty first page, replayed by load(true) so a resume redraws
     * without a network call.
     */
    private String mServerResponse;
    private TextView mNetworkErrorView;
    private TextView mSourceNotes;
    private String mTempFilterSource;
    private String mTempFilterCounty;
    private String mTempFilterState;

    // Saved Preferences
    private String mFilterSource;
    private String mFilterCounty;
    private String mFilterState;
    /**
     * Null means no booking-date filter, which sends an empty event_date to the service and makes
     * the date dialogs show yesterday as their starting value.
     */
    private Calendar mFilterDate;
    private String mFilterGender;
    private String mFilterRace;
    /**
     * First visible grid position, restored by setSelection after a first page is drawn and reset
     * to 0 whenever a fresh request is made.
     */
    private int mGridPosition;
    /**
     * Arming flag for scroll paging: it is set once at least 20 items remain below the first
     * visible one and cleared when the next page is requested, so each approach to the end
     * triggers only one request.
     */
    private boolean firstTime = false;


    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.browse_fragment, container, false);
    }

    /**
     * Wires views and restores filters after the activity exists; any exception during this setup
     * finishes the whole activity rather than leaving a fragment with null view fields.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // AQuery calls the named public method by reflection, so onItemClick must keep its
            // name and parameter list; the same holds for showWhyOldRecords below.
            mAq.id(R.id.grid).itemClicked(this,
                    "onItemClick");

            // Find views
            mResultsGrid = (PagingGridView) mAq.id(R.id.grid).getView();
            mTitleView = (TextView) mAq.id(R.id.source_title).getView();
            mNoResultsView = (TextView) getActivity().findViewById(R.id.noResultsText);
            mLoadingView = (LinearLayout) mAq.id(R.id.progressBar).getView();
            mNetworkErrorView = (TextView) mAq.id(R.id.networkError).getView();
            mSourceNotes = (TextView) mAq.id(R.id.source_notes).getView();
            mAq.id(R.id.source_notes).clicked(this, "showWhyOldRecords");

            mTitleView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    changeSourceDialog(null, null);
                }
            });

            // Must run before the first onResume, because load reads mFilterState and
            // mFilterCounty to build the title and would otherwise fail on nulls.
            setFilters(savedInstanceState);
        } catch (Exception e) {
            getActivity().finish();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Refresh data if this fragment becomes visible while already resumed
        if (isVisibleToUser && isResumed()) {
            // Calling onResume directly reloads through load(true), so becoming visible redraws
            // from the cached first page when one exists instead of fetching again.
            onResume();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resets the index kept on the base class to its first position each time this fragment
        // resumes.
        mCurrentIdx = 1;

        // When the base class reports that initialisation is not yet allowed, nothing is loaded
        // and the grid keeps whatever it showed.
        if (!isOkToInit())
            return;

		getActivity().setTitle("");

        // Passing true lets the cached first-page JSON be replayed; it is null on the first run,
        // so that path falls through to a network request.
        load(true);
    }

    @Override
    public void onPause() {
        // Cancelling pending AQuery requests keeps their callbacks from touching views after the
        // fragment is paused.
        if (mAq != null)
            mAq.ajaxCancel();
        super.onPause();
    }

    /**
     * Restores the committed filters from a saved bundle, falling back to built-in defaults for
     * keys the bundle lacks, or starts from the last county stored in settings when there is no
     * bundle; gender, race and date then start unfiltered.
     */
    private void setFilters(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mFilterSource = bundleGetString(savedInstanceState, BUNDLE_FILTER_SOURCE, "az-mcso");
            mFilterCounty = bundleGetString(savedInstanceState, BUNDLE_FILTER_COUNTY, "Maricopa County Sheriff's Office");
            mFilterState = bundleGetString(savedInstanceState, BUNDLE_FILTER_STATE, "Arizona");
            // A stored value of 0 stands for no date filter, matching what onSaveInstanceState
            // writes when mFilterDate is null.
            long timeInMillis = savedInstanceState.getLong(BUNDLE_FILTER_DATE, 0);
            if (timeInMillis > 0) {
                mFilterDate = Calendar.getInstance();
                mFilterDate.setTimeInMillis(timeInMillis);
            } else
                mFilterDate = null;
            mFilterGender = bundleGetString(savedInstanceState, BUNDLE_FILTER_GENDER, "");
            mFilterRace = bundleGetString(savedInstanceState, BUNDLE_FILTER_RACE, "");
            mGridPosition = savedInstanceState.getInt(BUNDLE_GRID_POSITION, 0);
        } else {
            LastCountyData lastCountyData = getSettings().getLastCounty();
            mFilterSource = lastCountyData.getSource();
            mFilterCounty = lastCountyData.getCounty();
            mFilterState = lastCountyData.getState();
            mFilterDate = null;
            mFilterGender = "";
            mFilterRace = "";
            mGridPosition = 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(BUNDLE_FILTER_SOURCE, mFilterSource);
        outState.putString(BUNDLE_FILTER_COUNTY, mFilterCounty);
        outState.putString(BUNDLE_FILTER_STATE, mFilterState);
        if (mFilterDate != null)
            outState.putLong(BUNDLE_FILTER_DATE, mFilterDate.getTimeInMillis());
        else
            outState.putLong(BUNDLE_FILTER_DATE, 0);
        outState.putString(BUNDLE_FILTER_GENDER, mFilterGender);
        outState.putString(BUNDLE_FILTER_RACE, mFilterRace);
        // Reads the live scroll position only when the grid exists, so a save before any load
        // keeps the restored value.
        if (mResultsGrid != null)
            mGridPosition = mResultsGrid.getFirstVisiblePosition();
        outState.putInt(BUNDLE_GRID_POSITION, mGridPosition);
    }

    /**
     * Every filter change and every resume enters here, so each of them starts again from page 1
     * and drops the paging progress.
     */
    private void load(boolean useExistingResults) {
        page = 1;
        load(useExistingResults, 1);
    }

    /**
     * Prepares the views for a page, builds its URL from the committed filters and either replays
     * the cached first page or starts a request; any Throwable is swallowed, so a failure here
     * leaves the loading indicator shown.
     */
    private void load(boolean useExistingResults, int pageToLoad) {
        try {
            if (getActivity() == null)
                return;

            // Forces a refresh of the menu
            getActivity().invalidateOptionsMenu();

            // Find views
            mResultsGrid = (PagingGridView) mAq.id(R.id.grid).getView();
            mTitleView = (TextView) mAq.id(R.id.source_title).getView();
            mNoResultsView = (TextView) getActivity().findViewById(R.id.noResultsText);
            mLoadingView = (LinearLayout) mAq.id(R.id.progressBar).getView();
            mNetworkErrorView = (TextView) mAq.id(R.id.networkError).getView();
            mSourceNotes = (TextView) mAq.id(R.id.source_notes).getView();

            // The title reads as county plus state abbreviation; valueOfState must recognise
            // mFilterState, or the exception ends this load through the catch below.
            mTitleView.setText(mFilterCounty + ", " + DbHelper.State.valueOfState(mFilterState).getAbbreviation());

            // A later page is added to the grid below page 1's note, so both stay on screen.
            if (pageToLoad == 1) {
                mResultsGrid.setVisibility(View.GONE);
                mSourceNotes.setVisibility(View.GONE);
            }
            mLoadingView.setVisibility(View.VISIBLE);
            mNoResultsView.setVisibility(View.GONE);
            mNetworkErrorView.setVisibility(View.GONE);

            String date = "";
            if (mFilterDate != null) {
                // The service takes the date as yyyy-MM-dd; a missing date is sent as an empty
                // value, as are empty gender and race.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                date = sdf.format(mFilterDate.getTime());
            }

            mCurrentUrl = WebServiceHelper.formatUrl("https://api.mugshots.example/api-mobile/1/recent/?source_id={0}&event_date={1}&gender={2}&race={3}&page={4}",
                    mFilterSource, date,
                    mFilterGender, mFilterRace, "" + pageToLoad);

            Log.d(LOG_COMPONENT, mCurrentUrl);

            // The replay passes a null status, which loadCallBack treats as success, so only a
            // JSON parse failure can turn it into an error.
            if (useExistingResults && mServerResponse != null) {
                JSONObject result = null;
                try {
                    result = new JSONObject(mServerResponse);
                } catch (JSONException e) {
                    throw new RuntimeException("error converting saved results");
                }
                loadCallBack(mCurrentUrl, result, null);
            } else {
                // A fresh request must not jump to an old scroll position, so the restored
                // position is dropped here.
                mGridPosition = 0;
                // AQuery serves a cached reply for the same URL younger than 2,400,000 ms, which
                // is 40 minutes, and then calls loadCallBack by name on this fragment.
                mAq.ajax(mCurrentUrl, JSONObject.class, 2400000L,
                        this, "loadCallBack");
                getTracker().logViewedRecent(mFilterSource);
            }
        } catch (Throwable e) {
            // SKIP
        }
    }

    /**
     * Receives a page reply, from AQuery or from the cache replay, and shows an error, an empty
     * notice or the results; the first page installs a new adapter and scroll listener, while
     * later pages are handed to the grid to append.
     */
    public void loadCallBack(String url, JSONObject json, AjaxStatus status) {
        if (getActivity() == null)
            return;

        // Stale replies are ignored; for example, after paging to 3, a page 2 reply carries page=2
        // in its URL and no longer matches.
        if (!url.equals(mCurrentUrl))
            return;

        // Page 1's answer is cleared before parsing so a failed or empty response is never
        // replayed from cache on the next resume; a later page leaves it.
        if (page == 1)
            mServerResponse = null;
        mLoadingView.setVisibility(View.GONE);

        // Stays null when the JSON is null or lacks a records array, which the check below reports
        // as a connection issue.
        ArrayList<RecentArrest> allResults = null;
        try {
            allResults = convertResults(json);
        } catch (JSONException e) {
            // Do nothing
        }
        // A status code of 400 or above, or one of zero or less, counts as a failure even when a
        // body was parsed; a null status counts as success.
        if (status != null && (status.getCode() >= 400 || status.getCode() <= 0)
                || allResults == null) {
            mNetworkErrorView.setText("Connection Issue - Please try again.");
            mNetworkErrorView.setVisibility(View.VISIBLE);
            return;
        }

        // Only a reply that parsed and passed the status check updates the remembered county, so a
        // new session reopens the last source that actually answered.
        getSettings().setLastCounty(
                new LastCountyData(mFilterCounty, mFilterSource, mFilterState));

        // An empty later page is the end of the records: the grid keeps what it shows.
        if (allResults.size() == 0) {
            if (page == 1)
                mNoResultsView.setVisibility(View.VISIBLE);
            return;
        }

        // Kept only for a non-empty page 1 so load(true) from onResume redraws from the first page
        // without another request.
        if (page == 1)
            mServerResponse = String.valueOf(json);

        // Runs before the grid is shown so that the staleness note appears together with the first
        // results.
        checkArrestDates(allResults);

        mResultsGrid.setVisibility(View.VISIBLE);

        // This adapter is installed only for a first page; later pages pass their list straight to
        // onFinishLoading and the instance built for them goes unused.
        PagingBaseAdapter adapter = new PagingBaseAdapter<RecentArrest>(allResults) {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every per-item setting below is reapplied even when
                // convertView already exists.
                if (convertView == null)
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.browse_grid_item, parent, false);

                RecentArrest arrest = (RecentArrest) getItem(position);

                TextView nameLabel = (TextView) convertView.findViewById(R.id.arrestId);
                // The id text doubles as the source of the id that onItemClick reads back from the
                // tapped view.
                nameLabel.setText(arrest.id);

                String imagePath = arrest.mugshot;

                ImageView imageView = (ImageView) convertView.findViewById(R.id.tb);
                // Clears any matrix left on a recycled image view before the new thumbnail loads.
                imageView.setImageMatrix(new Matrix());
                try {
                    convertView.findViewById(R.id.mugshot_loading).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // Do nothing
                }

                // Each cell takes the grid's column width and a height 1.24 times that; a column
                // 200 px wide gives a cell 248 px tall after the int cast.
                final int newWidth = (mResultsGrid.getColumnWidth());
                double dNewWidth = newWidth;
                dNewWidth *= 1.24; // thumbnail height is 1.24 times its width
                final View viewCopy = convertView;

                // Ion decodes the image at the column width to save memory; the loading spinner is
                // hidden only on success, so it stays visible on a failed download.
                Ion.with(imageView).resizeWidth(newWidth).load(imagePath).setCallback(new FutureCallback<ImageView>() {
                    @Override
                    public void onCompleted(Exception e, ImageView result) {
                        if (e == null) {
                            try {
                                viewCopy.findViewById(R.id.mugshot_loading).setVisibility(View.INVISIBLE);
                            } catch (Exception e2) {
                                // Do nothing
                            }
                        }
                    }
                });

                AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
                params.width = newWidth;
                params.height = (int) (dNewWidth);
                convertView.setLayoutParams(params);

                return convertView;
            }
        };

        // A later page appends through the grid; more pages are signalled only when this page held
        // at least 100 records, so a page of 99 ends paging.
        if (page > 1){
            boolean loadMore = allResults.size() >= 100;
            mResultsGrid.onFinishLoading(loadMore, allResults);
        } else {
            mResultsGrid.setAdapter(adapter);
            // Restores the saved scroll position, which is 0 after any fresh network request.
            mResultsGrid.setSelection(mGridPosition);

            // A new first page always assumes more pages may follow until a short later page says
            // otherwise.
            mResultsGrid.setHasMoreItems(true);
            mResultsGrid.setPagingableListener(new PagingGridView.Pagingable() {
                @Override
                public void onLoadMoreItems() {

                }
            });
            mResultsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Counts the items from the first visible one to the end; with 100 loaded and
                    // the first visible at 85, 15 remain, and an armed flag then loads the next
                    // page.
                    int itemsToGo =  (totalItemCount - firstVisibleItem);
                    // The flag starts false, so a first page of fewer than 20 records never arms
                    // it and never asks for page 2.
                    if (itemsToGo < 20 && firstTime){
                        firstTime = false;
                        // Pre-incrementing page before the call makes the request URL and
                        // loadCallBack both see the new page number.
                        load(false, ++page);
                    }else if (itemsToGo >= 20){
                        firstTime =true;
                    }
                }
            });
        }
    }

    /**
     * On an unfiltered first page, checks whether any record dates from yesterday through tomorrow
     * and, if none does, shows how many days old the newest record is; filtered or later pages are
     * skipped because their dates are chosen by the user or naturally older.
     */
    private void checkArrestDates(ArrayList<RecentArrest> allResults) {
        if (page > 1 || mFilterDate != null
                || (mFilterGender != null && !mFilterGender.isEmpty())
                || (mFilterRace != null && !mFilterRace.isEmpty())) {
            Timber.i("Arrest date check not needed.");
            return;
        }

        // Make sure arrest dates are recent
        boolean foundRecent = false;

        // Calculate today's, yesterday's, and tomorrow's date
        final Calendar date = Calendar.getInstance();
        date.setTime(new Date());

        // All three dates use yyyy-MM-dd in the device time zone, whose fixed-width, zero-padded
        // form lets plain string comparison order them correctly.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getDefault());
        String todaysDate = sdf.format(date.getTime());

        date.add(Calendar.DATE, -1);
        String yesterdaysDate = sdf.format(date.getTime());

        // Adding 2 moves from yesterday to tomorrow, since the calendar was already moved back one
        // day.
        date.add(Calendar.DATE, 2);
        String tomorrowsDate = sdf.format(date.getTime());

        Timber.i("Today's Date: %s", todaysDate);
        Timber.i("Tomorrow's Date: %s", tomorrowsDate);
        Timber.i("Recent arrests should be >=: %s", yesterdaysDate);

        String mostRecentDate = "";
        for (RecentArrest r: allResults){
            // Expects the id to hold at least three slash-separated parts with a yyyy-MM-dd date
            // in the third; a shorter id throws and ends the load through load's catch.
            String[] components = r.id.split("/");

            String recordDate = components[2];
            boolean isAfterYesterday = recordDate.compareTo(yesterdaysDate) >= 0;
            boolean isBeforeTomorrow = recordDate.compareTo(tomorrowsDate) <= 0;

            // One record inside the window is enough to treat the source as current, so the scan
            // stops there.
            if (isAfterYesterday && isBeforeTomorrow){
                foundRecent = true;
                break;
            } else {
                // Set most recent date
                if (recordDate.compareTo(mostRecentDate) > 0 && isBeforeTomorrow){
                    mostRecentDate = recordDate;
                }
            }
        }

        Timber.i("Data is recent?: %s", foundRecent);

        if (!foundRecent) {
            try {
                Timber.i("Most recent arrest date: %s", mostRecentDate);

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                Date today = sdf2.parse(todaysDate);
                // If no record qualified, mostRecentDate is still empty, the parse throws
                // ParseException and the method returns without showing a note.
                Date mostRecent = sdf2.parse(mostRecentDate);
                // Both dates are midnight values, so the difference converts to whole days; a
                // newest record five days before today yields a note saying 5 days old.
                long diff = today.getTime() - mostRecent.getTime();

                String databaseNotRecent = String.format("Records are %s days old, <u>Why</u>?",
                        TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                // The underlined Why? is a hint that the note is tappable; the tap calls
                // showWhyOldRecords, registered in onActivityCreated.
                mSourceNotes.setText(Html.fromHtml(databaseNotRecent));
            } catch (ParseException err) {
                Timber.e("error getting days: %s", err);
                return;
            }
            mSourceNotes.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the records array of one page into grid items and, as a side effect, appends each id
     * to the base class list mArrestResults, which a first page clears so it holds the ids of all
     * loaded pages in grid order.
     */
    private ArrayList<RecentArrest> convertResults(JSONObject server_response) throws JSONException {
        if (server_response == null)
            return null;

        ArrayList<RecentArrest> thumbsList = new ArrayList<>();

        // getJSONArray throws when records is absent, and loadCallBack turns that into the
        // connection error.
        JSONArray jsonArray = server_response.getJSONArray("records");

        if (page == 1)
            mArrestResults = new ArrayList<>();

        for (int x = 0; x < jsonArray.length(); x++) {
            RecentArrest arrest = new RecentArrest();
            JSONObject json = jsonArray.getJSONObject(x);
            // Both keys are required; a record missing either one throws and fails the whole page
            // rather than skipping that record.
            arrest.mugshot = json.getString("mugshot_full");
            arrest.id = json.getString("id");
            mArrestResults.add(arrest.id);
            thumbsList.add(arrest);
        }

        return thumbsList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.browse, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

        // The cast assumes the host activity is a BaseActivity; home and up buttons are hidden
        // because this screen is reached through the pager.
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.filter) {
            changeSourceDialog(null, null);
        } else if (i == R.id.date) {
            changeDateDialog(null);
        } else if (i == R.id.share) {
            shareRecord();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the current request URL as text, with the title as subject; it returns before any
     * load has set a URL.
     */
    private void shareRecord() {
        String text = mCurrentUrl;
        String subject = mTitleView.getText().toString();

        // Verify there is something to share
        if (text == null || subject == null)
            return;

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, "Send via:"));
    }

    /**
     * Builds the combined filter dialog: it copies the committed filters into the working ones,
     * shows them in read-only fields whose taps open the single-value pickers, and on Apply
     * commits the working values and reloads from page 1.
     */
    private void buildFilterDialog() {
        try {
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("");

            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View layout = inflater.inflate(R.layout.browse_filter, null);

            mTempFilterSource = mFilterSource;
            mTempFilterCounty = mFilterCounty;
            mTempFilterState = mFilterState;
            mTempFilterGender = mFilterGender;
            mTempFilterRace = mFilterRace;
            mTempFilterDate = mFilterDate;

            final EditText txtLocation = (EditText) layout.findViewById(R.id.txtLocation);
            // Shows the location in the same county and state abbreviation form as the page title.
            txtLocation.setText(mTempFilterCounty + ", " +  DbHelper.State.valueOfState(mTempFilterState).getAbbreviation());

            final EditText txtDate = (EditText) layout.findViewById(R.id.txtDate);
            SimpleDateFormat sdf = new SimpleDateFormat("LLL d, yyyy");
            // With no date filter the field shows yesterday, the same default the date picker
            // starts from.
            if (mTempFilterDate == null) {
                final Calendar temp = Calendar.getInstance();
                temp.add(Calendar.DATE, -1);
                txtDate.setText(sdf.format(temp.getTime()));
            } else
                txtDate.setText(sdf.format(mTempFilterDate.getTime()));

            // Gender and race fields become clickable only when the chosen source lists values for
            // them.
            setGenderRaceVisibility(layout);

            txtLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeSourceDialog(txtLocation, layout);
                }
            });

            txtDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeDateDialog(txtDate);
                }
            });

            final EditText txtGender = (EditText) layout.findViewById(R.id.txtGender);
            final EditText txtRace = (EditText) layout.findViewById(R.id.txtRace);

            txtGender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (txtGender.isEnabled())
                        changeGenderDialog(txtGender, layout);
                }
            });

            txtRace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (txtRace.isEnabled())
                        changeRaceDialog(txtRace, layout);
                }
            });

            alertDialog.setView(layout);

            Button apply = (Button) layout.findViewById(R.id.apply);
            apply.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mFilterSource = mTempFilterSource;
                    mFilterCounty = mTempFilterCounty;
                    mFilterState = mTempFilterState;
                    mFilterGender = mTempFilterGender;
                    mFilterRace = mTempFilterRace;
                    mFilterDate = mTempFilterDate;

                    alertDialog.dismiss();
                    // False forces a network request, because the cached JSON belongs to the
                    // previous filters.
                    load(false);
                }

            });

            Button reset = (Button) layout.findViewById(R.id.reset);
            reset.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mTempFilterSource = mFilterSource;
                    mTempFilterCounty = mFilterCounty;
                    mFilterGender = "";
                    mFilterRace = "";
                    mFilterDate = null;

                    txtLocation.setText(mTempFilterCounty + ", " + DbHelper.State.valueOfState(mTempFilterState).getAbbreviation());

                    SimpleDateFormat sdf = new SimpleDateFormat("LLL d, yyyy");
                    if (mTempFilterDate == null) {
                        final Calendar temp = Calendar.getInstance();
                        temp.add(Calendar.DATE, -1);
                        txtDate.setText(sdf.format(temp.getTime()));
                    } else
                        txtDate.setText(sdf.format(mTempFilterDate.getTime()));

                    txtGender.setText(SPINNER_ALL);
                    txtRace.setText(SPINNER_ALL);
                }

            });

            AppCompatImageView close = (AppCompatImageView) layout.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Opens the state and county picker; choosing a county in a specific state commits it at once
     * with the other current filters and reloads, while choosing All States only blanks the
     * working source and changes nothing shown.
     */
    private void changeSourceDialog(final TextView txtLocation, final View layout) {
        try {
            // Cache current selections
            mTempFilterSource = mFilterSource;
            mTempFilterCounty = mFilterCounty;
            mTempFilterState = mFilterState;
            mTempFilterGender = mFilterGender;
            mTempFilterRace = mFilterRace;
            mTempFilterDate = mFilterDate;

            final FilterFragment dialog = new FilterFragment();
            FragmentManager fm = getActivity().getSupportFragmentManager();

            // The extra entry is appended after the database states, so it always appears last in
            // the picker.
            ArrayList<String> mugshotStateList = getDb().getMugshotStateList();
            mugshotStateList.add(MISSING_STATE);

            dialog.setTitle("Select a State");
            dialog.setValues(mugshotStateList);
            dialog.setIncludeAllStates(false);

            dialog.addDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try {
                        // A null state means the picker closed without a choice, so every filter
                        // stays as it was.
                        mTempFilterState = dialog.getSelectedState();
                        if (mTempFilterState == null)
                            return;

                        mTempFilterCounty = dialog.getSelectedCounty();
                        if (mTempFilterState.equals("All States")) {
                            mTempFilterSource = "";
                        } else {
                            // No county was selected
                            if (mTempFilterCounty == null)
                                return;

                            Timber.i("Selected State: " + mTempFilterState + ", Selected County: " + mTempFilterCounty);
                            // The source id used in the request comes from the database for the
                            // selected county and state.
                            mTempFilterSource = getDb().getMugshotSourceId(mTempFilterCounty, mTempFilterState);

                            // Force reload
                            mFilterSource = mTempFilterSource;
                            mFilterCounty = mTempFilterCounty;
                            mFilterState = mTempFilterState;
                            mFilterGender = mTempFilterGender;
                            mFilterRace = mTempFilterRace;
                            mFilterDate = mTempFilterDate;

                            load(false);
                        }

                        // Once a source is picked, the working gender and race are blanked because
                        // the new source may list different values.
                        if (mTempFilterSource != null) {
                            mTempFilterGender = "";
                            mTempFilterRace = "";
                        }
                    } catch (Throwable e) {
                        // Do nothing
                    }
                }
            });

            dialog.show(fm, "picker_fragment1");


        } catch (Throwable e) {
        }
    }

    /**
     * Sets both fields non-clickable, then re-enables each one whose source lists values, filling
     * it with the working value or All; an unknown source leaves both disabled.
     */
    private void setGenderRaceVisibility(View layout) {
        Source source = getDb().getSourceDao().load(mTempFilterSource);
        EditText txtGender = (EditText) layout.findViewById(R.id.txtGender);
        EditText txtRace = (EditText) layout.findViewById(R.id.txtRace);

        txtGender.setClickable(false);
        txtRace.setClickable(false);

        if (source == null)
            return;

        if (source.getGenders().length() > 0) {
            txtGender.setClickable(true);
            if (mTempFilterGender != null && mTempFilterGender.length() > 0)
                txtGender.setText(mTempFilterGender);
            else
                txtGender.setText(SPINNER_ALL);
        }

        if (source.getRaces().length() > 0) {
            txtRace.setClickable(true);
            if (mTempFilterRace != null && mTempFilterRace.length() > 0)
                txtRace.setText(mTempFilterRace);
            else
                txtRace.setText(SPINNER_ALL);
        }
    }

    private void showMissingStateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Some states or counties do not post mugshots online publicly, so unfortunately we can't display them. However we value your feedback.")
                .setTitle("Let Us Know")
                .setPositiveButton("Send Feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", "feedback@mugshots.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Mobile State Issue (Android)");
                        try {
                            startActivity(Intent.createChooser(intent, "Send us an email..."));
                        } catch (ActivityNotFoundException ex) {
                            String EMAIL_ERROR = "No email setup, can't send us a support ticket.";
                            int duration = Toast.LENGTH_LONG;
                            Toast toast = Toast.makeText(getActivity(), EMAIL_ERROR, duration);
                            toast.show();
                        } catch (Exception e) {
                            // Do nothing
                        }
                    }
                }).
                setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens a date picker starting at the committed date or at yesterday; OK commits the picked
     * date together with the current filters and reloads, while Cancel changes nothing.
     */
    private void changeDateDialog(final TextView txtDate) {
        try {
            // Cache current selections
            mTempFilterSource = mFilterSource;
            mTempFilterCounty = mFilterCounty;
            mTempFilterState = mFilterState;
            mTempFilterGender = mFilterGender;
            mTempFilterRace = mFilterRace;
            mTempFilterDate = mFilterDate;

            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("Booking Date");

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.browse_date, null);

            final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datePicker);

            if (mTempFilterDate == null) {
                final Calendar temp = Calendar.getInstance();
                temp.add(Calendar.DATE, -1);
                datePicker.updateDate(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DATE));
            } else
                datePicker.updateDate(mTempFilterDate.get(Calendar.YEAR), mTempFilterDate.get(Calendar.MONTH), mTempFilterDate.get(Calendar.DATE));

            // Sets the maximum date to now.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());

            dialog.setView(layout);  // Set the view.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Creating the GregorianCalendar from the picker's fields gives midnight of
                    // the chosen day, and that day is sent to the service in yyyy-MM-dd form.
                    mTempFilterDate = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    SimpleDateFormat sdf = new SimpleDateFormat("LLL d, yyyy");
                    // txtDate is null when this dialog opens from the menu, and set only when it
                    // opens from the filter dialog's field.
                    if (txtDate != null)
                        txtDate.setText(sdf.format(mTempFilterDate.getTime()));

                    mFilterSource = mTempFilterSource;
                    mFilterCounty = mTempFilterCounty;
                    mFilterState = mTempFilterState;
                    mFilterGender = mTempFilterGender;
                    mFilterRace = mTempFilterRace;
                    mFilterDate = mTempFilterDate;

                    load(false);
                }
            });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            dialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Shows the gender values of the working source; a selection is written only into the working
     * filter and the field, and takes effect once the filter dialog's Apply is pressed.
     */
    private void changeGenderDialog(final EditText txtGender, final View layout) {
        if (getActivity() == null)
            return;

        final CustomDialogFragment dialog = new CustomDialogFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();

        ArrayList<String> mugshotGenderList = buildGenderList();

        dialog.setTitle("Gender");
        dialog.setValues(mugshotGenderList);

        dialog.addDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mTempFilterGender = dialog.getSelectedValue();
                // Null means no value was chosen, so the working gender and the field stay as they
                // were.
                if (mTempFilterGender == null)
                    return;

                setGenderRaceVisibility(layout);
                txtGender.setText(mTempFilterGender);
            }
        });

        dialog.show(fm, "picker_fragment1");
    }

    /**
     * Builds the gender choices from the source's pipe-separated list, dropping empty parts and
     * ordering the rest descending, with All always first; Male|Female| gives All, Male, Female.
     */
    private ArrayList<String> buildGenderList() {
        ArrayList<String> genders = new ArrayList<>();
        Source source = getDb().getSourceDao().load(mTempFilterSource);

        // A source that is not found or lists no genders offers All alone.
        if (source == null || source.getGenders().length() == 0) {
            genders.add(SPINNER_ALL);
            return genders;
        }

        try {
            String[] array = source.getGenders().split("\\|");

            for (int x = 0; x < array.length; x++) {
                if (array[x].length() > 0)
                    genders.add(array[x]);
            }

            Collections.sort(genders);
            Collections.reverse(genders);
        } catch (Exception e) {
            Log.e(LOG_COMPONENT, "error loading genders: " + source.getGenders());
        }

        genders.add(0, SPINNER_ALL);

        return genders;
    }

    /**
     * Same flow as changeGenderDialog, for race values.
     */
    private void changeRaceDialog(final EditText txtRace, final View layout) {
        if (getActivity() == null)
            return;

        final CustomDialogFragment dialog = new CustomDialogFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();

        ArrayList<String> mugshotRaceList = buildRaceList();

        dialog.setTitle("Race");
        dialog.setValues(mugshotRaceList);

        dialog.addDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mTempFilterRace = dialog.getSelectedValue();
                if (mTempFilterRace == null)
                    return;

                setGenderRaceVisibility(layout);
                txtRace.setText(mTempFilterRace);
            }
        });

        try {
            dialog.show(fm, "picker_fragment1");
        } catch (Exception e) {
        }
    }

    /**
     * Like buildGenderList but sorted ascending; B|A gives All, A, B.
     */
    private ArrayList<String> buildRaceList() {
        ArrayList<String> races = new ArrayList<>();
        Source source = getDb().getSourceDao().load(mTempFilterSource);

        if (source == null || source.getRaces().length() == 0) {
            races.add(SPINNER_ALL);
            return races;
        }

        try {
            String[] array = source.getRaces().split("\\|");

            for (int x = 0; x < array.length; x++) {
                if (array[x].length() > 0)
                    races.add(array[x]);
            }

            Collections.sort(races);
        } catch (Exception e) {
            Log.e(LOG_COMPONENT, "error loading races: " + source.getRaces());
        }

        races.add(0, SPINNER_ALL);

        return races;
    }

    /**
     * Sends the tapped record to the activity: the extras are written onto the activity's own
     * intent, and the pager is then moved to item 7.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // The id is read from the text bound in getView, not from the adapter, so it is the id
        // shown in that cell.
        String arrestId = new AQuery(v).id(R.id.arrestId).getText().toString();
        Intent intent = getActivity().getIntent();
        intent.putExtra("arrest_id", arrestId);
        // Because mArrestResults follows the order of records across loaded pages, position also
        // serves as the index of the tapped id within this array.
        intent.putExtra("arrest_ids", mArrestResults.toArray(new String[0]));
        // force_refresh and current_idx are passed along for whichever screen reads this intent.
        intent.putExtra("force_refresh", true);
        intent.putExtra("current_idx", position);

        ((BaseActivity)getActivity()).getViewPager().setCurrentItem(7);
    }

    /**
     * Explains outdated records and offers to email feedback; a device with no email app gets a
     * toast instead of a crash.
     */
    public void showWhyOldRecords(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("We depend on the county to update their data regularly, but sometimes they don't. However we value your feedback.")
                .setTitle("Why?")
                .setPositiveButton("Send Feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", "feedback@mugshots.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Mobile Recent Arrests Issue (Android)");
                        try {
                            startActivity(Intent.createChooser(intent, "Send us an email..."));
                        } catch (ActivityNotFoundException ex) {
                            String EMAIL_ERROR = "No email setup, can't send us a support ticket.";
                            int duration = Toast.LENGTH_LONG;
                            Toast toast = Toast.makeText(getActivity(), EMAIL_ERROR, duration);
                            toast.show();
                        } catch (Exception e) {
                            // Do nothing
                        }
                    }
                }).
                setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * One grid item: the mugshot image URL and the record id, whose third slash-separated part
     * checkArrestDates reads as the booking date.
     */
    public static class RecentArrest {
        public String mugshot;
        public String id;
    }
}
