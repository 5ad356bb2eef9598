/*
 * Stand-in for cwac-wakeful's WakefulIntentService: an IntentService whose work is started with a
 * partial wake lock held, released once doWakefulWork has run.
 */
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {
    /** The lock is let go after this long even if the work never runs. */
    private static final long LOCK_TIMEOUT_MS = 10 * 60 * 1000L;
    private static PowerManager.WakeLock lock;

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gardevia:wakeful");
            lock.setReferenceCounted(true);
        }
        return lock;
    }

    private static synchronized void releaseLock(Context context) {
        PowerManager.WakeLock l = getLock(context);
        if (l.isHeld())
            l.release();
    }

    public static void sendWakefulWork(Context context, Intent intent) {
        getLock(context).acquire(LOCK_TIMEOUT_MS);
        try {
            if (context.startService(intent) == null)
                releaseLock(context);
        } catch (RuntimeException e) {
            releaseLock(context);
            throw e;
        }
    }

    public static void sendWakefulWork(Context context, Class<?> serviceClass) {
        sendWakefulWork(context, new Intent(context, serviceClass));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            releaseLock(this);
        }
    }
}
