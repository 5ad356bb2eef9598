package com.gardevia.mobile_app;

import android.os.Bundle;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gardevia.mobile_app.helpers.ProductHelper;
import com.gardevia.mobile_app.helpers.RecordData;
import com.gardevia.mobile_app.iab_util.Purchase;
import com.gardevia.mobile_app.ui.BaseIabFragment;
import com.gardevia.stub.playbilling.BillingClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that talks to the billing service for the fragment registered with setUiFragment:
 * setup, query, server sync (the server issues the unlock codes that ProductHelper keeps), consume
 * and purchase; each step answers through the fragment's matching *Complete method.
 */
public class BaseIabActivity extends BaseActivity implements BaseIabFragment.OnPurchaseListener {
    private static final String LOG_COMPONENT = "BaseIabActivity";
    private static final String SYNC_URL = WebClientHelper.API_URL + "purchase/sync/";

    private BillingClient mBillingClient;
    private BaseIabFragment mUiFragment;

    private interface Done {
        void done(boolean success);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBillingClient = new BillingClient(this);
    }

    @Override
    protected void onDestroy() {
        mBillingClient.endConnection();
        super.onDestroy();
    }

    public void setUiFragment(BaseIabFragment fragment) {
        mUiFragment = fragment;
    }

    private ProductHelper getProducts() {
        return ((MainApplication) getApplicationContext()).getProducts();
    }

    @Override
    public void onSetup(final String pid, final String requestUrl) {
        mBillingClient.startConnection(new BillingClient.ResultListener() {
            @Override
            public void onResult(int responseCode, List<BillingClient.OwnedPurchase> purchases) {
                if (mUiFragment != null)
                    mUiFragment.setupComplete(responseCode == BillingClient.OK, pid, requestUrl);
            }
        });
    }

    @Override
    public void onQuery(String pid, String requestUrl) {
        final List<Purchase> purchases = toPurchases(mBillingClient.queryPurchases());
        Log.d(LOG_COMPONENT, "purchases owned on the store: " + purchases.size());
        if (mUiFragment != null)
            mUiFragment.queryComplete(true, pid, requestUrl, purchases);
    }

    @Override
    public void onServerSync(final String pid, final String requestUrl, final List<Purchase> purchaseList) {
        syncWithServer(purchaseList, new Done() {
            @Override
            public void done(boolean success) {
                if (mUiFragment != null)
                    mUiFragment.serverSyncComplete(success, pid, requestUrl, purchaseList);
            }
        });
    }

    @Override
    public void onConsume(final String message, final String requestUrl, List<Purchase> purchaseList) {
        consumeAll(purchaseList, new Done() {
            @Override
            public void done(boolean success) {
                if (mUiFragment != null)
                    mUiFragment.consumeComplete(success, message, requestUrl);
            }
        });
    }

    /**
     * Buys the product whose item id is message; requestUrl carries the purchase's payload (the
     * RecordData string of the record for RECORDS and PICTURES, else null). A paid purchase is
     * synced with the server and consumed before the fragment hears of its success.
     */
    @Override
    public void onPurchase(String message, String requestUrl) {
        mBillingClient.launchBillingFlow(this, message, requestUrl, new BillingClient.ResultListener() {
            @Override
            public void onResult(int responseCode, List<BillingClient.OwnedPurchase> owned) {
                if (responseCode != BillingClient.OK || owned.isEmpty()) {
                    Log.d(LOG_COMPONENT, "purchase not completed: " + responseCode);
                    if (mUiFragment != null)
                        mUiFragment.purchaseComplete(false);
                    return;
                }
                final List<Purchase> purchases = toPurchases(owned);
                syncWithServer(purchases, new Done() {
                    @Override
                    public void done(boolean success) {
                        if (!success) {
                            if (mUiFragment != null)
                                mUiFragment.purchaseComplete(false);
                            return;
                        }
                        logPurchases(purchases);
                        consumeAll(purchases, new Done() {
                            @Override
                            public void done(boolean success) {
                                if (mUiFragment != null)
                                    mUiFragment.purchaseComplete(true);
                            }
                        });
                    }
                });
            }
        });
    }

    private List<Purchase> toPurchases(List<BillingClient.OwnedPurchase> owned) {
        ArrayList<Purchase> list = new ArrayList<Purchase>();
        for (BillingClient.OwnedPurchase p : owned) {
            list.add(new Purchase(p.sku, p.orderId, p.token, p.payload));
        }
        return list;
    }

    /** The record id of a record or pictures purchase, else "". */
    private String getExtra(Purchase purchase) {
        ProductHelper.Product product = getProducts().getProductByItemId(purchase.getSku());
        if (product == null || product.getCategory() == ProductHelper.Category.NOTIFICATIONS
                || purchase.getDeveloperPayload() == null) {
            return "";
        }
        return new RecordData(purchase.getDeveloperPayload()).getId();
    }

    /** Sends the purchases to the server and keeps the unlock codes it answers. */
    private void syncWithServer(final List<Purchase> purchases, final Done done) {
        if (purchases == null || purchases.isEmpty()) {
            done.done(true);
            return;
        }
        JSONArray arr = new JSONArray();
        try {
            for (Purchase p : purchases) {
                arr.put(new JSONObject().put("item_id", p.getSku()).put("order_id", p.getOrderId())
                        .put("token", p.getToken()).put("extra", getExtra(p)));
            }
        } catch (JSONException e) {
            done.done(false);
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("install_id", getSettings().getInstallId());
        params.put("purchases", arr.toString());
        new AQuery(this).ajax(SYNC_URL, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                boolean success = false;
                if (json != null && json.optInt("status") == 1) {
                    try {
                        getProducts().addServerPurchases(json.getJSONArray("purchases"), purchases);
                        success = true;
                    } catch (JSONException e) {
                        Log.e(LOG_COMPONENT, "bad purchase sync answer: " + e);
                    }
                } else {
                    Log.e(LOG_COMPONENT, "purchase sync failed: " + status.getCode() + " " + json);
                }
                done.done(success);
            }
        });
    }

    /** Consumes the consumable purchases (one per record), one after another. */
    private void consumeAll(final List<Purchase> purchases, final Done done) {
        final ArrayList<Purchase> left = new ArrayList<Purchase>();
        for (Purchase p : purchases == null ? new ArrayList<Purchase>() : purchases) {
            ProductHelper.Product product = getProducts().getProductByItemId(p.getSku());
            if (product != null && product.isConsumable()) {
                left.add(p);
            }
        }
        if (left.isEmpty()) {
            done.done(true);
            return;
        }
        mBillingClient.consume(left.get(0).getToken(), new BillingClient.ResultListener() {
            @Override
            public void onResult(int responseCode, List<BillingClient.OwnedPurchase> unused) {
                if (responseCode != BillingClient.OK) {
                    done.done(false);
                    return;
                }
                consumeAll(left.subList(1, left.size()), done);
            }
        });
    }

    private void logPurchases(List<Purchase> purchases) {
        for (Purchase p : purchases) {
            ProductHelper.Product product = getProducts().getProductByItemId(p.getSku());
            if (product != null) {
                ((MainApplication) getApplicationContext()).getTracker().logMadePurchase(p.getOrderId(),
                        product.getCategory().name(), product.getItemId(), product.getTitle(), product.getPriceUsd());
            }
        }
    }
}
