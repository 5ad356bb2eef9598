/*
 * Maps UserNoticeLog objects to the USER_NOTICE_LOG table for greenDAO, keyed by a text id.
 * createTable and dropTable manage the schema, which has an index on NOTE_ID. bindValues writes an
 * entity into a statement, and readKey and the two readEntity methods rebuild objects from cursor
 * rows. Property positions, the column list, the one-based bind indices and the cursor offsets
 * follow one order, so BOOK_DATE at position 4 is bound at 5 and read at offset + 4.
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
 * DAO for table "USER_NOTICE_LOG".
*/
public class UserNoticeLogDao extends AbstractDao<UserNoticeLog, String> {

    public static final String TABLENAME = "USER_NOTICE_LOG";

    /**
     * Properties of entity UserNoticeLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Note_id = new Property(1, String.class, "note_id", false, "NOTE_ID");
        public final static Property Arrest_id = new Property(2, String.class, "arrest_id", false, "ARREST_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Book_date = new Property(4, java.util.Date.class, "book_date", false, "BOOK_DATE");
        public final static Property Location = new Property(5, String.class, "location", false, "LOCATION");
        public final static Property Mugshot = new Property(6, String.class, "mugshot", false, "MUGSHOT");
        public final static Property Date_added = new Property(7, java.util.Date.class, "date_added", false, "DATE_ADDED");
    };


    public UserNoticeLogDao(DaoConfig config) {
        super(config);
    }
    
    public UserNoticeLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // One prefix guards both the table and the NOTE_ID index, so a repeat call with true
        // succeeds without changing anything.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_NOTICE_LOG' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'NOTE_ID' TEXT NOT NULL ," + // 1: note_id
                "'ARREST_ID' TEXT NOT NULL ," + // 2: arrest_id
                "'NAME' TEXT NOT NULL ," + // 3: name
                "'BOOK_DATE' INTEGER NOT NULL ," + // 4: book_date
                "'LOCATION' TEXT NOT NULL ," + // 5: location
                "'MUGSHOT' TEXT NOT NULL ," + // 6: mugshot
                "'DATE_ADDED' INTEGER NOT NULL );"); // 7: date_added
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_USER_NOTICE_LOG_NOTE_ID ON USER_NOTICE_LOG" +
                " (NOTE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false this fails when the table is missing; SQLite drops the NOTE_ID index
        // along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_NOTICE_LOG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserNoticeLog entity) {
        // Clearing first means no value from a previous entity stays on the reused statement.
        stmt.clearBindings();
 
        // bindString rejects null and a null date fails at getTime, so every field must be set;
        // unlike in UserNoticeDao, nothing here catches the exception, so it reaches the caller.
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getNote_id());
        stmt.bindString(3, entity.getArrest_id());
        stmt.bindString(4, entity.getName());
        // Dates go in as epoch milliseconds to fit the INTEGER columns, and readEntity turns them
        // back into Date objects.
        stmt.bindLong(5, entity.getBook_date().getTime());
        stmt.bindString(6, entity.getLocation());
        stmt.bindString(7, entity.getMugshot());
        stmt.bindLong(8, entity.getDate_added().getTime());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the text key from the first column of this entity's block, which starts at offset.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserNoticeLog readEntity(Cursor cursor, int offset) {
        // Returns a new object for the row, passing arguments in the constructor's order; the
        // overload below writes the same columns into an existing instance.
        UserNoticeLog entity = new UserNoticeLog( //
            cursor.getString(offset + 0), // id
            cursor.getString(offset + 1), // note_id
            cursor.getString(offset + 2), // arrest_id
            cursor.getString(offset + 3), // name
            new java.util.Date(cursor.getLong(offset + 4)), // book_date
            cursor.getString(offset + 5), // location
            cursor.getString(offset + 6), // mugshot
            new java.util.Date(cursor.getLong(offset + 7)) // date_added
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserNoticeLog entity, int offset) {
        // Replaces every field of the passed entity, so nothing from its earlier state survives.
        entity.setId(cursor.getString(offset + 0));
        entity.setNote_id(cursor.getString(offset + 1));
        entity.setArrest_id(cursor.getString(offset + 2));
        entity.setName(cursor.getString(offset + 3));
        entity.setBook_date(new java.util.Date(cursor.getLong(offset + 4)));
        entity.setLocation(cursor.getString(offset + 5));
        entity.setMugshot(cursor.getString(offset + 6));
        entity.setDate_added(new java.util.Date(cursor.getLong(offset + 7)));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(UserNoticeLog entity, long rowId) {
        // The row id that SQLite assigns is not the key; the entity's own text id is returned.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(UserNoticeLog entity) {
        // A null entity gives a null key.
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
