/*
 * Stand-in for the Google Play Billing client: no Play Store runs here, so this plain stand-in
 * answers unpaid. No purchase is owned, and every purchase flow ends with USER_CANCELED, unless a
 * test's own call to setOwnedPurchaseForTest has set a purchase (for tests only). Results come back
 * on the main thread, as the real client's do.
 */
package com.gardevia.stub.playbilling;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;

    public interface ResultListener {
        void onResult(int responseCode, List<OwnedPurchase> purchases);
    }

    /** A purchase the store holds for this user. */
    public static final class OwnedPurchase {
        public final String sku;
        public final String orderId;
        public final String token;
        public final String payload;

        OwnedPurchase(String sku, String orderId, String token, String payload) {
            this.sku = sku;
            this.orderId = orderId;
            this.token = token;
            this.payload = payload;
        }
    }

    private static final List<OwnedPurchase> sOwned = Collections.synchronizedList(new ArrayList<OwnedPurchase>());

    /**
     * For tests only: makes the store hold a purchase of sku with this developer payload, as if the
     * user had paid. Nothing in the app calls it.
     */
    public static OwnedPurchase setOwnedPurchaseForTest(String sku, String payload) {
        OwnedPurchase p = new OwnedPurchase(sku, "TEST." + UUID.randomUUID(), UUID.randomUUID().toString(), payload);
        sOwned.add(p);
        return p;
    }

    /** For tests only: the store holds nothing again. */
    public static void clearForTest() {
        sOwned.clear();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BillingClient(Context context) {
    }

    private void answer(final ResultListener listener, final int code, final List<OwnedPurchase> purchases) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(code, purchases);
            }
        });
    }

    public void startConnection(ResultListener listener) {
        // Always OK at once here; the Play client answers only after binding to the Play Store
        // service, and can fail.
        answer(listener, OK, new ArrayList<OwnedPurchase>());
    }

    public List<OwnedPurchase> queryPurchases() {
        synchronized (sOwned) {
            return new ArrayList<OwnedPurchase>(sOwned);
        }
    }

    /** No payment can be made here: ends USER_CANCELED unless a test set a purchase of this sku. */
    public void launchBillingFlow(Activity activity, String sku, String payload, ResultListener listener) {
        List<OwnedPurchase> found = new ArrayList<OwnedPurchase>();
        for (OwnedPurchase p : queryPurchases()) {
            if (p.sku.equals(sku)) {
                found.add(p);
            }
        }
        Log.i("BillingClient", "stand-in: purchase flow for " + sku + (found.isEmpty() ? " ends unpaid" : " finds a test purchase"));
        answer(listener, found.isEmpty() ? USER_CANCELED : OK, found);
    }

    public void consume(String token, ResultListener listener) {
        boolean removed = false;
        synchronized (sOwned) {
            for (int i = sOwned.size() - 1; i >= 0; i--) {
                if (sOwned.get(i).token.equals(token)) {
                    sOwned.remove(i);
                    removed = true;
                }
            }
        }
        answer(listener, removed ? OK : ITEM_NOT_OWNED, new ArrayList<OwnedPurchase>());
    }

    /**
     * Does nothing here; the Play client unbinds from the store service.
     */
    public void endConnection() {
    }
}
