/*
 * Runs the alert sync in two phases under one class-wide lock. First it posts every alert with
 * is_synced false to notice/sync/ and marks the ones the server accepts. Then it fetches
 * notice/matches/ for this install since the stored sync time and records each new match.
 * doWakefulWork and NoteSyncJob both call the static sync, and synchronized keeps two runs from
 * overlapping and logging the same match twice. Each stored match adds a USER_NOTICE_LOG row and
 * raises its alert's match count.
 */
package com.gardevia.mobile_app.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.gardevia.mobile_app.DbHelper;
import com.gardevia.mobile_app.MainActivity;
import com.gardevia.mobile_app.MainApplication;
import com.gardevia.mobile_app.WebClientHelper;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.SettingsHelper;
import com.gardevia.mobile_app.models.UserNotice;
import com.gardevia.mobile_app.models.UserNoticeDao;
import com.gardevia.mobile_app.models.UserNoticeLog;
import com.gardevia.mobile_app.models.UserNoticeLogDao;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Alert sync: sends each unsynced alert to the server, then stores the matches found since the
 * last note sync in USER_NOTICE_LOG, raises the alerts' match counts and posts a notification.
 */
public class NoteSyncService extends WakefulIntentService {
    private static final String LOG_COMPONENT = NoteSyncService.class.getName();
    /**
     * Differs from FaceProcessService's id 2, so the two notifications don't replace each other; a
     * newer alert notification replaces the older one.
     */
    public static final int NOTIFY_ID = 2001;
    private static final String CHANNEL_ID = "alerts";

    public NoteSyncService() {
        super("NoteSyncService");
    }

    @Override
    public void doWakefulWork(Intent intent) {
        sync(getApplicationContext());
    }

    /** Runs the whole sync (blocking); returns the number of new matches stored. */
    public static synchronized int sync(Context context) {
        MainApplication app = (MainApplication) context.getApplicationContext();
        DbHelper db = app.getDb();
        SettingsHelper settings = app.getSettings();
        String installId = settings.getInstallId();

        List<UserNotice> unsynced = db.getUserNoticeDao().queryBuilder()
                .where(UserNoticeDao.Properties.Is_synced.eq(false)).list();
        for (UserNotice notice : unsynced) {
            RequestParams params = new RequestParams();
            params.put("install_id", installId);
            params.put("notice_id", notice.getId());
            // A missing first name or location is sent as an empty string. Inactive alerts are
            // sent too, with is_active 0, which is how a deletion reaches the server.
            params.put("first_name", notice.getQ_first_name() == null ? "" : notice.getQ_first_name());
            params.put("last_name", notice.getQ_last_name());
            params.put("location", notice.getQ_location() == null ? "" : notice.getQ_location());
            params.put("is_active", notice.getIs_active() ? "1" : "0");
            // A failed post leaves the alert unsynced, so the next run sends it again.
            if (WebClientHelper.postForStatus("notice/sync/", params)) {
                notice.setIs_synced(true);
                db.getUserNoticeDao().update(notice);
            }
        }

        int newMatches = 0;
        // Taken before the request and saved as the next since value, so one run's window ends
        // where the next run's begins.
        Date now = new Date();
        try {
            JSONObject json = WebClientHelper.getJson(WebClientHelper.API_URL + "notice/matches/?install_id="
                    + Uri.encode(installId) + "&since=" + settings.getLastNoteSync().getTime());
            // Any status other than 1 returns 0 at once: no notification is posted and the
            // last-sync time is left as it was.
            if (json.getInt("status") != 1)
                return 0;
            // Book dates arrive as year-month-day text, parsed with a fixed Locale.US.
            SimpleDateFormat bookFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            JSONArray matches = json.getJSONArray("matches");
            for (int i = 0; i < matches.length(); i++) {
                JSONObject match = matches.getJSONObject(i);
                String noticeId = match.getString("notice_id");
                String arrestId = match.getString("id");
                UserNotice notice = db.getUserNoticeDao().load(noticeId);
                // Alerts removed here meanwhile, and arrests already logged for an alert, are skipped.
                if (notice == null || !notice.getIs_active())
                    continue;
                if (db.getUserNoticeLogDao().queryBuilder()
                        .where(UserNoticeLogDao.Properties.Note_id.eq(noticeId),
                                UserNoticeLogDao.Properties.Arrest_id.eq(arrestId))
                        .count() > 0)
                    continue;

                // The log row's key is a random UUID. Name, county_state and mugshot become empty
                // strings when absent, while a missing or malformed book_date throws and ends the
                // loop.
                UserNoticeLog log = new UserNoticeLog(UUID.randomUUID().toString(), noticeId, arrestId,
                        match.optString("name"), bookFormat.parse(match.getString("book_date")),
                        match.optString("county_state"), match.optString("mugshot"), now);
                db.getUserNoticeLogDao().insert(log);
                notice.setMatch_count(notice.getMatch_count() + 1);
                db.getUserNoticeDao().update(notice);
                newMatches++;
            }
            // Reached only when the whole list was read. After an exception, the rows already
            // inserted stay and the old since value is reused next time; the duplicate check then
            // skips what was logged.
            settings.setLastNoteSync(now);
        } catch (Throwable t) {
            Log.w(LOG_COMPONENT, t);
        }

        // Matches stored before an exception still trigger the notification.
        if (newMatches > 0)
            postNotification(context, newMatches);
        return newMatches;
    }

    private static void postNotification(Context context, int count) {
        Context appContext = context.getApplicationContext();
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O on; creating one that already exists leaves it as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    appContext.getString(R.string.alerts_channel), NotificationManager.IMPORTANCE_DEFAULT));

        Intent resultIntent = new Intent(appContext, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE exists from API 23. FLAG_UPDATE_CURRENT with the fixed request code
        // reuses one PendingIntent for every alert notification.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pi = PendingIntent.getActivity(appContext, NOTIFY_ID, resultIntent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setContentTitle(appContext.getString(R.string.alerts_notify_title))
                .setContentText(appContext.getString(R.string.alerts_notify_text, count))
                .setSmallIcon(R.drawable.ic_note)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_note_large))
                .setWhen(System.currentTimeMillis());
        nm.notify(NOTIFY_ID, builder.build());
    }
}
