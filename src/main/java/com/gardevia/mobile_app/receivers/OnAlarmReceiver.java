/*
 * When its alarm fires, resets the stored last-note-sync time to the epoch and starts note
 * syncing. Before Android 5 it runs NoteSyncService under a wake lock; otherwise it schedules a
 * NoteSyncJob that JobScheduler runs once any network is available. Failures are only logged.
 */
package com.gardevia.mobile_app.receivers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.gardevia.mobile_app.MainApplication;
import com.gardevia.mobile_app.services.NoteSyncJob;
import com.gardevia.mobile_app.services.NoteSyncService;

import java.util.Date;

public class OnAlarmReceiver extends BroadcastReceiver {

    /**
     * Job id counter: each alarm takes the next value, and because it is static it restarts at
     * 10000 whenever the process does.
     */
    private static int myID = 10000;
    private static final String LOG_COMPONENT = "OnAlarmReceiver";

    @Override
	public void onReceive(Context context, Intent intent){
		Log.d(LOG_COMPONENT, "Sync Notice Alarm Activated");
        try {
            //reset last note sync to the epoch
            MainApplication app = (MainApplication)context.getApplicationContext();
            // The reset is stored before either branch dispatches the sync work.
            Date lastNoteSync = new Date(0l);
            app.getSettings().setLastNoteSync(lastNoteSync);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                WakefulIntentService.sendWakefulWork(context, NoteSyncService.class);

            } else {
                // Scheduling with an id already in use replaces that job, so a fresh id keeps
                // earlier pending jobs in place.
                JobInfo.Builder builder = new JobInfo.Builder(myID++,
                        new ComponentName(context, NoteSyncJob.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

                // notify scheduler
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(builder.build());
            }
        }
        catch (Throwable caught) {
            Log.w("Gardevia", caught);
        }
	}
}
