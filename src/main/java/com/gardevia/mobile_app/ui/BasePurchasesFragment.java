/*
 * Purchase-history fragment base that runs a chained refresh of billing state. The refresh menu
 * item starts setup, and each successful completion callback from the host triggers the next step:
 * setup, then query, then server sync, then consume, passing message, URL and purchase list along.
 * A failure stops the chain, clears the progress indicator and shows a toast, while a successful
 * consume asks the host to refresh its fragments. The host must be a PurchaseHistoryActivity,
 * whose refresh-in-progress flag stops a second chain from starting while one runs.
 */
package com.gardevia.mobile_app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.gardevia.mobile_app.PurchaseHistoryActivity;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.iab_util.Purchase;

import java.util.List;

/**
 * Base Addressable Fragment that can send IAB instructions
 * back to base
 *
 */
abstract public class BasePurchasesFragment extends BaseIabFragment {

    private static final String LOG_COMPONENT = "BasePurchasesFragment";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.purchase_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with the title-bar spinner hidden; setProgress shows it only while a refresh
        // chain runs.
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.refresh:

                // A tap is ignored while the host reports a refresh in progress, but the menu
                // event is still consumed.
                if (!((PurchaseHistoryActivity)getActivity()).getRefreshInProgress()) {
                    setProgress(true);
                    // Starts the chain at setup; setupComplete triggers the next step when the
                    // host reports back.
                    mPurchaseCallback.onSetup(null, null);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Keeps the host's refresh flag and the spinner in step, and does nothing when detached.
     */
    private void setProgress(boolean active) {
        try {
            if (getActivity() != null) {
                //Override existing progress spinner
                ((PurchaseHistoryActivity) getActivity()).setRefreshInProgress(active);
                getActivity().setProgressBarIndeterminateVisibility(active);
            }
        }
        catch(Throwable t) {
           //If the callback (i.e. from onResult and if the activity is destroyed) then catch NPE
        }
    }

    @Override
    public void setupComplete(boolean success, String message, String requestUrl) {
        if (success) {
            Log.d(LOG_COMPONENT, "setup complete");
            // The setup message is passed on as the pid argument of onQuery.
            mPurchaseCallback.onQuery(message, requestUrl);
        } else {
            Log.d(LOG_COMPONENT, "setup failed");
            setProgress(false);
            if (getActivity() != null)
                Toast.makeText(getActivity(), "Error refreshing purchases. Do you have a Google Play account setup?", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void queryComplete(boolean success, String message, String requestUrl, List<Purchase> purchaseList) {
        if (success) {
            Log.d(LOG_COMPONENT, "query complete");
            // The query's purchase list is handed on to the server sync step as it is.
            mPurchaseCallback.onServerSync(message, requestUrl, purchaseList);
        } else {
            Log.d(LOG_COMPONENT, "query failed");
            setProgress(false);
            if (getActivity() != null)
                Toast.makeText(getActivity(), "Error refreshing purchases. Do you have a Google Play account setup?", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void serverSyncComplete(boolean success, String message, String requestUrl, List<Purchase> purchaseList){
        if (success) {
            Log.d(LOG_COMPONENT, "server sync complete");
            // After a successful sync the same list goes on to the consume step.
            mPurchaseCallback.onConsume(message, requestUrl, purchaseList);
        } else {
            Log.d(LOG_COMPONENT, "server sync failed");
            setProgress(false);
            if (getActivity() != null)
                Toast.makeText(getActivity(), "Error refreshing purchases. Do you have a Google Play account setup?", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void consumeComplete(boolean success, String message, String requestUrl) {
        if (success) {
            Log.d(LOG_COMPONENT, "consume complete");
            ((PurchaseHistoryActivity)getActivity()).refreshFragments();
        } else {
            try {
                Log.d(LOG_COMPONENT, "consume failed");
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Error refreshing purchases. Do you have a Google Play account setup?", Toast.LENGTH_SHORT).show();
            }
            catch(Exception ex) {
            }
        }
        // Runs after both outcomes, so the spinner and the refresh flag clear once the chain ends.
        setProgress(false);
    }

    @Override
    public void purchaseComplete(boolean success) {
    }

    //This must be implemented by child class to refresh list of data
    abstract public void refresh();

}
