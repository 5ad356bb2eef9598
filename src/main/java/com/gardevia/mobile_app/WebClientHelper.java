/*
 * Wraps a synchronous HTTP client so that one post call blocks the calling thread until the answer
 * arrives, then leaves the body and status code in instance fields. postForStatus builds on post
 * for the app's API calls that answer with a JSON status, and getJson fetches JSON through a plain
 * HttpURLConnection instead. post and getResponseCode share those fields, so read the code after
 * post and before the next post on the same instance.
 */
package com.gardevia.mobile_app;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking form posts for background threads: post returns the answer's body, and
 * getResponseCode the HTTP code of that answer (0 when no answer came).
 */
public class WebClientHelper {
    private static final String LOG_COMPONENT = WebClientHelper.class.getName();
    /** The server of the app's own calls (alerts, devices, purchases, face search). */
    public static final String API_URL = "https://mobile-api.gardevia.com/api-mobile/1/";

    private final SyncHttpClient mClient = new SyncHttpClient();
    private int mResponseCode;
    private String mResponse;

    public void setTimeout(int millis) {
        mClient.setTimeout(millis);
    }

    public String post(String url, RequestParams params) {
        // Reset first so that if neither handler method runs, the caller sees code 0 and a null
        // body rather than the previous answer's.
        mResponseCode = 0;
        mResponse = null;
        // SyncHttpClient runs the handler on this thread before post returns, which is why
        // mResponse can be returned right after.
        mClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mResponseCode = statusCode;
                mResponse = responseString;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mResponseCode = statusCode;
                // When no body came back, for example on a connection error, the exception's text
                // is returned instead, so callers still get a string to log.
                mResponse = responseString != null ? responseString : String.valueOf(throwable);
            }
        });
        return mResponse;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /** Blocking POST to API_URL + path; true on HTTP 200 with status 1. */
    public static boolean postForStatus(String path, RequestParams params) {
        try {
            WebClientHelper clientHelper = new WebClientHelper();
            clientHelper.setTimeout(60000);
            String serverResponse = clientHelper.post(API_URL + path, params);
            if (clientHelper.getResponseCode() == HttpURLConnection.HTTP_OK)
                return new JSONObject(serverResponse).getInt("status") == 1;
            Log.e(LOG_COMPONENT, "Error on " + path + ": " + serverResponse);
        } catch (Throwable t) {
            Log.w(LOG_COMPONENT, t);
        }
        return false;
    }

    /** Blocking GET of a JSON answer. */
    public static JSONObject getJson(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(60000);
        conn.setReadTimeout(60000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
