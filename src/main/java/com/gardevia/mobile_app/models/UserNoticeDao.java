/*
 * Maps UserNotice objects to rows of the USER_NOTICE table for greenDAO, keyed by a text id. The
 * static createTable and dropTable build and remove the schema. The AbstractDao base calls
 * bindValues to write an entity into a statement, and readKey and the two readEntity methods to
 * rebuild objects from cursor rows. Properties, the createTable column list, the bind indices and
 * the cursor offsets all share one order, so a column that is added or moved must change in all
 * four. Dates are stored as epoch milliseconds and flags as 1 or 0.
 */
package com.gardevia.mobile_app.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "USER_NOTICE".
*/
public class UserNoticeDao extends AbstractDao<UserNotice, String> {

    /**
     * The SQL in createTable and dropTable repeats this name as a literal rather than using this
     * constant.
     */
    public static final String TABLENAME = "USER_NOTICE";

    /**
     * Properties of entity UserNotice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position: Date_added at 5 is bound at index 6 and read
         * at offset + 5. Only Id is marked as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Q_last_name = new Property(1, String.class, "q_last_name", false, "Q_LAST_NAME");
        public final static Property Q_first_name = new Property(2, String.class, "q_first_name", false, "Q_FIRST_NAME");
        public final static Property Q_location = new Property(3, String.class, "q_location", false, "Q_LOCATION");
        public final static Property Q_location_full = new Property(4, String.class, "q_location_full", false, "Q_LOCATION_FULL");
        public final static Property Date_added = new Property(5, java.util.Date.class, "date_added", false, "DATE_ADDED");
        public final static Property Date_updated = new Property(6, java.util.Date.class, "date_updated", false, "DATE_UPDATED");
        public final static Property Match_count = new Property(7, int.class, "match_count", false, "MATCH_COUNT");
        public final static Property Is_active = new Property(8, boolean.class, "is_active", false, "IS_ACTIVE");
        public final static Property Is_synced = new Property(9, boolean.class, "is_synced", false, "IS_SYNCED");
    };


    public UserNoticeDao(DaoConfig config) {
        super(config);
    }
    
    public UserNoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // One prefix guards the table and both indexes, so calling with true on an existing schema
        // creates nothing and raises no error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_NOTICE' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'Q_LAST_NAME' TEXT NOT NULL ," + // 1: q_last_name
                "'Q_FIRST_NAME' TEXT NOT NULL ," + // 2: q_first_name
                "'Q_LOCATION' TEXT NOT NULL ," + // 3: q_location
                "'Q_LOCATION_FULL' TEXT NOT NULL ," + // 4: q_location_full
                "'DATE_ADDED' INTEGER NOT NULL ," + // 5: date_added
                "'DATE_UPDATED' INTEGER NOT NULL ," + // 6: date_updated
                "'MATCH_COUNT' INTEGER NOT NULL ," + // 7: match_count
                "'IS_ACTIVE' INTEGER NOT NULL ," + // 8: is_active
                "'IS_SYNCED' INTEGER NOT NULL );"); // 9: is_synced
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_USER_NOTICE_IS_ACTIVE ON USER_NOTICE" +
                " (IS_ACTIVE);");
        // Each flag gets its own single-column index, so a filter on either one can use it.
        db.execSQL("CREATE INDEX " + constraint + "IDX_USER_NOTICE_IS_SYNCED ON USER_NOTICE" +
                " (IS_SYNCED);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops the two indexes along with the table; with ifExists false the call fails
        // when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_NOTICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserNotice entity) {
        try {
            stmt.clearBindings();
 
            // Indices are one-based, one above each Property position, so id goes to 1 and
            // is_synced to 10.
            stmt.bindString(1, entity.getId());
            stmt.bindString(2, entity.getQ_last_name());
            stmt.bindString(3, entity.getQ_first_name());
            stmt.bindString(4, entity.getQ_location());
            stmt.bindString(5, entity.getQ_location_full());
            // A date goes in as milliseconds since the epoch, so new Date(0) is stored as 0 and
            // read back as the same instant.
            stmt.bindLong(6, entity.getDate_added().getTime());
            stmt.bindLong(7, entity.getDate_updated().getTime());
            stmt.bindLong(8, entity.getMatch_count());
            // readEntity turns any nonzero value back into true.
            stmt.bindLong(9, entity.getIs_active() ? 1L: 0L);
            stmt.bindLong(10, entity.getIs_synced() ? 1L: 0L);
        } catch (Exception ex)
        {
            // binding errors are ignored
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads at offset rather than 0 so the key is found when other columns come first in the
        // cursor.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserNotice readEntity(Cursor cursor, int offset) {
        // Builds a new object from one row; the overload below fills an existing instance from the
        // same columns.
        UserNotice entity = new UserNotice( //
            cursor.getString(offset + 0), // id
            cursor.getString(offset + 1), // q_last_name
            cursor.getString(offset + 2), // q_first_name
            cursor.getString(offset + 3), // q_location
            cursor.getString(offset + 4), // q_location_full
            new java.util.Date(cursor.getLong(offset + 5)), // date_added
            new java.util.Date(cursor.getLong(offset + 6)), // date_updated
            cursor.getInt(offset + 7), // match_count
            cursor.getShort(offset + 8) != 0, // is_active
            cursor.getShort(offset + 9) != 0 // is_synced
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserNotice entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setQ_last_name(cursor.getString(offset + 1));
        entity.setQ_first_name(cursor.getString(offset + 2));
        entity.setQ_location(cursor.getString(offset + 3));
        entity.setQ_location_full(cursor.getString(offset + 4));
        entity.setDate_added(new java.util.Date(cursor.getLong(offset + 5)));
        entity.setDate_updated(new java.util.Date(cursor.getLong(offset + 6)));
        entity.setMatch_count(cursor.getInt(offset + 7));
        entity.setIs_active(cursor.getShort(offset + 8) != 0);
        entity.setIs_synced(cursor.getShort(offset + 9) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(UserNotice entity, long rowId) {
        // The key is the caller's text id, not SQLite's row id, so rowId is ignored.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(UserNotice entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
