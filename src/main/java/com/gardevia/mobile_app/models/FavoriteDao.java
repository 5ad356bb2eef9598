/*
 * Maps Favorite entities to rows of the FAVORITE table with greenDAO, keyed by a text id that the
 * caller supplies. DaoMaster calls createTable and dropTable. bindValues writes an entity into a
 * prepared statement, and the two readEntity methods turn a cursor row back into one. Column order
 * binds all of these together: each Property ordinal, the SQL column list, the bind index (ordinal
 * plus one) and the cursor offset (offset plus ordinal) must agree, so a new column has to go at
 * the same position in every place. Dates are stored as epoch milliseconds in an INTEGER column.
 */
package com.gardevia.mobile_app.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FAVORITE".
*/
public class FavoriteDao extends AbstractDao<Favorite, String> {

    public static final String TABLENAME = "FAVORITE";

    /**
     * Properties of entity Favorite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position and the fourth marks the primary key; the
         * last is the upper-case column name used in createTable.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Book_date = new Property(2, String.class, "book_date", false, "BOOK_DATE");
        public final static Property County_state = new Property(3, String.class, "county_state", false, "COUNTY_STATE");
        public final static Property Mugshot = new Property(4, String.class, "mugshot", false, "MUGSHOT");
        public final static Property Date_added = new Property(5, java.util.Date.class, "date_added", false, "DATE_ADDED");
    };


    public FavoriteDao(DaoConfig config) {
        super(config);
    }
    
    public FavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Only the key is NOT NULL: the entity has no not-null fields besides its id.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FAVORITE' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'BOOK_DATE' TEXT," + // 2: book_date
                "'COUNTY_STATE' TEXT," + // 3: county_state
                "'MUGSHOT' TEXT," + // 4: mugshot
                "'DATE_ADDED' INTEGER);"); // 5: date_added
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAVORITE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Favorite entity) {
        // Bindings persist on a reused statement, so without clearing them a null field would keep
        // the previous entity's value instead of storing NULL.
        stmt.clearBindings();
        // The id is bound unconditionally, and SQLiteStatement.bindString rejects null, so a
        // Favorite must have an id before it is written.
        stmt.bindString(1, entity.getId());
        // Null fields stay unbound, which stores NULL.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String book_date = entity.getBook_date();
        if (book_date != null) {
            stmt.bindString(3, book_date);
        }
        String county_state = entity.getCounty_state();
        if (county_state != null) {
            stmt.bindString(4, county_state);
        }
        String mugshot = entity.getMugshot();
        if (mugshot != null) {
            stmt.bindString(5, mugshot);
        }
        java.util.Date date_added = entity.getDate_added();
        if (date_added != null) {
            // For example, a Date 1500 ms after the epoch is stored as 1500, and readEntity
            // rebuilds the same instant with new Date(1500).
            stmt.bindLong(6, date_added.getTime());
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    @Override
    public Favorite readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the same reader works
        // when other columns come first; a NULL column becomes a null field rather than an empty
        // string or zero.
        Favorite entity = new Favorite( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // book_date
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // county_state
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mugshot
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)) // date_added
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Favorite entity, int offset) {
        // Fills an existing instance in place, for refreshing an entity that is already held.
        entity.setId(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBook_date(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCounty_state(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMugshot(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate_added(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
     }
    
    @Override
    protected String updateKeyAfterInsert(Favorite entity, long rowId) {
        // The key is the caller's text id, so SQLite's rowid is ignored and the entity's own id is
        // kept.
        return entity.getId();
    }
    
    @Override
    public String getKey(Favorite entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // True because Favorite has setters, which the in-place readEntity above relies on.
        return true;
    }
    
}
