/*
 * Holds one record of the USER_NOTICE_LOG table as plain fields with getters and setters and no
 * logic of its own; UserNoticeLogDao copies each field to and from the column of the same name.
 */
package com.gardevia.mobile_app.models;

import java.util.Date;

public class UserNoticeLog {

    private String id;
    private String note_id;
    private String arrest_id;
    private String name;
    /**
     * Kept as a Date here, but the DAO stores it as epoch milliseconds.
     */
    private Date book_date;
    private String location;
    private String mugshot;
    private Date date_added;

    /**
     * The empty and id-only constructors leave the other fields null, so every field must be set
     * before the object is inserted, because UserNoticeLogDao binds all of them and the table
     * declares them NOT NULL.
     */
    public UserNoticeLog() {
    }
    public UserNoticeLog(String _id)
    {
        id = _id;
    }
    /**
     * Argument order matches the column order in which UserNoticeLogDao.readEntity reads the
     * cursor.
     */
    public UserNoticeLog(String _id, String _note_id, String _arrest_id, String _name, Date _book_date, String _location, String _mugshot, Date _date_added) {
        this.id = _id;
        this.note_id = _note_id;
        this.arrest_id = _arrest_id;
        this.name = _name;
        this.book_date = _book_date;
        this.location = _location;
        this.mugshot = _mugshot;
        this.date_added = _date_added;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNote_id() {
        return this.note_id;
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }

    public String getArrest_id() {
        return this.arrest_id;
    }

    public void setArrest_id(String arrest_id) {
        this.arrest_id = arrest_id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getBook_date() {
        return this.book_date;
    }

    public void setBook_date(Date book_date) {
        this.book_date = book_date;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMugshot() {
        return this.mugshot;
    }

    public void setMugshot(String mugshot) {
        this.mugshot = mugshot;
    }

    public Date getDate_added() {
        return this.date_added;
    }

    public void setDate_added(Date date_added) {
        this.date_added = date_added;
    }
}
