package com.gardevia.mobile_app.models;

/**
 * Row of FACE_SEARCH keyed by id; every column is NOT NULL in the table, so primitives default to
 * 0 when unset.
 */
public class FaceSearch {

    /** Not-null value. */
    private String id;
    /** Not-null value. */
    private String source_image;
    /**
     * Stored as INTEGER and read back with getInt, so values must fit in an int.
     */
    private int status;
    private int check_count;
    private int rotation;
    /** Not-null value. */
    private java.util.Date date_added;

    public FaceSearch() {
    }

    public FaceSearch(String id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order read in FaceSearchDao.readEntity.
     */
    public FaceSearch(String id, String source_image, int status, int check_count, int rotation, java.util.Date date_added) {
        this.id = id;
        this.source_image = source_image;
        this.status = status;
        this.check_count = check_count;
        this.rotation = rotation;
        this.date_added = date_added;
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
    public String getSource_image() {
        return source_image;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setSource_image(String source_image) {
        this.source_image = source_image;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCheck_count() {
        return check_count;
    }

    public void setCheck_count(int check_count) {
        this.check_count = check_count;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** Not-null value. */
    public java.util.Date getDate_added() {
        return date_added;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDate_added(java.util.Date date_added) {
        this.date_added = date_added;
    }

}
