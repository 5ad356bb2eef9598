/*
 * Robolectric tests that drive the alert feature end to end against the test server that the rule
 * starts. One test adds an alert from the main pager's Alerts tab, one edits and deletes alerts
 * through the action mode on the separate alerts screens, and one checks the three ways a sync
 * starts: a started service, an alarm that schedules a job, and a push message. The helpers write
 * alerts straight into the application's one database, count the matches logged per alert, find a
 * fragment's view, and run the sync service the app asked the system to start. Every test checks
 * its result by reading the database back after the UI steps.
 */
package com.gardevia.mobile_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gcm.GCMRegistrar;
import com.gardevia.mobile_app.adapters.MainTabLayout;
import com.gardevia.mobile_app.models.UserNotice;
import com.gardevia.mobile_app.models.UserNoticeLog;
import com.gardevia.mobile_app.models.UserNoticeLogDao;
import com.gardevia.mobile_app.services.NoteSyncJob;
import com.gardevia.mobile_app.services.NoteSyncService;
import com.gardevia.mobile_app.ui.NotifsFragment;
import com.gardevia.mobile_app.ui.NotifsLogFragment;
import com.gardevia.mobile_app.ui.NotifsModifyFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.UUID;

/** Alerts: the Alerts tab and screen, the alert sync with its three starters, push registration. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /**
     * The syncs, registration calls and match logs in these tests all come from this rule's
     * server, so its data decides how many matches get logged.
     */
    @Rule
    public TestUtil.ServerRule server = new TestUtil.ServerRule();

    /**
     * This is the application Robolectric built from the manifest, and its database and settings
     * are what the assertions read.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    /**
     * Each call asks the application, so the helpers see the same DbHelper the screens write to.
     */
    private DbHelper db() {
        return app.getDb();
    }

    private UserNotice addNotice(String first, String last) {
        // The date is the number of alerts already stored, read as milliseconds: the first alert
        // gets 0, the second 1, the third 2, so sorting by date keeps insertion order.
        Date added = new Date(db().getUserNoticeDao().count()); // list order = insertion order
        // The arguments are id, last name, first name, an empty location shown as "All States",
        // both dates, 0 matches, active, and not yet synced.
        UserNotice n = new UserNotice(UUID.randomUUID().toString(), last, first, "", "All States",
                added, added, 0, true, false);
        db().getUserNoticeDao().insert(n);
        return n;
    }

    /**
     * This counts the log rows whose Note_id is this alert's id, which are the matches the sync
     * recorded for it.
     */
    private long logCount(String noticeId) {
        return db().getUserNoticeLogDao().queryBuilder()
                .where(UserNoticeLogDao.Properties.Note_id.eq(noticeId)).count();
    }

    /**
     * Only a fragment of exactly this class that already has a view matches, and subclasses do
     * not; if none matches, the test fails with the class name.
     */
    private static View viewOf(BaseActivity a, Class<? extends Fragment> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getClass() == cls && f.getView() != null)
                return f.getView();
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Starts the sync service the app asked for, as the system would, and runs its work. */
    private void runStartedSync() {
        Intent started;
        // Services started before the sync, such as registration, are taken off the queue and
        // skipped. If the queue has no sync intent, it returns null and the loop fails.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!NoteSyncService.class.getName().equals(started.getComponent().getClassName()));
        // The built service gets the same intent and its doWakefulWork is called directly, rather
        // than going through the system's start path.
        Robolectric.buildService(NoteSyncService.class, started).create().get().doWakefulWork(started);
    }

    private static void clickRow(ListView list, int position) {
        // getChildAt returns null for a row that has not been laid out, so the wait comes first.
        TestUtil.waitFor(() -> list.getChildCount() > position);
        // The item id comes from the adapter, so the listener gets the same three values a real
        // tap would give it.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void alertAddedOnTheTabIsSyncedAndItsMatchesShow() {
        // Both permissions are granted before the activity starts, so its setup finds them already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 2 is the Alerts tab. Once btnAddAlert can be found, NotifsFragment's view exists.
        a.getViewPager().setCurrentItem(2);
        TestUtil.waitFor(() -> a.findViewById(R.id.btnAddAlert) != null);
        View tab = viewOf(a, NotifsFragment.class);
        // No alerts are stored yet, so the empty-list text shows.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.noResults).getVisibility());

        tab.findViewById(R.id.btnAddAlert).performClick();
        // The add button moves the pager to page 8, which holds the form fragment.
        TestUtil.waitFor(() -> a.getViewPager().getCurrentItem() == 8);
        View form = viewOf(a, NotifsModifyFragment.class);
        ((TextView) form.findViewById(R.id.txtFirstName)).setText("John");
        ((TextView) form.findViewById(R.id.txtLastName)).setText("Smith");
        form.findViewById(R.id.btncreatealert).performClick();
        // getUserNoticeCount counts only active alerts, and the database was empty before this
        // save.
        assertEquals(1, db().getUserNoticeCount());
        UserNotice notice = db().getUserNoticeDao().loadAll().get(0);

        // Saving started the sync service. Running it uploads the alert, marks it synced and logs
        // the server's matches for it.
        runStartedSync();
        assertTrue(db().getUserNoticeDao().load(notice.getId()).getIs_synced());
        long matches = logCount(notice.getId());
        assertTrue(matches > 0);
        // Only one alert exists, so the total match count must equal its own log count.
        assertEquals(matches, db().getNoticeMatchCount());
        // The sync posted a notification, and tapping it leads back into MainActivity.
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

        // on the next page change the Alerts tab icon is tinted; the row shows the count
        a.getViewPager().setCurrentItem(3);
        ImageView icon = ((MainTabLayout) a.findViewById(R.id.sliding_tabs)).getTabAt(2).getCustomView().findViewById(R.id.tab_icon);
        assertEquals(0xfff42b51, ((PorterDuffColorFilter) icon.getColorFilter()).getColor());
        a.getViewPager().setCurrentItem(2);
        // Each poll looks the fragment's view up again, so the list is read from whatever view is
        // current after the page change.
        TestUtil.waitFor(() -> ((ListView) viewOf(a, NotifsFragment.class).findViewById(R.id.resultsView)).getChildCount() == 1);
        ListView list = viewOf(a, NotifsFragment.class).findViewById(R.id.resultsView);
        // The row text is the alerts_match_count string formatted with this alert's match count.
        assertEquals(app.getString(R.string.alerts_match_count, matches),
                ((TextView) list.getChildAt(0).findViewById(R.id.matchCount)).getText().toString());

        // the alert's log lists its matches and clears its count
        clickRow(list, 0);
        // Tapping a row opens page 9, the log of that alert.
        TestUtil.waitFor(() -> a.getViewPager().getCurrentItem() == 9);
        ListView log = viewOf(a, NotifsLogFragment.class).findViewById(R.id.resultsView);
        TestUtil.waitFor(() -> log.getAdapter() != null);
        assertEquals(matches, log.getAdapter().getCount());
        // Opening the log resets the stored match count to zero.
        assertEquals(0, db().getNoticeMatchCount());
        // a match opens its details
        clickRow(log, 0);
        // Page 7 is the record details page.
        assertEquals(7, a.getViewPager().getCurrentItem());

        // the same alert again is refused
        a.getViewPager().setCurrentItem(2);
        // The pager must have settled on the Alerts tab before its add button is clicked.
        TestUtil.waitFor(() -> a.getViewPager().getCurrentItem() == 2);
        viewOf(a, NotifsFragment.class).findViewById(R.id.btnAddAlert).performClick();
        TestUtil.waitFor(() -> a.getViewPager().getCurrentItem() == 8);
        View form2 = viewOf(a, NotifsModifyFragment.class);
        ((TextView) form2.findViewById(R.id.txtFirstName)).setText("John");
        ((TextView) form2.findViewById(R.id.txtLastName)).setText("Smith");
        form2.findViewById(R.id.btncreatealert).performClick();
        // The same first name, last name and location as an active alert makes a duplicate, so
        // only a toast appears.
        assertEquals("This is a duplicate. Save canceled.", ShadowToast.getTextOfLatestToast());
        // The DAO count includes inactive rows, so this proves nothing at all was inserted.
        assertEquals(1, db().getUserNoticeDao().count());
    }

    @Test
    public void actionModeEditsAndDeletesAndAddStopsAtTheLimit() {
        // The dates from addNotice put Maria Johnson in row 0, which is the row the long presses
        // below target.
        UserNotice first = addNotice("Maria", "Johnson");
        addNotice("", "Garcia");
        ActivityController<NotifsActivity> alerts = Robolectric.buildActivity(NotifsActivity.class).setup();
        NotifsActivity a = alerts.get();
        ListView list = a.findViewById(R.id.resultsView);

        // edit: the long press opens the action mode, edit opens the form screen with the alert
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        assertNotNull(a.getCurrentActionMode());
        a.getCurrentActionMode().getMenu().performIdentifierAction(R.id.edit_alert, 0);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(NotifsModifyActivity.class.getName(), edit.getComponent().getClassName());
        // The form screen finds the alert to edit through the "notice_id" extra.
        assertEquals(first.getId(), edit.getStringExtra("notice_id"));
        NotifsModifyActivity m = Robolectric.buildActivity(NotifsModifyActivity.class, edit).setup().get();
        TextView firstName = m.findViewById(R.id.txtFirstName);
        assertEquals("Maria", firstName.getText().toString());
        firstName.setText("Anna");
        ((TextView) m.findViewById(R.id.spnState)).setText("Arizona"); // the picker's answer
        ((TextView) m.findViewById(R.id.spnCounty)).setText("All Counties");
        m.findViewById(R.id.btncreatealert).performClick();
        UserNotice edited = db().getUserNoticeDao().load(first.getId());
        // Arizona with All Counties is stored as location "az-" and full location "Arizona". The
        // three fields are joined so that one assert checks them all.
        assertEquals("Anna az- Arizona", edited.getQ_first_name() + " " + edited.getQ_location() + " " + edited.getQ_location_full());
        // There are still two active alerts, so the edit updated the row instead of adding one.
        assertEquals(2, db().getUserNoticeCount());
        assertTrue(m.isFinishing());

        // delete: the alert turns inactive and unsynced, leaves the list, and is synced away
        shadowOf(app).clearStartedServices();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        a.getCurrentActionMode().getMenu().performIdentifierAction(R.id.delete_alert, 0);
        // Deleting ends the action mode.
        assertNull(a.getCurrentActionMode());
        UserNotice deleted = db().getUserNoticeDao().load(first.getId());
        // The row stays in the database but is inactive and unsynced, so the next sync still has
        // it to send.
        assertFalse(deleted.getIs_active() || deleted.getIs_synced());
        // The adapter now holds only Garcia, the one remaining active alert.
        assertEquals(1, list.getAdapter().getCount());
        runStartedSync();
        // After the sync, the inactive row is marked synced.
        assertTrue(db().getUserNoticeDao().load(first.getId()).getIs_synced());

        // tap opens the log screen of the alert
        clickRow(list, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(NotifsLogActivity.class.getName(), open.getComponent().getClassName());
        // The log screen gets the id of the alert in the tapped row.
        assertEquals(((UserNotice) list.getAdapter().getItem(0)).getId(), open.getStringExtra("notice_id"));
        // there a match opens the record's details screen: no pager, no page 7
        alerts.pause(); // as the new screen's start does: it takes the shared banner ad
        ActivityController<NotifsLogActivity> logScreen = Robolectric.buildActivity(NotifsLogActivity.class, open).setup();
        ListView log = logScreen.get().findViewById(R.id.resultsView);
        clickRow(log, 0);
        Intent details = shadowOf(logScreen.pause().get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), details.getComponent().getClassName());
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, details).setup().get();
        TextView name = d.findViewById(R.id.txtName);
        // The details load asynchronously, so the wait lasts until the shown name equals the log
        // entry's name.
        assertTrue(TestUtil.waitFor(() -> name.getText().toString()
                .equals(((UserNoticeLog) log.getAdapter().getItem(0)).getName())));

        // add: the form screen below the limit, the purchase screen at it
        a.findViewById(R.id.btnAddAlert).performClick();
        // With two active alerts, the add button opens the form screen.
        assertEquals(NotifsModifyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        addNotice("", "Brown");
        // With four active alerts the limit is reached, so the button opens the purchase screen
        // for the NOTIFICATIONS category instead.
        addNotice("", "Miller");
        a.findViewById(R.id.btnAddAlert).performClick();
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(MakePurchaseActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("NOTIFICATIONS", buy.getStringExtra("category_id"));
    }

    @Test
    public void registrationPushMessageAndAlarmEachReachTheServer() throws Exception {
        // registration: the helper asks GCM, whose answer reaches GCMIntentService, then the server
        new NotifyHelper(app).setup();
        // The next started service is the registration request that setup made.
        Intent reg = shadowOf(app).getNextStartedService();
        // Starting GCMIntentService with that intent hands it the registration, and it then
        // reports to the server asynchronously.
        Robolectric.buildService(GCMIntentService.class, reg).create().startCommand(0, 1);
        assertTrue(TestUtil.waitFor(() -> GCMRegistrar.isRegisteredOnServer(app)));
        // a registration that the server lacks is sent again at the next start
        GCMRegistrar.setRegisteredOnServer(app, false);
        // A second setup sees the registration missing on the server and sends it again.
        new NotifyHelper(app).setup();
        assertTrue(TestUtil.waitFor(() -> GCMRegistrar.isRegisteredOnServer(app)));

        // the alarm it scheduled: OnAlarmReceiver -> NoteSyncJob -> sync
        UserNotice notice = addNotice("", "Smith");
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Firing the alarm that setup scheduled reaches OnAlarmReceiver, which schedules exactly
        // one NoteSyncJob.
        shadowOf(am).getNextScheduledAlarm().operation.send();
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(TestUtil.waitFor(() -> js.getAllPendingJobs().size() == 1));
        assertEquals(NoteSyncJob.class.getName(), js.getAllPendingJobs().get(0).getService().getClassName());
        NoteSyncJob job = Robolectric.buildService(NoteSyncJob.class).create().get();
        // Returning true from onStartJob means the work goes on until the job reports itself
        // finished, which is why the next line waits for that.
        assertTrue(job.onStartJob(null));
        assertTrue(TestUtil.waitFor(() -> shadowOf(job).getIsJobFinished()));
        long matches = logCount(notice.getId());
        assertTrue(matches > 1);
        // A finished sync stores its time, and that stored time is later than the epoch.
        assertTrue(app.getSettings().getLastNoteSync().getTime() > 0);

        // "sync_notes" push: a full resync that logs each arrest once per alert
        Intent msg = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "sync_notes");
        // The queue is cleared so the next peek can only see the service the push starts.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(GCMIntentService.class, msg).create().startCommand(0, 2);
        assertTrue(TestUtil.waitFor(() -> shadowOf(app).peekNextStartedService() != null));
        // The push resets the last sync time to 0, which forces a full resync.
        assertEquals(0, app.getSettings().getLastNoteSync().getTime());
        runStartedSync();
        // The full resync logs no second copy of a match, so both counts stay the same.
        assertEquals(matches, logCount(notice.getId()));
        assertEquals(matches, db().getNoticeMatchCount());
    }
}
