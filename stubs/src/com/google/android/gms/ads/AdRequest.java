/*
 * Stand-in for Google Mobile Ads' AdRequest: an empty request; no ad ever loads.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code handed to AdListener.onAdFailedToLoad: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
