/*
 * Holds one record of six values with no checks, so any field, the id included, may be null.
 */
package com.gardevia.mobile_app.models;

public class Favorite {

    private String id;
    private String name;
    /**
     * Kept as a plain string, never parsed into a date.
     */
    private String book_date;
    private String county_state;
    private String mugshot;
    /**
     * Stores the caller's Date reference as given, so changing that object later also changes this
     * field.
     */
    private java.util.Date date_added;

    public Favorite() {
    }

    public Favorite(String id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order, and each is stored without validation.
     */
    public Favorite(String id, String name, String book_date, String county_state, String mugshot, java.util.Date date_added) {
        this.id = id;
        this.name = name;
        this.book_date = book_date;
        this.county_state = county_state;
        this.mugshot = mugshot;
        this.date_added = date_added;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBook_date() {
        return book_date;
    }

    public void setBook_date(String book_date) {
        this.book_date = book_date;
    }

    public String getCounty_state() {
        return county_state;
    }

    public void setCounty_state(String county_state) {
        this.county_state = county_state;
    }

    public String getMugshot() {
        return mugshot;
    }

    public void setMugshot(String mugshot) {
        this.mugshot = mugshot;
    }

    public java.util.Date getDate_added() {
        return date_added;
    }

    public void setDate_added(java.util.Date date_added) {
        this.date_added = date_added;
    }

}
