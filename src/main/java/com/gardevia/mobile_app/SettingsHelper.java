package com.gardevia.mobile_app;

import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Patterns;

import com.gardevia.mobile_app.helpers.LastCountyData;

import java.util.Date;
import java.util.UUID;

/**
 * The app's settings, kept in the same SharedPreferences file as the search history.
 */
public class SettingsHelper {
    private static final String LOG_COMPONENT = "SettingsHelper";

    static final String PREFS_NAME = "AppSettingsGardeVia";
    private static final String KEY_LAST_MAIN_TAB = "LAST_MAIN_TAB";
    private static final String KEY_LAST_NOTE_SYNC = "LAST_NOTE_SYNC";
    private static final String KEY_INSTALL_ID = "INSTALL_ID";
    private static final String KEY_LAST_COUNTY = "LAST_COUNTY";
    private static final String KEY_EMAIL = "EMAIL";
    private static final String KEY_RESTORE_REQUESTED = "RESTORE_REQUESTED";

    private final Context mContext;
    private final SharedPreferences mPrefs;

    public SettingsHelper(Context context) {
        // The application context keeps the helper from holding an Activity past its life.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getLastMainTab() {
        return mPrefs.getInt(KEY_LAST_MAIN_TAB, 0);
    }

    public void setLastMainTab(int tab) {
        mPrefs.edit().putInt(KEY_LAST_MAIN_TAB, tab).commit();
    }

    /** Time of the last alert sync; the epoch when none was made. */
    public Date getLastNoteSync() {
        return new Date(mPrefs.getLong(KEY_LAST_NOTE_SYNC, 0L));
    }

    public void setLastNoteSync(Date date) {
        // date must not be null; only its millisecond time is stored.
        mPrefs.edit().putLong(KEY_LAST_NOTE_SYNC, date.getTime()).commit();
    }

    /** The id of this install, made on first use and kept by the backup agent. */
    public synchronized String getInstallId() {
        // The method is synchronized on this instance, so two threads sharing it cannot make and
        // store two different ids.
        String installId = mPrefs.getString(KEY_INSTALL_ID, "");
        if (installId.length() == 0) {
            installId = UUID.randomUUID().toString();
            resetInstallId(installId);
        }
        return installId;
    }

    /** Replaces the install id (a restore brings back the one of an earlier install). */
    public synchronized void resetInstallId(String installId) {
        mPrefs.edit().putString(KEY_INSTALL_ID, installId).commit();
        // Tells the backup service that the preferences changed, so the new id goes into the next
        // backup.
        new BackupManager(mContext).dataChanged();
    }

    public LastCountyData getLastCounty() {
        return new LastCountyData(mPrefs.getString(KEY_LAST_COUNTY, ""));
    }

    public void setLastCounty(LastCountyData lastCounty) {
        mPrefs.edit().putString(KEY_LAST_COUNTY, lastCounty.toString()).commit();
    }

    /** The user's email address, or "" when none was given. */
    public String getEmail() {
        return mPrefs.getString(KEY_EMAIL, "");
    }

    public void setEmail(String email) {
        mPrefs.edit().putString(KEY_EMAIL, email).commit();
    }

    public static boolean isEmailValid(String email) {
        // Null and "" both fail, so an empty field is never saved.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Asks the backup manager once per install to restore the backed-up install id. */
    public void checkAndDoRestore() {
        // The request is made at most once per install: the flag is stored before asking, so a
        // request that throws is not retried.
        if (mPrefs.getBoolean(KEY_RESTORE_REQUESTED, false))
            return;
        mPrefs.edit().putBoolean(KEY_RESTORE_REQUESTED, true).commit();
        try {
            int result = new BackupManager(mContext).requestRestore(new RestoreObserver() {
                @Override
                public void restoreFinished(int error) {
                    Log.d(LOG_COMPONENT, "restore finished: " + error);
                }
            });
            Log.d(LOG_COMPONENT, "restore requested: " + result);
        } catch (Throwable t) {
            Log.w(LOG_COMPONENT, "restore request failed", t);
        }
    }
}
