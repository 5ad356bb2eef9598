package com.gardevia.mobile_app.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.iab_util.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The products on sale and the purchases this install owns. Owned purchases ("local purchases")
 * are the unlock codes the server issued at the purchase sync; they are kept as JSON in
 * SharedPreferences and are the only thing that unlocks an archived record or raises the alert
 * limit.
 */
public class ProductHelper {
    private static final String LOG_COMPONENT = "ProductHelper";
    private static final String PREFS_NAME = "GardeviaPurchases";
    private static final String PREF_PURCHASES = "local_purchases";

    /** Alerts allowed without any purchase; each NOTIFICATIONS purchase adds its own count. */
    public static final int FREE_NOTIFICATIONS = 3;

    public enum Category {
        RECORDS, NOTIFICATIONS, PICTURES;

        /** Categories bought for the install as a whole, listed on the purchases screen. */
        public static final ArrayList<Category> UPGRADES = new ArrayList<Category>(Arrays.asList(NOTIFICATIONS));
    }

    public static class Product {
        private final String mItemId;
        private final Category mCategory;
        private final String mTitle;
        private final String mPrice;
        private final int mAlerts;
        private final boolean mConsumable;

        Product(String itemId, Category category, String title, String price, int alerts, boolean consumable) {
            mItemId = itemId;
            mCategory = category;
            mTitle = title;
            mPrice = price;
            mAlerts = alerts;
            mConsumable = consumable;
        }

        public String getItemId() { return mItemId; }
        public Category getCategory() { return mCategory; }
        public String getTitle() { return mTitle; }
        public String getPrice() { return mPrice; }
        /** Extra alerts this product allows. */
        public int getAlerts() { return mAlerts; }
        /** Consumable products are bought once per record and consumed after the server sync. */
        public boolean isConsumable() { return mConsumable; }

        public double getPriceUsd() {
            try {
                // Example: "$1.99" gives 1.99; a price that is not a number gives 0.
                return Double.parseDouble(mPrice.replace("$", ""));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * A kept purchase whose item id is not in this list counts in no category and adds no alerts.
     */
    private static final List<Product> PRODUCTS = Arrays.asList(
            new Product("record_unlock", Category.RECORDS, "Unlock this archived record", "$1.99", 0, true),
            new Product("record_mugshots", Category.PICTURES, "Unlock the mugshots of this record", "$0.99", 0, true),
            new Product("alerts_5", Category.NOTIFICATIONS, "5 extra alerts", "$0.99", 5, false),
            new Product("alerts_25", Category.NOTIFICATIONS, "25 extra alerts", "$2.99", 25, false));

    /** A purchase the server has confirmed, with the unlock code it issued. */
    public static class LocalPurchase {
        private final String mItemId;
        private final String mOrderId;
        private final String mUnlockCode;
        private final String mExtra;
        private final String mExtra2;

        public LocalPurchase(String itemId, String orderId, String unlockCode, String extra, String extra2) {
            mItemId = itemId;
            mOrderId = orderId;
            mUnlockCode = unlockCode;
            mExtra = extra;
            mExtra2 = extra2;
        }

        public String getItemId() { return mItemId; }
        public String getOrderId() { return mOrderId; }
        public String getUnlockCode() { return mUnlockCode; }
        /** The record id, for a record or pictures purchase. */
        public String getExtra() { return mExtra; }
        /** The record's label (the person's name), for a record or pictures purchase. */
        public String getExtra2() { return mExtra2; }

        JSONObject toJson() throws JSONException {
            // put with a null value drops the key, and fromJson then reads that field back as "".
            return new JSONObject().put("item_id", mItemId).put("order_id", mOrderId)
                    .put("unlock_code", mUnlockCode).put("extra", mExtra).put("extra2", mExtra2);
        }

        static LocalPurchase fromJson(JSONObject o) {
            return new LocalPurchase(o.optString("item_id"), o.optString("order_id"),
                    o.optString("unlock_code"), o.optString("extra"), o.optString("extra2"));
        }
    }

    private final Context mContext;
    /**
     * Purchases are loaded once, at construction, so changes saved by another instance are only
     * seen by a new instance.
     */
    private final ArrayList<LocalPurchase> mPurchases = new ArrayList<LocalPurchase>();

    public ProductHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        load();
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void load() {
        mPurchases.clear();
        try {
            // When nothing is stored, the default "[]" gives no purchases.
            JSONArray arr = new JSONArray(getPrefs().getString(PREF_PURCHASES, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                mPurchases.add(LocalPurchase.fromJson(arr.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // Purchases read before the bad entry stay loaded, and the next save writes only
            // those.
            Log.e(LOG_COMPONENT, "stored purchases unreadable: " + e);
        }
    }

    private void save() {
        JSONArray arr = new JSONArray();
        try {
            for (LocalPurchase p : mPurchases) {
                arr.put(p.toJson());
            }
        } catch (JSONException e) {
            Log.e(LOG_COMPONENT, "purchases not saved: " + e);
            return;
        }
        // apply writes in the background; the list in memory is already current.
        getPrefs().edit().putString(PREF_PURCHASES, arr.toString()).apply();
    }

    /**
     * Keeps the purchases that the server's purchase sync answered (its "purchases" array), each
     * with its unlock code; the record label comes from the payload of the billing purchase with
     * the same order id. A purchase already kept under that order id is replaced.
     */
    public void addServerPurchases(JSONArray serverPurchases, List<Purchase> sent) throws JSONException {
        for (int i = 0; i < serverPurchases.length(); i++) {
            JSONObject o = serverPurchases.getJSONObject(i);
            String orderId = o.optString("order_id");
            String label = "";
            if (sent != null) {
                for (Purchase p : sent) {
                    // If several sent purchases share the order id, the last one with a payload
                    // gives the label.
                    if (orderId.equals(p.getOrderId()) && p.getDeveloperPayload() != null) {
                        label = new RecordData(p.getDeveloperPayload()).getLabel();
                    }
                }
            }
            // Counting down keeps the indexes valid while removing. Every earlier copy of the
            // order id goes, so a repeated sync never leaves duplicates.
            for (int j = mPurchases.size() - 1; j >= 0; j--) {
                if (mPurchases.get(j).getOrderId().equals(orderId)) {
                    mPurchases.remove(j);
                }
            }
            // getString throws when item_id or unlock_code is missing; purchases added before that
            // stay in memory but are not saved.
            mPurchases.add(new LocalPurchase(o.getString("item_id"), orderId, o.getString("unlock_code"),
                    o.optString("extra"), label));
        }
        save();
    }

    public List<Product> getProducts(Category category) {
        ArrayList<Product> list = new ArrayList<Product>();
        for (Product p : PRODUCTS) {
            if (p.getCategory() == category) {
                list.add(p);
            }
        }
        return list;
    }

    public Product getProductByItemId(String itemId) {
        for (Product p : PRODUCTS) {
            if (p.getItemId().equals(itemId)) {
                return p;
            }
        }
        return null;
    }

    public String getCategoryName(Product product) {
        return product == null ? "" : getCategoryName(product.getCategory());
    }

    public String getCategoryName(Category category) {
        switch (category) {
            case RECORDS:
                return mContext.getString(R.string.purchases_category_records);
            case PICTURES:
                return mContext.getString(R.string.purchases_category_pictures);
            // Any other category, that is NOTIFICATIONS, lands here.
            default:
                return mContext.getString(R.string.purchases_category_notifications);
        }
    }

    public String getOwnedTextOfCategory(Category category) {
        if (category == Category.NOTIFICATIONS) {
            // Example: owning alerts_5 and alerts_25 gives a limit of 33, of which 30 are extra.
            return mContext.getString(R.string.purchases_owned_alerts, getNotificationLimit(),
                    getNotificationLimit() - FREE_NOTIFICATIONS);
        }
        int count = 0;
        for (LocalPurchase p : mPurchases) {
            Product product = getProductByItemId(p.getItemId());
            if (product != null && product.getCategory() == category) {
                count++;
            }
        }
        return mContext.getString(R.string.purchases_owned_count, count);
    }

    public boolean isOwned(String itemId) {
        for (LocalPurchase p : mPurchases) {
            if (p.getItemId().equals(itemId)) {
                return true;
            }
        }
        return false;
    }

    /** True while the category has a product left to buy: a consumable one, or one not owned. */
    public boolean isPurchasable(Category category) {
        for (Product p : getProducts(category)) {
            // RECORDS and PICTURES products are consumable, so those categories always stay
            // purchasable. NOTIFICATIONS stops once both alert products are owned.
            if (p.isConsumable() || !isOwned(p.getItemId())) {
                return true;
            }
        }
        return false;
    }

    public int getNotificationLimit() {
        int limit = FREE_NOTIFICATIONS;
        for (LocalPurchase p : mPurchases) {
            Product product = getProductByItemId(p.getItemId());
            if (product != null && product.getCategory() == Category.NOTIFICATIONS) {
                // Every kept purchase adds its count, so two alerts_5 purchases add 10.
                limit += product.getAlerts();
            }
        }
        return limit;
    }

    public boolean isUnderNotificationLimit(int noticeCount) {
        // With no purchase, a fourth alert is refused, since 3 < 3 is false.
        return noticeCount < getNotificationLimit();
    }

    /** The RECORDS purchase of this record, whose unlock code opens it; null when not bought. */
    public LocalPurchase getRecordPurchase(String recordId) {
        for (LocalPurchase p : mPurchases) {
            Product product = getProductByItemId(p.getItemId());
            // Only RECORDS purchases count; a PICTURES purchase of the same record does not open
            // it.
            if (product != null && product.getCategory() == Category.RECORDS && p.getExtra().equals(recordId)) {
                return p;
            }
        }
        return null;
    }

    public boolean isRecordOwned(String recordId) {
        return getRecordPurchase(recordId) != null;
    }

    /** Drops the record's purchase, e.g. when the server no longer accepts its unlock code. */
    public void removePurchasedRecord(String recordId) {
        LocalPurchase p;
        // This repeats until none is left, since a record may have been bought more than once.
        while ((p = getRecordPurchase(recordId)) != null) {
            mPurchases.remove(p);
        }
        save();
    }

    /** The purchases bought for one record (records and pictures). */
    public ArrayList<LocalPurchase> getRecordsOwned() {
        ArrayList<LocalPurchase> list = new ArrayList<LocalPurchase>();
        for (LocalPurchase p : mPurchases) {
            Product product = getProductByItemId(p.getItemId());
            // Everything but NOTIFICATIONS, so RECORDS and PICTURES.
            if (product != null && product.getCategory() != Category.NOTIFICATIONS) {
                list.add(p);
            }
        }
        return list;
    }
}
