/*
 * Shows the results of a name search and lets the user act on them. search records the name in the
 * stored history. It then either redraws from the JSON kept in mSearchData or asks AQuery to fetch
 * the results, and AQuery calls back into renderList by name. renderList shows network or server
 * errors, or builds rows that show mugshots, archive purchase state and the "create alert" header.
 * The state filter dialog clears mSearchData and searches again with a source ID as the location.
 * The stored JSON survives instance-state saves, so a recreated or re-shown fragment can redraw
 * without a new request.
 */
package com.gardevia.mobile_app.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.gardevia.mobile_app.BaseActivity;
import com.gardevia.mobile_app.MakePurchaseActivity;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.WebServiceHelper;
import com.gardevia.mobile_app.helpers.ProductHelper;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SearchResultsFragment extends BaseFragment {

    private static final String ALL_COUNTIES = "All Counties";
    /**
     * First entry in the state picker; choosing it searches with an empty source, which covers all
     * sources.
     */
    private static final String ALL_STATES = "All States";
    /**
     * Bundle key for the raw results JSON, written in onSaveInstanceState and read back in
     * onCreate.
     */
    public static final String BUNDLE_SEARCH_DATA = "search_data";
    private static final String LOG_COMPONENT = "SearchResultsFragment";
    /**
     * Appended as the last entry of the state picker, after the states from the database.
     */
    private static final String MISSING_STATE = "Where is my state!?";

    /**
     * The "first last" text of the last recorded name search; it is the screen title and the alert
     * header text, and addAlert splits it again at the first space.
     */
    private String currentName;
    private String mFilterState;
    private String mFilterCounty;

    /**
     * Source ID picked in the filter dialog, or "" for all states; search receives it as the
     * location.
     */
    private String mTempFilterSource;
    private String mTempFilterState;
    private String mTempFilterCounty;
    private String mLastSpinnerState;
    /**
     * Raw JSON of the last results; null means search must fetch from the network instead of
     * redrawing.
     */
    private String mSearchData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_results_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a recreated fragment gets saved results back; a fresh one starts with null and
        // fetches.
        if (savedInstanceState != null) {
            mSearchData = savedInstanceState.getString(BUNDLE_SEARCH_DATA);
        } else {
            mSearchData = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * AQuery binds these handlers by method name through reflection, so onItemClick,
     * showCantFindDialog and addAlert must stay public with matching signatures. The footer holds
     * a second "can't find" button and is what onResume counts to tell whether this setup has run.
     */
    private void initView() {
        try {
            mAq.id(R.id.resultsView).itemClicked(this, "onItemClick");
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footerView = inflater.inflate(R.layout.search_results_footer, null, false);
            ((ListView) mAq.id(R.id.resultsView).getView()).addFooterView(footerView);
            mAq.id(R.id.btnCantFindFooter).clicked(this, "showCantFindDialog");
            mAq.id(R.id.btnCantFind).clicked(this, "showCantFindDialog");
            // The results header is only made clickable in renderList once there are results.
            mAq.id(R.id.txtResults).clicked(this, "addAlert");
        } catch (Throwable t) {
        }
    }


    /**
     * Reads back the hidden row views that getView fills, so the row layout and the adapter must
     * keep arrestId, name and isArchive in step.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        AQuery aq = new AQuery(v);
        String arrestId = aq.id(R.id.arrestId).getText().toString();
        String arrestName = aq.id(R.id.name).getText().toString();
        // Boolean.valueOf gives false for any text other than "true" in any case.
        boolean isArchive = Boolean.valueOf(aq.id(R.id.isArchive).getText().toString());
        this.mPosition = position;
        launchDetailActivity(arrestId, arrestName, isArchive);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Assigned before the isOkToInit check, so it is set even when the rest of the resume work
        // is skipped.
        this.mCurrentIdx = 6;
        if (!isOkToInit()) {
            return;
        }
        try {
            //If the view has not been initialized, let's do it.
            if (((ListView) mAq.id(R.id.resultsView).getView()).getFooterViewsCount() == 0) {
                initView();
            }
        } catch (Exception e) {
        }

        mAq.id(R.id.noResults).invisible();
        mAq.id(R.id.progressBar).invisible();
        mAq.id(R.id.txtNetworkError).invisible();
        mAq.id(R.id.resultsHeader).invisible();

        String strFirstName = getActivity().getIntent().getStringExtra("first_name");
        String strLastName = getActivity().getIntent().getStringExtra("last_name");
        String location = getActivity().getIntent().getStringExtra("location");

        String first_name = strFirstName != null ? strFirstName.trim() : "";
        String last_name = strLastName != null ? strLastName.trim() : "";

        // The reload flag forces a network fetch once; removing it lets later resumes reuse the
        // stored JSON.
        boolean bReloadData = getActivity().getIntent().getBooleanExtra(SearchFragment.RELOAD_DATA, false);
        if (bReloadData) {
            mSearchData = null;
            getActivity().getIntent().removeExtra(SearchFragment.RELOAD_DATA);
        }

        search(first_name, last_name, location);

        try {
            if (getUserVisibleHint()) {
                ((BaseActivity) this.getActivity()).getBackButton().setVisibility(View.VISIBLE);
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // An empty or null result string is not saved, so onCreate restores null and a fetch
        // follows.
        if (mSearchData != null && mSearchData.length() > 0) {
            bundle.putString(BUNDLE_SEARCH_DATA, mSearchData);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the user returns to this page while it is already resumed, running onResume again
        // redraws from mSearchData or searches again.
        if (isVisibleToUser) {
            if (isResumed()) {
                //this was already resumed, so we should just rehydrate
                onResume();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAq != null) {
            // Cancels pending requests so renderList is not called back on a destroyed fragment.
            mAq.ajaxCancel();
        }
    }

    private void search(String name, String last_name, String location) {
        //Record the search in the history, keeping up to two earlier entries.
        final String[] history = getHistory();
        //Only name searches without a location are recorded.
        StringBuilder finalHistory = new StringBuilder();
        // Filter searches pass a location, so they skip the history and keep the title from the
        // last name search. The history is written only when the name changes. For example, with
        // history ["Ann Lee","Bo Kim","Cy Day"] and a new search for "Bo Kim", the stored value
        // becomes "Bo Kim,Ann Lee,Cy Day". Entries equal to the current name are skipped, and the
        // two-entry cap keeps a third one out.
        if (location == null) {
            // With an empty first name the joined text starts with a space, such as " Smith".
            finalHistory.append(name);
            finalHistory.append(" ");
            finalHistory.append(last_name);
            if (currentName == null || !currentName.equals(finalHistory.toString())) {
                currentName = finalHistory.toString();
                int appendCount = 0;
                for (int i = 0; i < history.length; i++) {
                    if (!history[i].equals(currentName) && appendCount < 2) {
                        finalHistory.append(",").append(history[i]);
                        appendCount++;
                    }
                }
                SharedPreferences settings = getActivity().getSharedPreferences("AppSettingsGardeVia", Context.MODE_PRIVATE);
                settings.edit().putString("HISTORY", finalHistory.toString()).commit();
            }
        }
        ((BaseActivity) getActivity()).setTitle(buildCustomStringFont("      " + currentName));

        mAq.id(R.id.noResults).invisible();
        mAq.id(R.id.progressBar).visible();
        mAq.id(R.id.txtNetworkError).invisible();

        //Reuse the stored results if we already have them.
        if (mSearchData != null) {
            // Passing a null status skips renderList's error checks. If the stored JSON fails to
            // parse, the error is reported and the code falls through to a network fetch.
            try {
                renderList("", new JSONObject(mSearchData), null);
                return;
            } catch (JSONException e) {
                notifyUnhandledError(LOG_COMPONENT, "Error reloading search data", e);
            }
        }
        String url = WebServiceHelper.formatUrl("https://mobile-api.app.example/api-mobile/1/search/?location={0}&last_name={1}&first_name={2}", location != null ? location : "", last_name, name);
        Log.d(LOG_COMPONENT, url);
        //Responses are cached for 40 minutes.
        mAq.ajax(url, JSONObject.class, 2400000L, this, "renderList");
    }

    /**
     * Called by AQuery through reflection with (url, json, status) once the request finishes, and
     * directly with "" and null status for stored data.
     */
    public void renderList(String url, JSONObject json, AjaxStatus status) {
        mAq.id(R.id.resultsView).visible();
        // A failed response with null JSON clears the stored results, so the next resume fetches
        // again.
        mSearchData = null;
        if (json != null) {
            //We need this incase we loose focus, the back button brings us back and we can store the JSON for the search results.
            mSearchData = json.toString();
        }

        if (status != null) {
            // AQuery reports network failures with codes of zero or below, and HTTP errors keep
            // their status, so 400 and above is treated as a server error.
            if (status.getCode() <= 0) {
                mAq.id(R.id.txtNetworkError).text("There was a problem with the network. Please check your connection.");
                mAq.id(R.id.progressBar).invisible();
                mAq.id(R.id.txtNetworkError).visible();
                return;
            } else if (status.getCode() >= 400) {
                mAq.id(R.id.txtNetworkError).text("There was an error talking to our servers. \n\nTry again in a few moments or if you continue to have issues, please let us know.");
                mAq.id(R.id.progressBar).invisible();
                mAq.id(R.id.txtNetworkError).visible();
                return;
            }
        }


        mAq.id(R.id.progressBar).invisible();

        ArrayList<WebServiceHelper.ArrestEvent> events = mWebServiceHelper.convertEvents(json);

        if (events.size() == 0) {
            mAq.id(R.id.noResults).visible();
            mAq.id(R.id.resultsView).invisible();
        } else {
            // The header shows this text and a click on it runs addAlert through the handler bound
            // in initView.
            mAq.id(R.id.txtResults).text(Html.fromHtml("<big><font color=\"#808080\">+</font></big> Create alert for " + currentName));
            mAq.id(R.id.txtResults).clickable(true);
            mAq.id(R.id.resultsHeader).visible();
        }

        getTracker().logLastNameSearched(events.size() > 0);

        // Result IDs in row order, kept in the inherited list for use outside this method.
        mArrestResults = new ArrayList<String>();
        for (WebServiceHelper.ArrestEvent event : events) {
            mArrestResults.add(event.id);
        }

        // Rows are recycled, so every branch below sets each text and the overlay again to avoid
        // showing the previous row's values.
        ArrayAdapter<WebServiceHelper.ArrestEvent> adapter = new ArrayAdapter<WebServiceHelper.ArrestEvent>(getActivity(), R.layout.arrest_item, events) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    v = inflater.inflate(R.layout.arrest_item, parent, false);
                }

                WebServiceHelper.ArrestEvent event = getItem(position);
                // The row's own AQuery keeps lookups inside the reused view, and the fragment's
                // mAq on the fragment layout.
                AQuery aq = new AQuery(v);

                aq.id(R.id.name).text(event.name);
                aq.id(R.id.arrestId).text(event.id);
                aq.id(R.id.isArchive).text(event.isArchive.toString());

                // Archive rows depend on ownership: an owned row shows "Purchased!" with no date,
                // and an unowned row shows its archive text, a price and the overlay.
                boolean ownsRecord = getProducts().isRecordOwned(event.id);

                if (event.isArchive) {
                    if (ownsRecord) { //If this is archive data, but they own it. Show it to them outright.
                        aq.id(R.id.book_date).text("");
                        aq.id(R.id.county_state).text("Purchased!");
                    } else {
                        aq.id(R.id.county_state).text(event.archiveText);
                        aq.id(R.id.book_date).text("Purchase for $1.99");
                    }
                } else {
                    aq.id(R.id.book_date).text(mLocalDateFormat.format(event.bookDate));
                    aq.id(R.id.county_state).text(event.countyState);
                }

                String imageURLString = event.mugshot;
                // AQuery's shouldDelay returns true while the list is flinging, and image loading
                // is then skipped for this pass.
                if (!aq.shouldDelay(position, v, parent, imageURLString)) {
                    //If for whatever reason, we erroneously set it to invisible, set it back here.
                    try {
                        aq.id(R.id.tbloading).getView().setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                    ImageView iv = (ImageView) v.findViewById(R.id.tb);
                    iv.setImageMatrix(new Matrix());
                    //Convert 80dp to pixels.
                    float px = 80.0F * Resources.getSystem().getDisplayMetrics().density;
                    int mugshotSizePX = (int) px;
                    iv.setImageMatrix(new Matrix());
                    Ion.with(getActivity())
                            .load(imageURLString)
                            .addHeader("Referer", "http://www.app.example/")
                            .withBitmap()
                            .error(R.drawable.newtwork_error)
                            .resizeWidth(mugshotSizePX)
                            .placeholder(0)
                            .intoImageView(iv)
                            .setCallback(new FutureCallback<ImageView>() {
                                @Override
                                public void onCompleted(Exception e, ImageView result) {
                                    try {
                                        // Runs on both success and error, so the loading indicator
                                        // is always hidden once Ion finishes.
                                        aq.id(R.id.tbloading).getView().setVisibility(View.GONE);
                                    } catch (Exception ex) {
                                    }
                                }

                            });
                }
                // The overlay is shown only on unowned archive rows.
                if (event.isArchive && !ownsRecord) {
                    aq.id(R.id.tbOverlay).visible();
                } else {
                    aq.id(R.id.tbOverlay).invisible();
                }
                return v;
            }
        };
        mAq.id(R.id.resultsView).adapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only result code 10 shows the toast; every request code is then passed on to the base
        // class.
        if (resultCode == 10) {
            Toast.makeText(getActivity(), "Purchase Complete", Toast.LENGTH_SHORT).show();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void addAlert() {
        if (this.currentName == null) {
            return;
        }
        // Once the notification limit is reached, the purchase screen opens for the notifications
        // category instead of the alert form.
        boolean canCreateAlert = getProducts().isUnderNotificationLimit(getDb().getUserNoticeCount());
        if (!canCreateAlert) {
            Intent i = new Intent(getActivity(), MakePurchaseActivity.class);
            i.putExtra("category_id", ProductHelper.Category.NOTIFICATIONS.toString());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(i, 0);
        } else {
            Intent intent = getActivity().getIntent();
            String lastName = currentName;
            String firstName = "";
            // Splits at the first space: "Ann Lee" gives first "Ann" and last "Lee", and " Lee"
            // gives first "" and last "Lee". A name with no space becomes the last name.
            int index = currentName.indexOf(" ");
            if (index == -1) {
                lastName = currentName;
            } else {
                firstName = currentName.substring(0, index).trim();
                lastName = currentName.substring(index + 1).trim();
            }
            // The preload extras go into the activity's own intent, where the page opened through
            // the view pager reads them; notice_id is removed at the end.
            intent.removeExtra("preload_first_name");
            intent.removeExtra("preload_last_name");
            intent.removeExtra("is_preload");
            intent.putExtra("preload_first_name", firstName);
            intent.putExtra("preload_last_name", lastName);
            intent.putExtra("is_preload", true);
            intent.removeExtra("notice_id");
            ((BaseActivity) getActivity()).getViewPager().setCurrentItem(8);
        }
    }

    public void showCantFindDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] options = new String[]{"Use People Search", "Let Us Know"};
        builder.setTitle("Other Options:").setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Option indexes match the options array order: 0 opens an external
                    // people-search page in a browser, and 1 opens an email chooser.
                    if (which == 0) {
                        String firstName = SearchResultsFragment.this.getActivity().getIntent().getStringExtra("first_name");
                        String lastName = SearchResultsFragment.this.getActivity().getIntent().getStringExtra("last_name");
                        String state = SearchResultsFragment.this.getActivity().getIntent().getStringExtra("location");
                        // A location containing "-" or no location is sent as an empty state;
                        // names are URI-encoded, but the state is inserted as it is.
                        if (state == null || state.contains("-")) {
                            state = "";
                        }
                        String url = String.format("http://www.peoplesmart.com/psp.aspx?_act=loadinggo&search=name&firstname=%s&middlename=&lastname=%s&city=&utm_source=ExampleApp&utm_medium=Advertising&utm_campaign=API&utm_content=ExampleAppAPI&state=%s&aff=YOUR_AFFILIATE_ID&TID=android1", Uri.encode(firstName), Uri.encode(lastName), state);
                        Timber.i("people search link: %s", url);
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            Toast.makeText(getActivity(), "Unable to open web browser!", Toast.LENGTH_LONG).show();
                        }
                    } else if (which == 1) {
                        //Send email to support.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Mobile Search Issue (Android)");
                        try {
                            startActivity(Intent.createChooser(intent, "Send us an email..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "No email setup, can't send us a support ticket.", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Throwable t) {
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.search_results, menu);
            // The filter item uses a custom action view, which receives the taps itself, so this
            // listener passes them on to onOptionsItemSelected.
            final MenuItem filterMenuItem = menu.findItem(R.id.filter);
            filterMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(filterMenuItem);
                }
            });
            super.onCreateOptionsMenu(menu, inflater);
            ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(false); // disable the button
                actionBar.setDisplayHomeAsUpEnabled(false); // remove the left caret
                actionBar.setDisplayShowHomeEnabled(false); // remove the icon
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.filter:
                    changeSourceDialog();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Throwable t) {
            return super.onOptionsItemSelected(item);
        }
    }

    private void changeSourceDialog() {
        final FilterFragment dialog = new FilterFragment();
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        // The list becomes: "All States" first, then the database states, then the missing-state
        // entry.
        ArrayList<String> states = getDb().getMugshotStateList();
        states.add(0, ALL_STATES);
        states.add(MISSING_STATE);
        dialog.setTitle("Select a State");
        dialog.setValues(states);
        dialog.addDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface di) {
                // The dialog can be dismissed after the fragment is detached, and every step below
                // needs the activity.
                if (getActivity() == null) {
                    return;
                }
                String state = dialog.getSelectedState();
                if (state == null) {
                    return;
                }
                String prettyName = dialog.getSelectedCounty();
                if (state.equals(ALL_STATES)) {
                    mTempFilterSource = "";//All sources
                } else {
                    // A specific state needs a county; if the user dismissed without one, nothing
                    // changes.
                    if (prettyName == null) {
                        return;
                    }
                    //Convert the county to source ID.
                    mTempFilterSource = getDb().getMugshotSourceId(prettyName, state);
                }
                // A null source ID from the lookup leaves the current results as they are.
                if (mTempFilterSource != null) {
                    String firstName = SearchResultsFragment.this.getActivity().getIntent().getStringExtra("first_name");
                    String lastName = SearchResultsFragment.this.getActivity().getIntent().getStringExtra("last_name");
                    //This will force it to reload the data from the webservice as we're changing the location.
                    mSearchData = null;
                    // Rebuilds the fragment's AQuery on the activity before hiding views and
                    // searching. The non-null source sent as location keeps this search out of the
                    // history.
                    mAq = new AQuery(getActivity());
                    mAq.id(R.id.noResults).invisible();
                    mAq.id(R.id.progressBar).invisible();
                    mAq.id(R.id.txtNetworkError).invisible();
                    mAq.id(R.id.resultsHeader).invisible();
                    mAq.id(R.id.resultsView).invisible();
                    search(firstName, lastName, mTempFilterSource);
                }
            }
        });
        try {
            dialog.show(fm, "picker_fragment1");
        } catch (Exception e) {
        }
    }
}
