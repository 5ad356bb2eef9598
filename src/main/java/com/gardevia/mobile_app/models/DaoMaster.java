/*
 * Ties the five table DAOs to one SQLite database under schema version 1. The static create and
 * drop helpers run each DAO's table statement in turn. OpenHelper calls them when the database
 * file is first made and, on any version change, drops every table and recreates it, so stored
 * rows are not carried across an upgrade. The constructor registers each DAO class so that
 * sessions from newSession share those configurations over the same database.
 */
package com.gardevia.mobile_app.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs and creates sessions over one database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to the DAO master; raising it makes onUpgrade wipe all
     * five tables on the next open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        SourceDao.createTable(db, ifNotExists);
        UserNoticeDao.createTable(db, ifNotExists);
        UserNoticeLogDao.createTable(db, ifNotExists);
        FaceSearchDao.createTable(db, ifNotExists);
        FavoriteDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        SourceDao.dropTable(db, ifExists);
        UserNoticeDao.dropTable(db, ifExists);
        UserNoticeLogDao.dropTable(db, ifExists);
        FaceSearchDao.dropTable(db, ifExists);
        FavoriteDao.dropTable(db, ifExists);
    }

    /** Opens the database; on a schema upgrade it drops and recreates every table. */
    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS lets the drop succeed even when a table was never created.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a configuration to daoConfigMap, which every DaoSession built
        // below receives.
        registerDaoClass(SourceDao.class);
        registerDaoClass(UserNoticeDao.class);
        registerDaoClass(UserNoticeLogDao.class);
        registerDaoClass(FaceSearchDao.class);
        registerDaoClass(FavoriteDao.class);
    }

    public DaoSession newSession() {
        // The Session identity scope keeps loaded entities per session by key, so repeated loads
        // in one session return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
