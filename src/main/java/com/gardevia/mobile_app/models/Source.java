package com.gardevia.mobile_app.models;

/**
 * Row of SOURCE keyed by id. Every String field is NOT NULL in the table, and bindValues throws on
 * any of them being null.
 */
public class Source {

    /** Not-null value. */
    private String id;
    /** Not-null value. */
    private String name;
    /** Not-null value. */
    private String state;
    /** Not-null value. */
    private String state_full;
    /** Not-null value. */
    private String county;
    /**
     * The three flags are stored as INTEGER 1 or 0; any nonzero stored value reads back as true.
     */
    private boolean is_active;
    private boolean is_disabled;
    private boolean has_pics;
    /** Not-null value. */
    private String genders;
    /** Not-null value. */
    private String races;

    public Source() {
    }

    public Source(String id) {
        this.id = id;
    }

    /**
     * Argument order matches column order 0 to 9 in SourceDao.readEntity; swapping two String
     * arguments compiles silently.
     */
    public Source(String id, String name, String state, String state_full, String county, boolean is_active, boolean is_disabled, boolean has_pics, String genders, String races) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.state_full = state_full;
        this.county = county;
        this.is_active = is_active;
        this.is_disabled = is_disabled;
        this.has_pics = has_pics;
        this.genders = genders;
        this.races = races;
    }

    /** Not-null value. */
    public String getId() {
        return id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setId(String id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getName() {
        return name;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setName(String name) {
        this.name = name;
    }

    /** Not-null value. */
    public String getState() {
        return state;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setState(String state) {
        this.state = state;
    }

    /** Not-null value. */
    public String getState_full() {
        return state_full;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setState_full(String state_full) {
        this.state_full = state_full;
    }

    /** Not-null value. */
    public String getCounty() {
        return county;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setCounty(String county) {
        this.county = county;
    }

    public boolean getIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public boolean getIs_disabled() {
        return is_disabled;
    }

    public void setIs_disabled(boolean is_disabled) {
        this.is_disabled = is_disabled;
    }

    public boolean getHas_pics() {
        return has_pics;
    }

    public void setHas_pics(boolean has_pics) {
        this.has_pics = has_pics;
    }

    /** Not-null value. */
    public String getGenders() {
        return genders;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setGenders(String genders) {
        this.genders = genders;
    }

    /** Not-null value. */
    public String getRaces() {
        return races;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setRaces(String races) {
        this.races = races;
    }

}
