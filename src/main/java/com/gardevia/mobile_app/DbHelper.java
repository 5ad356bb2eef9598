package com.gardevia.mobile_app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gardevia.mobile_app.models.DaoMaster;
import com.gardevia.mobile_app.models.DaoSession;
import com.gardevia.mobile_app.models.FavoriteDao;
import com.gardevia.mobile_app.models.Source;
import com.gardevia.mobile_app.models.SourceDao;
import com.gardevia.mobile_app.models.UserNoticeDao;
import com.gardevia.mobile_app.models.UserNoticeLogDao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database, opened through greenDAO, with the bundled county list (the SOURCE
 * table, loaded from assets/sources.txt) and the queries the screens share.
 */
public class DbHelper {
    private static final String LOG_COMPONENT = "DbHelper";
    private static final String DB_NAME = "gardevia-db";
    private static final String SOURCES_ASSET = "sources.txt";

    /** A source shows mugshots when it is active, has pictures and is not disabled. */
    private static final String MUGSHOT_SOURCE = "IS_ACTIVE = 1 AND HAS_PICS = 1 AND IS_DISABLED = 0";

    private final Context mContext;
    private final SQLiteDatabase mDb;
    private final DaoSession mDaoSession;

    public DbHelper(Context context) {
        mContext = context.getApplicationContext();
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(mContext, DB_NAME, null);
        mDb = helper.getWritableDatabase();
        mDaoSession = new DaoMaster(mDb).newSession();
    }

    /**
     * Creates any missing table and refills SOURCE from the bundled county list.
     */
    public void setup() {
        DaoMaster.createAllTables(mDb, true);
        final List<Source> sources;
        try {
            sources = readSources();
        } catch (IOException e) {
            Log.e(LOG_COMPONENT, "county list could not be read", e);
            return;
        }
        mDaoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                getSourceDao().deleteAll();
                getSourceDao().insertInTx(sources);
            }
        });
    }

    /** Reads assets/sources.txt: one source a line, tab-separated, "#" starts a comment line. */
    private List<Source> readSources() throws IOException {
        List<Source> sources = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                mContext.getAssets().open(SOURCES_ASSET), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0 || line.startsWith("#"))
                    continue;
                // id, name, state, county, is_active, is_disabled, has_pics, genders, races
                String[] f = line.split("\t", -1);
                sources.add(new Source(f[0], f[1], f[2], State.valueOfAbbreviation(f[2]).toString(), f[3],
                        "1".equals(f[4]), "1".equals(f[5]), "1".equals(f[6]), f[7], f[8]));
            }
        } finally {
            reader.close();
        }
        return sources;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public SourceDao getSourceDao() {
        return mDaoSession.getSourceDao();
    }

    public UserNoticeDao getUserNoticeDao() {
        return mDaoSession.getUserNoticeDao();
    }

    public UserNoticeLogDao getUserNoticeLogDao() {
        return mDaoSession.getUserNoticeLogDao();
    }

    public FavoriteDao getFavoriteDao() {
        return mDaoSession.getFavoriteDao();
    }

    /** Full names of the states that have a source with mugshots, sorted. */
    public ArrayList<String> getMugshotStateList() {
        return queryStrings("SELECT DISTINCT STATE_FULL FROM SOURCE WHERE " + MUGSHOT_SOURCE
                + " ORDER BY STATE_FULL");
    }

    /** Names of the sources with mugshots in the state (full name), sorted. */
    public ArrayList<String> getMugshotCountyList(String state) {
        return queryStrings("SELECT NAME FROM SOURCE WHERE STATE_FULL = ? AND " + MUGSHOT_SOURCE
                + " ORDER BY NAME", state);
    }

    /** Id of the source with mugshots of that name in the state (full name), or null. */
    public String getMugshotSourceId(String county, String state) {
        List<String> ids = queryStrings("SELECT ID FROM SOURCE WHERE NAME = ? AND STATE_FULL = ? AND "
                + MUGSHOT_SOURCE, county, state);
        return ids.isEmpty() ? null : ids.get(0);
    }

    /** Id of the active source of that name in the state (full name), or null. */
    public String getSourceId(String county, String state) {
        List<String> ids = queryStrings("SELECT ID FROM SOURCE WHERE NAME = ? AND STATE_FULL = ? AND IS_ACTIVE = 1",
                county, state);
        return ids.isEmpty() ? null : ids.get(0);
    }

    /** Sum of the match counts of the active alerts. */
    public int getNoticeMatchCount() {
        Cursor c = mDb.rawQuery("SELECT SUM(MATCH_COUNT) FROM USER_NOTICE WHERE IS_ACTIVE = ?", new String[]{"1"});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Number of active alerts. */
    public int getUserNoticeCount() {
        return (int) getUserNoticeDao().queryBuilder()
                .where(UserNoticeDao.Properties.Is_active.eq(true)).count();
    }

    /** True when an active alert has the same first name, last name and location. */
    public boolean isUserNoticeDuplicate(String first, String last, String location) {
        return getUserNoticeDao().queryBuilder()
                .where(UserNoticeDao.Properties.Is_active.eq(true),
                        UserNoticeDao.Properties.Q_first_name.eq(first),
                        UserNoticeDao.Properties.Q_last_name.eq(last),
                        UserNoticeDao.Properties.Q_location.eq(location))
                .count() > 0;
    }

    private ArrayList<String> queryStrings(String sql, String... args) {
        ArrayList<String> values = new ArrayList<>();
        Cursor c = mDb.rawQuery(sql, args);
        try {
            while (c.moveToNext())
                values.add(c.getString(0));
        } finally {
            c.close();
        }
        return values;
    }

    /** The 50 states and DC; toString() gives the full name. */
    public enum State {
        ALABAMA("Alabama", "AL"), ALASKA("Alaska", "AK"), ARIZONA("Arizona", "AZ"),
        ARKANSAS("Arkansas", "AR"), CALIFORNIA("California", "CA"), COLORADO("Colorado", "CO"),
        CONNECTICUT("Connecticut", "CT"), DELAWARE("Delaware", "DE"),
        DISTRICT_OF_COLUMBIA("District of Columbia", "DC"), FLORIDA("Florida", "FL"),
        GEORGIA("Georgia", "GA"), HAWAII("Hawaii", "HI"), IDAHO("Idaho", "ID"),
        ILLINOIS("Illinois", "IL"), INDIANA("Indiana", "IN"), IOWA("Iowa", "IA"),
        KANSAS("Kansas", "KS"), KENTUCKY("Kentucky", "KY"), LOUISIANA("Louisiana", "LA"),
        MAINE("Maine", "ME"), MARYLAND("Maryland", "MD"), MASSACHUSETTS("Massachusetts", "MA"),
        MICHIGAN("Michigan", "MI"), MINNESOTA("Minnesota", "MN"), MISSISSIPPI("Mississippi", "MS"),
        MISSOURI("Missouri", "MO"), MONTANA("Montana", "MT"), NEBRASKA("Nebraska", "NE"),
        NEVADA("Nevada", "NV"), NEW_HAMPSHIRE("New Hampshire", "NH"), NEW_JERSEY("New Jersey", "NJ"),
        NEW_MEXICO("New Mexico", "NM"), NEW_YORK("New York", "NY"),
        NORTH_CAROLINA("North Carolina", "NC"), NORTH_DAKOTA("North Dakota", "ND"),
        OHIO("Ohio", "OH"), OKLAHOMA("Oklahoma", "OK"), OREGON("Oregon", "OR"),
        PENNSYLVANIA("Pennsylvania", "PA"), RHODE_ISLAND("Rhode Island", "RI"),
        SOUTH_CAROLINA("South Carolina", "SC"), SOUTH_DAKOTA("South Dakota", "SD"),
        TENNESSEE("Tennessee", "TN"), TEXAS("Texas", "TX"), UTAH("Utah", "UT"),
        VERMONT("Vermont", "VT"), VIRGINIA("Virginia", "VA"), WASHINGTON("Washington", "WA"),
        WEST_VIRGINIA("West Virginia", "WV"), WISCONSIN("Wisconsin", "WI"), WYOMING("Wyoming", "WY");

        private final String mName;
        private final String mAbbreviation;

        State(String name, String abbreviation) {
            mName = name;
            mAbbreviation = abbreviation;
        }

        public String getAbbreviation() {
            return mAbbreviation;
        }

        @Override
        public String toString() {
            return mName;
        }

        /** The state with that full name (any case), or null. */
        public static State valueOfState(String name) {
            for (State s : values()) {
                if (s.mName.equalsIgnoreCase(name))
                    return s;
            }
            return null;
        }

        /** The state with that two-letter abbreviation (any case), or null. */
        public static State valueOfAbbreviation(String abbreviation) {
            for (State s : values()) {
                if (s.mAbbreviation.equalsIgnoreCase(abbreviation))
                    return s;
            }
            return null;
        }
    }
}
