/*
 * Immutable pair of an integer id and a display name.
 */
package com.gardevia.mobile_app.adapters;

public class JbMenuItem {
    public final int id;
    public final String name;

    public JbMenuItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
