/*
 * Maps Source objects to the SOURCE table and back through greenDAO's AbstractDao, keyed by a
 * caller-supplied string id. createTable builds the ten-column table plus an index on STATE_FULL
 * and NAME, and dropTable removes the table. bindValues writes an entity into a statement, and the
 * two readEntity methods rebuild one from a cursor row. The three boolean fields are stored as
 * INTEGER 0 or 1. The Properties ordinals, the SQL column order, the bind positions and the cursor
 * offsets all run from 0 to 9 and must stay in step.
 */
package com.gardevia.mobile_app.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SOURCE".
*/
public class SourceDao extends AbstractDao<Source, String> {

    /**
     * The same name appears literally in the CREATE, INDEX and DROP statements below.
     */
    public static final String TABLENAME = "SOURCE";

    /**
     * Properties of entity Source.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in createTable and its cursor offset, and only
         * Id is the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property State = new Property(2, String.class, "state", false, "STATE");
        public final static Property State_full = new Property(3, String.class, "state_full", false, "STATE_FULL");
        public final static Property County = new Property(4, String.class, "county", false, "COUNTY");
        /**
         * Booleans have no SQLite type of their own, so these three map to INTEGER columns.
         */
        public final static Property Is_active = new Property(5, boolean.class, "is_active", false, "IS_ACTIVE");
        public final static Property Is_disabled = new Property(6, boolean.class, "is_disabled", false, "IS_DISABLED");
        public final static Property Has_pics = new Property(7, boolean.class, "has_pics", false, "HAS_PICS");
        public final static Property Genders = new Property(8, String.class, "genders", false, "GENDERS");
        public final static Property Races = new Property(9, String.class, "races", false, "RACES");
    };


    public SourceDao(DaoConfig config) {
        super(config);
    }
    
    public SourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index, so a repeat call with ifNotExists
        // true skips both instead of failing on either one.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // After the table, a composite index on STATE_FULL then NAME is created; the index is
        // dropped along with the table when dropTable removes it.
        db.execSQL("CREATE TABLE " + constraint + "'SOURCE' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'NAME' TEXT NOT NULL ," + // 1: name
                "'STATE' TEXT NOT NULL ," + // 2: state
                "'STATE_FULL' TEXT NOT NULL ," + // 3: state_full
                "'COUNTY' TEXT NOT NULL ," + // 4: county
                "'IS_ACTIVE' INTEGER NOT NULL ," + // 5: is_active
                "'IS_DISABLED' INTEGER NOT NULL ," + // 6: is_disabled
                "'HAS_PICS' INTEGER NOT NULL ," + // 7: has_pics
                "'GENDERS' TEXT NOT NULL ," + // 8: genders
                "'RACES' TEXT NOT NULL );"); // 9: races
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_SOURCE_STATE_FULL_NAME ON SOURCE" +
                " (STATE_FULL,NAME);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the statement fails if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SOURCE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Source entity) {
        // Prevents values bound for an earlier entity from leaking into a reused statement.
        stmt.clearBindings();
        // Bind positions are 1-based, so the column with ordinal i binds at i+1; every string
        // field here must be non-null, because bindString throws on null.
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getState());
        stmt.bindString(4, entity.getState_full());
        stmt.bindString(5, entity.getCounty());
        // True is written as 1 and false as 0.
        stmt.bindLong(6, entity.getIs_active() ? 1l: 0l);
        stmt.bindLong(7, entity.getIs_disabled() ? 1l: 0l);
        stmt.bindLong(8, entity.getHas_pics() ? 1l: 0l);
        stmt.bindString(9, entity.getGenders());
        stmt.bindString(10, entity.getRaces());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the primary key from column 0, relative to offset.
        return cursor.getString(offset + 0);
    }    

    @Override
    public Source readEntity(Cursor cursor, int offset) {
        // Booleans are read as getShort(...) != 0, so any nonzero stored value counts as true; a
        // stored 2 reads as true, for example.
        Source entity = new Source( //
            cursor.getString(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // state
            cursor.getString(offset + 3), // state_full
            cursor.getString(offset + 4), // county
            cursor.getShort(offset + 5) != 0, // is_active
            cursor.getShort(offset + 6) != 0, // is_disabled
            cursor.getShort(offset + 7) != 0, // has_pics
            cursor.getString(offset + 8), // genders
            cursor.getString(offset + 9) // races
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Source entity, int offset) {
        // Refills an existing instance in place, reading the columns in the same order as the
        // constructor call above.
        entity.setId(cursor.getString(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setState(cursor.getString(offset + 2));
        entity.setState_full(cursor.getString(offset + 3));
        entity.setCounty(cursor.getString(offset + 4));
        // Uses the same nonzero-is-true rule as the constructor path.
        entity.setIs_active(cursor.getShort(offset + 5) != 0);
        entity.setIs_disabled(cursor.getShort(offset + 6) != 0);
        entity.setHas_pics(cursor.getShort(offset + 7) != 0);
        entity.setGenders(cursor.getString(offset + 8));
        entity.setRaces(cursor.getString(offset + 9));
     }
    
    @Override
    protected String updateKeyAfterInsert(Source entity, long rowId) {
        // The rowId is ignored because the string id is set by the caller before insert.
        return entity.getId();
    }
    
    @Override
    public String getKey(Source entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on existing rows.
        return true;
    }
    
}
