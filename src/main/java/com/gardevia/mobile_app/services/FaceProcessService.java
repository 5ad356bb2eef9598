package com.gardevia.mobile_app.services;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.gardevia.mobile_app.MainApplication;
import com.gardevia.mobile_app.WebClientHelper;
import com.gardevia.mobile_app.models.FaceSearch;
import com.gardevia.mobile_app.models.FaceSearchDao;
import com.gardevia.mobile_app.receivers.FaceProcessReceiver;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

/**
 * Checks each pending face search with the server until it is done, or failed once its checks run
 * out, then tells FaceProcessReceiver so that it posts the "complete" notification.
 */
public class FaceProcessService extends WakefulIntentService {
    private static final String LOG_COMPONENT = "FaceProcessService";

    /** Id of the face search notification (posted by FaceProcessReceiver). */
    public static final Integer NOTIFY_ID = 2;

    /** FACE_SEARCH status codes. */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_FAILED = 2;

    /** Checks a search gets before it is marked failed. */
    public static final int MAX_CHECKS = 10;
    private static final long CHECK_DELAY_MS = 2000;

    public FaceProcessService() {
        super("FaceProcessService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        FaceSearchDao dao = ((MainApplication) getApplicationContext()).getDb().getDaoSession().getFaceSearchDao();
        boolean anyDone = false;
        List<FaceSearch> pending = getPending(dao);
        // Each pass checks every pending search once, and every check raises its count. A search
        // therefore leaves the loop after at most MAX_CHECKS passes: about 10 × 2 s of sleeping
        // plus request time.
        while (!pending.isEmpty()) {
            for (FaceSearch search : pending) {
                JSONObject json = fetchStatus(search.getId());
                // No answer counts as a check that is still pending.
                String state = json != null ? json.optString("state") : "pending";
                // The count rises before the limit test, so the 10th check without "done" marks
                // the search failed.
                search.setCheck_count(search.getCheck_count() + 1);
                if ("done".equals(state)) {
                    search.setStatus(STATUS_DONE);
                    anyDone = true;
                } else if ("failed".equals(state) || search.getCheck_count() >= MAX_CHECKS) {
                    search.setStatus(STATUS_FAILED);
                }
                // Saved even while still pending, so the raised check count survives a restart of
                // the service.
                dao.update(search);
            }
            // Re-queried rather than filtered, so searches added during a pass are picked up in
            // the next one.
            pending = getPending(dao);
            if (!pending.isEmpty()) {
                SystemClock.sleep(CHECK_DELAY_MS);
            }
        }
        // Only a finished search triggers the notification; a run where every search failed stays
        // silent.
        if (anyDone) {
            sendBroadcast(new Intent(this, FaceProcessReceiver.class));
        }
    }

    private static List<FaceSearch> getPending(FaceSearchDao dao) {
        return dao.queryBuilder().where(FaceSearchDao.Properties.Status.eq(STATUS_PENDING)).list();
    }

    /**
     * Asks the server for the state of a face search; its answer has the shape of search/ (the
     * matching records) plus "state". Returns null when the server can't be reached.
     */
    public static JSONObject fetchStatus(String faceId) {
        try {
            return WebClientHelper.getJson(WebClientHelper.API_URL + "face/status/?face_id=" + URLEncoder.encode(faceId, "UTF-8"));
        } catch (Exception e) {
            Log.e(LOG_COMPONENT, "face status failed: " + e);
            return null;
        }
    }

}
