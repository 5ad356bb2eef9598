package com.gardevia.mobile_app.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

/**
 * Job that OnAlarmReceiver schedules from Lollipop on: runs NoteSyncService's sync on a
 * background thread and reports the job finished.
 */
public class NoteSyncJob extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NoteSyncService.sync(getApplicationContext());
                } catch (Throwable t) {
                    Log.w("Gardevia", t);
                }
                // False: the job is not rescheduled, even when the sync threw.
                jobFinished(params, false);
            }
        }).start();
        // True means the work goes on in the thread, which must call jobFinished itself.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // This asks for a reschedule; the running thread is not stopped.
        return true;
    }
}
