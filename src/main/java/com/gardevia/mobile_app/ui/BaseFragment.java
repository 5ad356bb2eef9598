/*
 * Shared base for the app's fragments. It reaches the application-wide database, product, settings
 * and tracker helpers through the MainApplication context. In onCreate it sets up a web service
 * helper, date formatting and an AQuery instance, and it also offers small bundle and keyboard
 * helpers. An initialized flag links onActivityCreated and onResume, so the activity-created work
 * runs on resume if the framework has not run it yet. launchDetailActivity goes either to the
 * purchase screen or to the detail page of the host's pager, depending on whether the record is
 * owned.
 */
package com.gardevia.mobile_app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.gardevia.mobile_app.BaseActivity;
import com.gardevia.mobile_app.DbHelper;
import com.gardevia.mobile_app.MainApplication;
import com.gardevia.mobile_app.MakePurchaseActivity;
import com.gardevia.mobile_app.SettingsHelper;
import com.gardevia.mobile_app.WebServiceHelper;
import com.gardevia.mobile_app.helpers.AppTracker;
import com.gardevia.mobile_app.helpers.ProductHelper;
import com.gardevia.mobile_app.helpers.RecordData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
    protected DateFormat mLocalDateFormat;
    protected WebServiceHelper mWebServiceHelper;
    protected AQuery mAq;
    /**
     * Sent as the arrest_ids extra by launchDetailActivity; subclasses must fill it before the
     * non-purchase branch runs, since that branch calls toArray on it.
     */
    protected ArrayList<String> mArrestResults; //for detail flow
    /**
     * Pager page index of this fragment, which isOkToInit compares with the pager's current item;
     * -1 means unassigned and never matches a real page.
     */
    protected int mCurrentIdx = -1;
    /**
     * Sent as the current_idx extra when the detail page is opened.
     */
    protected int mPosition = 0;

    public BaseFragment() {
        super();
    }

    protected void notifyUnhandledError(String tag, String msg, Exception e) {
        Log.e(tag, msg);
        Log.e(tag, e.toString());
    }

    /**
     * Returns null when detached; the other helper getters below assume an attached activity.
     */
    protected DbHelper getDb() {
        if (getActivity() != null)
            return ((MainApplication) getActivity().getApplicationContext()).getDb();
        else
            return null;
    }

    protected ProductHelper getProducts(){
        return ((MainApplication) getActivity().getApplicationContext()).getProducts();
    }

    protected SettingsHelper getSettings(){
        return ((MainApplication) getActivity().getApplicationContext()).getSettings();
    }

    protected AppTracker getTracker(){
        return ((MainApplication) getActivity().getApplicationContext()).getTracker();
    }

    /**
     * True when at least one activity can handle the given action under the default-only match.
     */
    protected static boolean isIntentAvailable(Context context, String pIntent) {
        Intent intent = new Intent(pIntent);
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }


    /**
     * Subclass overrides call super and then run their own setup, so the guard skips only the
     * framework call and subclass code still runs on each invocation.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        //Keeps it from being initialized twice
        if (!initialized) {
            super.onActivityCreated(savedInstanceState);
        }
        initialized = true;
    }

    /**
     * Ready when the fragment is flagged user-visible, or else when the host pager shows this
     * fragment's index; any failure, such as a host that is not a BaseActivity, yields false.
     */
    public boolean isOkToInit(){
        if (getUserVisibleHint()) {
            return true;
        }
        try {
            return (((BaseActivity) getActivity()).getViewPager().getCurrentItem() == mCurrentIdx);
        } catch (Exception ex) {
            return false;
        }       
    }

    /**
     * Set by the first onActivityCreated or onResume; onResume calls onActivityCreated(null)
     * itself if that has not happened yet.
     */
    private boolean initialized = false;
    


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		final ActionBar aB = ((AppCompatActivity)getActivity()).getSupportActionBar();

        if (aB != null) {
            // The top-level tab fragments keep a plain action bar; every other subclass gets an
            // up/home button.
            if (getClass() != SearchFragment.class
                    && getClass() != NotifsFragment.class
                    && getClass() != BrowseFragment.class
                    && getClass() != ExtrasFragment.class) {
                aB.setHomeButtonEnabled(true);
                aB.setDisplayHomeAsUpEnabled(true);
            }
        }

        setHasOptionsMenu(true);
        mWebServiceHelper = new WebServiceHelper();
        mLocalDateFormat = DateFormat.getDateInstance();

        // These AQuery limits are static, so each fragment creation sets library-wide values: a
        // network limit of 8 and cache limits of 50 for icons and bitmaps.
        AjaxCallback.setNetworkLimit(8);
        BitmapAjaxCallback.setIconCacheLimit(50);
        BitmapAjaxCallback.setCacheLimit(50);
        // Replaced in onResume by one bound to the fragment's view, so id() lookups resolve inside
        // this fragment's layout.
        mAq = new AQuery(getActivity());
    }    
        
    public String[] getHistory() {
        SharedPreferences prefs = getActivity().getSharedPreferences("AppSettingsGardeVia", Activity.MODE_PRIVATE);
        final String history = prefs.getString("HISTORY", "");
        // With no history stored, the split gives an array with one empty entry rather than an
        // empty array.
        return history.split(",");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume against the view, which exists by now.
        mAq = new AQuery(getActivity(), getView());

        if (!initialized) {
            onActivityCreated(null);
            initialized = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the AQuery cache in the background only when this activity is the last one in its
        // task.
        if (getActivity().isTaskRoot()) {
            AQUtility.cleanCacheAsync(getActivity());
        }
    }

    /**
     * Records that need buying first go to MakePurchaseActivity, with the record serialized in the
     * data extra. Otherwise the id, a refresh flag, the whole id list and mPosition are written
     * onto the host activity's own intent, and the pager jumps to page 7 so the fragment there can
     * read them.
     */
    protected void launchDetailActivity(String id, String label, boolean requireBuyFirst ) {

        //If not premium or previously purchased, must buy first before showing detail record
        if (requireBuyFirst && !getProducts().isRecordOwned(id)) {
            //Switch to product activity
            RecordData data = new RecordData(id, label);
            Intent intent = new Intent(getActivity(), MakePurchaseActivity.class);
            intent.putExtra("category_id", ProductHelper.Category.RECORDS.toString());
            intent.putExtra("data", data.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = getActivity().getIntent();
            intent.putExtra("arrest_id", id);
            intent.putExtra("force_refresh", true);
            intent.putExtra("arrest_ids", mArrestResults.toArray(new String[0]));
            intent.putExtra("current_idx", mPosition);
            ((BaseActivity) getActivity()).getViewPager().setCurrentItem(7);
        }
    }

    protected SpannableString buildCustomStringFont(String str) {
        final SpannableString retVal = new SpannableString(str);
        // The span covers the whole string, from 0 to its length.
        retVal.setSpan(new CustomTypefaceSpan(getActivity(), "Montserrat-Bold.otf"), 0, retVal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return retVal;
    }


    /**
     * Returns def when the bundle is null or holds no non-null string under key.
     */
    public String bundleGetString(Bundle bundle, String key, String def) {
        String curVal = def;
        if (bundle != null) {
            curVal = bundle.getString(key);
            if (curVal == null) {
                curVal= def;
            }
        }
        return curVal;
    }

    /**
     * An absent key, or a null bundle, returns def.
     */
    public boolean bundleGetBoolean(Bundle bundle, String key, boolean def) {
        Boolean curVal = def;
        if (bundle != null) {
            curVal = bundle.getBoolean(key, curVal);
        }
        return curVal;
    }

    /**
     * When no view has focus, the exception from the null focus is swallowed and nothing happens.
     */
    public void hideSoftKeyBoard() {
        try {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) { // verify if the soft keyboard is open
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Unlike hideSoftKeyBoard, this checks for a focused view first and skips the accepting-text
     * check.
     */
    public void hideKeyboard() {
        try {
            final View view = getActivity().getCurrentFocus();
            if (view == null)
                return;
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        catch(Exception ex) {

        }
    }


}
