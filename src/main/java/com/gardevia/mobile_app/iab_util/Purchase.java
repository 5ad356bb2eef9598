package com.gardevia.mobile_app.iab_util;

/**
 * One purchase as the billing service reports it: the product's item id (sku), the order id, the
 * purchase token (used to consume it) and the developer payload given when it was bought (for a
 * record purchase, the RecordData string of that record).
 */
public class Purchase {
    private final String mSku;
    private final String mOrderId;
    private final String mToken;
    private final String mDeveloperPayload;

    /**
     * All four values are fixed here; the class has no setters.
     */
    public Purchase(String sku, String orderId, String token, String developerPayload) {
        mSku = sku;
        mOrderId = orderId;
        mToken = token;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        // Only the sku and order id are printed; the token and developer payload are left out.
        return "Purchase(" + mSku + ", " + mOrderId + ")";
    }
}
