/*
 * Base for fragments that drive in-app billing through their host activity. On attach it requires
 * the activity to implement OnPurchaseListener and keeps it as the outgoing callback. It also
 * registers itself with the host, cast as a BaseIabActivity, so the host can report each step back
 * through the abstract completion methods.
 */
package com.gardevia.mobile_app.ui;

import android.app.Activity;

import com.gardevia.mobile_app.BaseIabActivity;
import com.gardevia.mobile_app.iab_util.Purchase;

import java.util.List;

/**
 * Base Addressable Fragment that can send IAB instructions
 * back to base
 *
 */
abstract public class BaseIabFragment extends BaseFragment {

    /**
     * Requests sent from the fragment to the host, one for each billing step.
     */
    public interface OnPurchaseListener {
        void onSetup(String pid, String requestUrl);
        void onQuery(String pid, String requestUrl);
        void onServerSync(String pid, String requestUrl, List<Purchase> purchaseList);
        void onConsume(String message, String requestUrl, List<Purchase> purchaseList);
        void onPurchase(String message, String requestUrl);
    }

    /**
     * Assigned in onAttach and null before it; subclasses send every billing request through it.
     */
    OnPurchaseListener mPurchaseCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity.
            mPurchaseCallback = (OnPurchaseListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPurchaseListener");
        }

        ((BaseIabActivity)activity).setUiFragment(this);
    }



    /**
     * Results the host reports back for each step; each one carries a success flag.
     */
    abstract public void setupComplete(boolean success, String message, String requestUrl);
    abstract public void queryComplete(boolean success, String message, String requestUrl, List<Purchase> purchaseList);
    abstract public void serverSyncComplete(boolean success, String message, String requestUrl, List<Purchase> purchaseList);
    abstract public void consumeComplete(boolean success, String message, String requestUrl);
    abstract public void purchaseComplete(boolean success);

}
