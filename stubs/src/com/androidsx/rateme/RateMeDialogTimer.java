/*
 * Stand-in for RateMe's RateMeDialogTimer: counts the app's launches and keeps the first launch
 * date in SharedPreferences, and answers from them whether the rating dialog is due. Rate stops
 * the asking for good; Later starts the count again.
 */
package com.androidsx.rateme;

import android.content.Context;
import android.content.SharedPreferences;

public final class RateMeDialogTimer {
    private static final String PREFS = "rateme_stub";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCHES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private RateMeDialogTimer() {}

    public static void onStart(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0)
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        editor.putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1);
        editor.apply();
    }

    public static boolean shouldShowRateDialog(Context context, int installDays, int launchTimes) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_OPT_OUT, false))
            return false;
        long installDate = prefs.getLong(KEY_INSTALL_DATE, 0);
        return installDate != 0
                && prefs.getInt(KEY_LAUNCHES, 0) >= launchTimes
                && System.currentTimeMillis() - installDate >= installDays * DAY_MS;
    }

    /** Rate: never ask again. */
    static void setOptOut(Context context) {
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    /** Later: count the days and launches again from now. */
    static void restart(Context context) {
        prefs(context).edit()
                .putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                .putInt(KEY_LAUNCHES, 0)
                .apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
