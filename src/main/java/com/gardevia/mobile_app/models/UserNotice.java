/*
 * Holds one record of ten values: four query strings, two dates, a count and two flags. It has no
 * validation, so any object field may be null.
 */
package com.gardevia.mobile_app.models;

public class UserNotice {

    private String id;
    private String q_last_name;
    private String q_first_name;
    private String q_location;
    private String q_location_full;
    /**
     * Stores the Date reference as passed, so a later change to that object shows through here.
     */
    private java.util.Date date_added;
    /**
     * Set independently of date_added; nothing in this class keeps the two in any order.
     */
    private java.util.Date date_updated;
    /**
     * Starts at 0 when the no-arg or id-only constructor is used.
     */
    private int match_count;
    /**
     * Starts at false unless the full constructor sets it.
     */
    private boolean is_active;
    /**
     * Starts at false unless the full constructor sets it.
     */
    private boolean is_synced;

    public UserNotice() {
    }

    /**
     * Sets only the id, leaving strings and dates null, the count 0 and both flags false.
     */
    public UserNotice(String id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order exactly, so swapping two same-typed arguments, such as the
     * two names or the two dates, compiles but stores them in the wrong fields.
     */
    public UserNotice(String id, String q_last_name, String q_first_name, String q_location, String q_location_full, java.util.Date date_added, java.util.Date date_updated, int match_count, boolean is_active, boolean is_synced) {
        this.id = id;
        this.q_last_name = q_last_name;
        this.q_first_name = q_first_name;
        this.q_location = q_location;
        this.q_location_full = q_location_full;
        this.date_added = date_added;
        this.date_updated = date_updated;
        this.match_count = match_count;
        this.is_active = is_active;
        this.is_synced = is_synced;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQ_last_name() {
        return q_last_name;
    }

    public void setQ_last_name(String q_last_name) {
        this.q_last_name = q_last_name;
    }

    public String getQ_first_name() {
        return q_first_name;
    }

    public void setQ_first_name(String q_first_name) {
        this.q_first_name = q_first_name;
    }

    public String getQ_location() {
        return q_location;
    }

    public void setQ_location(String q_location) {
        this.q_location = q_location;
    }

    public String getQ_location_full() {
        return q_location_full;
    }

    public void setQ_location_full(String q_location_full) {
        this.q_location_full = q_location_full;
    }

    public java.util.Date getDate_added() {
        return date_added;
    }

    public void setDate_added(java.util.Date date_added) {
        this.date_added = date_added;
    }

    public java.util.Date getDate_updated() {
        return date_updated;
    }

    public void setDate_updated(java.util.Date date_updated) {
        this.date_updated = date_updated;
    }

    public int getMatch_count() {
        return match_count;
    }

    public void setMatch_count(int match_count) {
        this.match_count = match_count;
    }

    public boolean getIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public boolean getIs_synced() {
        return is_synced;
    }

    public void setIs_synced(boolean is_synced) {
        this.is_synced = is_synced;
    }

}
