package com.gardevia.mobile_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;

import com.gardevia.mobile_app.helpers.DataBackupAgent;
import com.gardevia.mobile_app.helpers.LastCountyData;
import com.gardevia.mobile_app.models.UserNotice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/** The database with the bundled county list, the alert rules, the settings and the backup. */
@RunWith(RobolectricTestRunner.class)
public class DbSettingsTest {
    private MainApplication mApp;
    private DbHelper mDb;

    @Before
    public void setUp() {
        // Robolectric creates MainApplication from the manifest; its onCreate runs DbHelper.setup().
        mApp = (MainApplication) RuntimeEnvironment.getApplication();
        mDb = mApp.getDb();
    }

    @Test
    public void appStartLoadsBundledCountyList() {
        // Georgia has only sources without pictures or inactive ones, so it is left out.
        assertEquals(Arrays.asList("Arizona", "Florida", "North Carolina", "Ohio", "Texas"),
                mDb.getMugshotStateList());
        // Coconino has no pictures.
        assertEquals(Arrays.asList("Maricopa County Sheriff's Office", "Pima County Sheriff's Department",
                "Yavapai County Sheriff's Office"), mDb.getMugshotCountyList("Arizona"));
        // Wake has no pictures, Guilford is disabled.
        assertEquals(Arrays.asList("Mecklenburg County Sheriff's Office"), mDb.getMugshotCountyList("North Carolina"));

        // The browse screen's default county maps back to its source.
        LastCountyData fallback = new LastCountyData("");
        assertEquals(fallback.getSource(), mDb.getMugshotSourceId(fallback.getCounty(), fallback.getState()));
        // A county paired with a state it is not in gives null.
        assertNull(mDb.getMugshotSourceId("Maricopa County Sheriff's Office", "Texas"));
        assertNull(mDb.getMugshotSourceId("Coconino County Sheriff's Office", "Arizona"));
        // Any active source serves an alert location, with or without pictures, but not an inactive one.
        assertEquals("az-cocso", mDb.getSourceId("Coconino County Sheriff's Office", "Arizona"));
        assertNull(mDb.getSourceId("Cobb County Sheriff's Office", "Georgia"));
        // Genders are stored pipe-separated.
        assertEquals("Male|Female", mDb.getSourceDao().load("az-mcso").getGenders());

        // A later start refills the list instead of failing on the rows already there.
        mDb.setup();
        // Still five states, and 21 sources with no duplicate rows.
        assertEquals(5, mDb.getMugshotStateList().size());
        assertEquals(21, mDb.getSourceDao().count());
    }

    @Test
    public void alertRulesCountActiveAlertsOnly() {
        // An empty database counts 0 matches.
        assertEquals(0, mDb.getNoticeMatchCount());
        assertFalse(mDb.isUserNoticeDuplicate("John", "Smith", "az-mcso"));

        UserNotice saved = alert("John", "Smith", "az-mcso", 3, true);
        alert("", "Doe", "tx-", 2, true);
        alert("Jane", "Roe", "", 7, false);

        // 3 + 2 from the active alerts; the inactive alert's 7 are not counted.
        assertEquals(5, mDb.getNoticeMatchCount());
        // Only the two active alerts count.
        assertEquals(2, mDb.getUserNoticeCount());
        // Saving the same alert again is a duplicate; another location or first name is not.
        assertTrue(mDb.isUserNoticeDuplicate("John", "Smith", "az-mcso"));
        assertFalse(mDb.isUserNoticeDuplicate("John", "Smith", "az-pcso"));
        assertFalse(mDb.isUserNoticeDuplicate("", "Smith", "az-mcso"));
        // An inactive alert is no duplicate.
        assertFalse(mDb.isUserNoticeDuplicate("Jane", "Roe", ""));

        // Removing an alert (DetailFragment.remove) drops it from every count and the check.
        saved.setIs_active(false);
        mDb.getUserNoticeDao().update(saved);
        // 5 − 3 = 2: only the "Doe" alert's matches remain.
        assertEquals(2, mDb.getNoticeMatchCount());
        assertEquals(1, mDb.getUserNoticeCount());
        assertFalse(mDb.isUserNoticeDuplicate("John", "Smith", "az-mcso"));
    }

    @Test
    public void stateLookups() {
        // 50 states plus the District of Columbia.
        assertEquals(51, DbHelper.State.values().length);
        assertEquals("NC", DbHelper.State.valueOfState("North Carolina").getAbbreviation());
        assertEquals("District of Columbia", DbHelper.State.valueOfAbbreviation("DC").toString());
        // NotifsModifyFragment reads the abbreviation back from a stored "tx-" location.
        assertEquals("Texas", DbHelper.State.valueOfAbbreviation("tx").toString());
        // "All States" is not a state.
        assertNull(DbHelper.State.valueOfState("All States"));
        assertNull(DbHelper.State.valueOfAbbreviation("XX"));
    }

    @Test
    public void settingsSurviveANewHelper() {
        // Defaults on a fresh install: the default county's source and an empty email.
        SettingsHelper first = new SettingsHelper(mApp);
        assertEquals("az-mcso", first.getLastCounty().getSource());
        assertEquals("", first.getEmail());
        String installId = first.getInstallId();
        first.setLastMainTab(3);
        first.setLastNoteSync(new Date(123456789L));
        first.setLastCounty(new LastCountyData("Harris County Sheriff's Office", "tx-hcso", "Texas"));
        first.setEmail("jane@example.com");

        // A new helper reads only what the first one stored.
        SettingsHelper next = new SettingsHelper(mApp);
        assertEquals(installId, next.getInstallId());
        assertEquals(3, next.getLastMainTab());
        assertEquals(123456789L, next.getLastNoteSync().getTime());
        assertEquals("tx-hcso", next.getLastCounty().getSource());
        assertEquals("Texas", next.getLastCounty().getState());
        assertEquals("jane@example.com", next.getEmail());

        assertTrue(SettingsHelper.isEmailValid("jane@example.com"));
        assertFalse(SettingsHelper.isEmailValid("jane@"));
        assertFalse(SettingsHelper.isEmailValid(""));
        // Null is rejected, not thrown on.
        assertFalse(SettingsHelper.isEmailValid(null));
    }

    @Test
    public void backupCarriesInstallIdToRestore() throws Exception {
        DataBackupAgent agent = Robolectric.buildBackupAgent(DataBackupAgent.class).create().get();
        String oldId = mApp.getSettings().getInstallId();

        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        // No old or new state files are passed; the agent writes to the output only.
        agent.onBackup(null, out, null);
        BackupDataEntity entity = shadowOf(out).getEntities().get(0);
        assertEquals("install_id", entity.key());
        // The entity's bytes are the id's text.
        assertEquals(oldId, new String(entity.data()));

        // A new install restores the backed-up id; unknown entities are skipped.
        String restored = UUID.randomUUID().toString();
        int changes = shadowOf(new BackupManager(mApp)).getDataChangedCount();
        agent.onRestore(BackupDataInputBuilder.newBuilder()
                .addEntity(BackupDataEntity.create("other", "x"))
                .addEntity(BackupDataEntity.create("install_id", restored)).build(), 1, null);
        assertEquals(restored, mApp.getSettings().getInstallId());
        // A fresh helper sees the restored id too, so it was stored, not only cached.
        assertEquals(restored, new SettingsHelper(mApp).getInstallId());
        // The restore tells BackupManager that the data changed.
        assertTrue(shadowOf(new BackupManager(mApp)).getDataChangedCount() > changes);
    }

    private UserNotice alert(String first, String last, String location, int matches, boolean active) {
        // Stored as DetailFragment.save stores an alert.
        Date now = new Date();
        UserNotice n = new UserNotice(UUID.randomUUID().toString(), last, first, location, location,
                now, now, matches, active, false);
        mDb.getUserNoticeDao().insert(n);
        return n;
    }
}
