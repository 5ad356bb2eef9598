package com.gardevia.mobile_app;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Blocking form posts for background threads: post returns the answer's body, and
 * getResponseCode the HTTP code of that answer (0 when no answer came).
 */
public class WebClientHelper {
    private final SyncHttpClient mClient = new SyncHttpClient();
    private int mResponseCode;
    private String mResponse;

    public void setTimeout(int millis) {
        mClient.setTimeout(millis);
    }

    public String post(String url, RequestParams params) {
        mResponseCode = 0;
        mResponse = null;
        mClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mResponseCode = statusCode;
                mResponse = responseString;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mResponseCode = statusCode;
                mResponse = responseString != null ? responseString : String.valueOf(throwable);
            }
        });
        return mResponse;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
