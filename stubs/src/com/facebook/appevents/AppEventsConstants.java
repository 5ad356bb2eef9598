/*
 * Stand-in for the Facebook SDK's AppEventsConstants: the event and parameter names that the app
 * logs through the stand-in AppEventsLogger.
 */
package com.facebook.appevents;

public final class AppEventsConstants {
    private AppEventsConstants() {}

    public static final String EVENT_NAME_SEARCHED = "fb_mobile_search";
    public static final String EVENT_NAME_VIEWED_CONTENT = "fb_mobile_content_view";

    public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
    public static final String EVENT_PARAM_SEARCH_STRING = "fb_search_string";
    public static final String EVENT_PARAM_SUCCESS = "fb_success";
    public static final String EVENT_PARAM_NUM_ITEMS = "fb_num_items";
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";
}
