/*
 * Drives the face search flow end to end under Robolectric, with the server from
 * TestUtil.ServerRule answering. A photo is fetched from that server and handed to FaceActivity as
 * the result of a content pick. The upload's broadcast starts FaceProcessService, which the test
 * then runs by hand until it stops itself. Outcomes are read from the DAO's rows, from the
 * broadcasts the shadow application recorded and from the notification manager. pickPhoto must run
 * before runService, because runService takes the next started service that the upload's receiver
 * queued.
 */
package com.gardevia.mobile_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.gardevia.mobile_app.models.FaceSearch;
import com.gardevia.mobile_app.models.FaceSearchDao;
import com.gardevia.mobile_app.receivers.FaceProcessReceiver;
import com.gardevia.mobile_app.receivers.FaceUploadReceiver;
import com.gardevia.mobile_app.services.FaceProcessService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceSearchTest {
    /**
     * pickPhoto downloads its image under WebClientHelper.API_URL, so the server held by this rule
     * must answer there for the whole of each test.
     */
    @Rule
    public TestUtil.ServerRule server = new TestUtil.ServerRule();

    /**
     * Robolectric's application for the running test; dao and runService cast it to
     * MainApplication to reach the database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Goes through the application's database session on every call, the same session that
     * runService clears.
     */
    private FaceSearchDao dao() {
        return ((MainApplication) app).getDb().getDaoSession().getFaceSearchDao();
    }

    /**
     * Scans the recorded broadcasts in the order they were sent and returns the first explicit one
     * whose component names the given receiver class. Broadcasts without a component are skipped,
     * and null means none reached that receiver, which the failure test asserts.
     */
    private Intent broadcastTo(Class<?> receiver) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Picks the server's mugshot of record 3 in FaceActivity; returns the pending row once uploaded. */
    private FaceSearch pickPhoto() throws Exception {
        // The image is copied into the cache directory so the pick result can point at it with a
        // file Uri; REPLACE_EXISTING lets the copy succeed when the file is already there.
        File png = new File(app.getCacheDir(), "pick.png");
        try (InputStream in = new URL(WebClientHelper.API_URL + "mugshots/arrested-3.png").openStream()) {
            Files.copy(in, png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // setup() brings the activity to the resumed state before its pick button is clicked.
        FaceActivity activity = Robolectric.buildActivity(FaceActivity.class).setup().get();
        activity.findViewById(R.id.btnPickPhoto).performClick();
        // The click must have started a content picker for a result, and its intent is reused so
        // the answer matches that same request.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Answering RESULT_OK with the cached file's Uri plays the part of the user choosing that
        // image.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // Polls until a broadcast addressed to FaceUploadReceiver exists; only after that is
        // exactly one row with pending status expected.
        assertTrue(TestUtil.waitFor(() -> broadcastTo(FaceUploadReceiver.class) != null));
        List<FaceSearch> rows = dao().loadAll();
        assertEquals(1, rows.size());
        assertEquals(FaceProcessService.STATUS_PENDING, rows.get(0).getStatus());
        return rows.get(0);
    }

    /** The upload's broadcast reached FaceUploadReceiver, which started FaceProcessService: run it to its end. */
    private void runService() {
        // Idling the main looper delivers the queued broadcast, so FaceUploadReceiver can start
        // the service before getNextStartedService reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FaceProcessService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given one start command with flags 0 and start id 1.
        FaceProcessService service = Robolectric.buildService(FaceProcessService.class, started).create().startCommand(0, 1).get();
        // Waits for the service to call stopSelf, which marks the end of its work.
        assertTrue(TestUtil.waitFor(() -> shadowOf(service).isStoppedBySelf()));
        // Idling again delivers whatever the service posted to the main thread; the session clear
        // that follows drops cached entities, so later loads read the rows the service wrote.
        shadowOf(Looper.getMainLooper()).idle();
        ((MainApplication) app).getDb().getDaoSession().clear();
    }

    @Test
    public void pickedPhotoIsSearchedAndNotificationOpensMatches() throws Exception {
        FaceSearch search = pickPhoto();
        runService();
        // Loaded after the session clear, so it holds the status and check count that the service
        // stored.
        FaceSearch done = dao().load(search.getId());
        assertEquals(FaceProcessService.STATUS_DONE, done.getStatus());
        assertEquals(2, done.getCheck_count());

        // The service's broadcast reached FaceProcessReceiver, which posted the notification.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the service's NOTIFY_ID; a missing notification would fail on the next
        // line.
        Notification notification = shadowOf(nm).getNotification(FaceProcessService.NOTIFY_ID);
        assertTrue(notification.contentIntent.isImmutable()); // SDK 31+ throws without a mutability flag
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FaceActivity.class.getName(), open.getComponent().getClassName());

        // FaceActivity is built from the notification's saved intent, and the test waits until its
        // list holds more than one item, with row 0 ending in the done status text.
        FaceActivity face = Robolectric.buildActivity(FaceActivity.class, open).setup().get();
        ListView list = face.findViewById(R.id.faceList);
        assertTrue(TestUtil.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        assertTrue(list.getAdapter().getItem(0).toString().endsWith(face.getString(R.string.face_status_done)));

        // The best match is the record whose mugshot was uploaded; tapping it opens its details.
        JSONObject best = FaceProcessService.fetchStatus(search.getId()).getJSONArray("records").getJSONObject(0);
        assertTrue(best.getString("mugshot").endsWith("arrested-3.png"));
        // Position 1 is the first row after row 0, and it must start DetailActivity with that best
        // record's id as arrest_id.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(face).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(best.getString("id"), detail.getStringExtra("arrest_id"));
    }

    @Test
    public void searchFailsWhenItsChecksRunOut() throws Exception {
        FaceSearch search = pickPhoto();
        // Storing a count one below MAX_CHECKS before the service runs makes its one check the
        // last one allowed.
        search.setCheck_count(FaceProcessService.MAX_CHECKS - 1);
        dao().update(search);
        runService();
        // The server still answered "pending", but that was the last check.
        assertEquals(FaceProcessService.STATUS_FAILED, dao().load(search.getId()).getStatus());
        // Failure sends nothing to FaceProcessReceiver, so no notification is posted under
        // NOTIFY_ID either.
        assertNull(broadcastTo(FaceProcessReceiver.class));
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(FaceProcessService.NOTIFY_ID));
    }
}
