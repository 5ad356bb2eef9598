package com.gardevia.mobile_app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.gardevia.mobile_app.receivers.OnAlarmReceiver;
import com.loopj.android.http.RequestParams;

/**
 * Push and alarm set-up for alerts: registers the device with GCM and with the Gardevia server,
 * and schedules the repeating alarm whose receiver starts the alert sync.
 */
public class NotifyHelper {
    private static final String LOG_COMPONENT = NotifyHelper.class.getName();
    /** Same sender id as GCMIntentService's. */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private final Context mContext;
    private AsyncTask<Void, Void, Void> mRegisterTask;

    public NotifyHelper(Context context) {
        mContext = context;
    }

    /** The running server registration task, or null when none was started. */
    public AsyncTask<Void, Void, Void> getRegisterTask() {
        return mRegisterTask;
    }

    /**
     * Registers with GCM when there is no registration yet (the answer arrives in
     * GCMIntentService.onRegistered); with one the server lacks, registers it on the server in the
     * background. Then schedules the sync alarm.
     */
    public void setup() {
        try {
            final String regId = GCMRegistrar.getRegistrationId(mContext);
            if (regId == null || regId.equals("")) {
                GCMRegistrar.register(mContext, SENDER_ID);
            } else if (!GCMRegistrar.isRegisteredOnServer(mContext)) {
                mRegisterTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        registerOnGardevia(regId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        mRegisterTask = null;
                    }
                };
                mRegisterTask.execute();
            }
        } catch (Throwable t) {
            Log.w(LOG_COMPONENT, t);
        }
        scheduleAlarm();
    }

    /** Repeating inexact alarm, twice a day, handled by OnAlarmReceiver; replaces an earlier one. */
    private void scheduleAlarm() {
        try {
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(mContext, OnAlarmReceiver.class);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, flags);
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_DAY,
                    AlarmManager.INTERVAL_HALF_DAY, pi);
        } catch (Throwable t) {
            Log.w(LOG_COMPONENT, t);
        }
    }

    /** Tells the server of the registration (blocking); true when it took it. */
    public boolean registerOnGardevia(String regId) {
        boolean ok = postDevice("device/register/", regId);
        if (ok)
            GCMRegistrar.setRegisteredOnServer(mContext, true);
        return ok;
    }

    /** Tells the server to drop the registration (blocking). */
    public boolean unregisterOnGardevia(String regId) {
        boolean ok = postDevice("device/unregister/", regId);
        if (ok)
            GCMRegistrar.setRegisteredOnServer(mContext, false);
        return ok;
    }

    private boolean postDevice(String path, String regId) {
        RequestParams params = new RequestParams();
        params.put("install_id", ((MainApplication) mContext.getApplicationContext()).getSettings().getInstallId());
        params.put("reg_id", regId);
        return WebClientHelper.postForStatus(path, params);
    }
}
