/*
 * Maps FaceSearch objects to the FACE_SEARCH table and back through greenDAO's AbstractDao, keyed
 * by a string id that the caller supplies. The static createTable and dropTable methods manage the
 * schema. bindValues writes an entity into an insert or update statement, and both readEntity
 * methods read one back from a cursor row. The Properties ordinals, the column order in
 * createTable, the bind positions and the cursor offsets all follow the same order from 0 to 5, so
 * they have to change together. The date is stored as an INTEGER of epoch milliseconds.
 */
package com.gardevia.mobile_app.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FACE_SEARCH".
*/
public class FaceSearchDao extends AbstractDao<FaceSearch, String> {

    /**
     * The same name is written out literally in the CREATE and DROP statements, so renaming the
     * table means editing all three places.
     */
    public static final String TABLENAME = "FACE_SEARCH";

    /**
     * Properties of entity FaceSearch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal matches the column's position in createTable and its cursor offset, and
         * only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Source_image = new Property(1, String.class, "source_image", false, "SOURCE_IMAGE");
        public final static Property Status = new Property(2, int.class, "status", false, "STATUS");
        public final static Property Check_count = new Property(3, int.class, "check_count", false, "CHECK_COUNT");
        public final static Property Rotation = new Property(4, int.class, "rotation", false, "ROTATION");
        public final static Property Date_added = new Property(5, java.util.Date.class, "date_added", false, "DATE_ADDED");
    };


    public FaceSearchDao(DaoConfig config) {
        super(config);
    }
    
    public FaceSearchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this again on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FACE_SEARCH' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'SOURCE_IMAGE' TEXT NOT NULL ," + // 1: source_image
                "'STATUS' INTEGER NOT NULL ," + // 2: status
                "'CHECK_COUNT' INTEGER NOT NULL ," + // 3: check_count
                "'ROTATION' INTEGER NOT NULL ," + // 4: rotation
                "'DATE_ADDED' INTEGER NOT NULL );"); // 5: date_added
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the statement fails if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FACE_SEARCH'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FaceSearch entity) {
        // Clears the bindings so that a reused statement carries no values left from the previous
        // entity.
        stmt.clearBindings();
        // SQLite bind positions start at 1, so the column with ordinal i binds at i+1; Android's
        // bindString throws on a null value, which makes the not-null fields required here.
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getSource_image());
        stmt.bindLong(3, entity.getStatus());
        stmt.bindLong(4, entity.getCheck_count());
        stmt.bindLong(5, entity.getRotation());
        // Stores the date as milliseconds since the epoch, so a date 1500 ms after the epoch is
        // saved as 1500; a null date throws here.
        stmt.bindLong(6, entity.getDate_added().getTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0, counted from offset, which lets callers read rows where this
        // entity's columns start after other columns.
        return cursor.getString(offset + 0);
    }    

    @Override
    public FaceSearch readEntity(Cursor cursor, int offset) {
        FaceSearch entity = new FaceSearch( //
            cursor.getString(offset + 0), // id
            cursor.getString(offset + 1), // source_image
            cursor.getInt(offset + 2), // status
            cursor.getInt(offset + 3), // check_count
            cursor.getInt(offset + 4), // rotation
            new java.util.Date(cursor.getLong(offset + 5)) // date_added
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FaceSearch entity, int offset) {
        // Overwrites an existing instance in place instead of allocating a new one, and fills the
        // fields in the same column order.
        entity.setId(cursor.getString(offset + 0));
        entity.setSource_image(cursor.getString(offset + 1));
        entity.setStatus(cursor.getInt(offset + 2));
        entity.setCheck_count(cursor.getInt(offset + 3));
        entity.setRotation(cursor.getInt(offset + 4));
        // Rebuilds the Date from the stored milliseconds, the reverse of the conversion in
        // bindValues.
        entity.setDate_added(new java.util.Date(cursor.getLong(offset + 5)));
     }
    
    @Override
    protected String updateKeyAfterInsert(FaceSearch entity, long rowId) {
        // The rowId is ignored because the key is the string id already set before insert, so it
        // is returned unchanged.
        return entity.getId();
    }
    
    @Override
    public String getKey(FaceSearch entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows of this type.
        return true;
    }
    
}
