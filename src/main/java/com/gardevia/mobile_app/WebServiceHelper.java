/*
 * Turns inputs into request URLs and SHA-1 signatures, and parses the server's JSON into plain
 * field holders: convertEvents for a search answer's list and convertDetail for one record. Both
 * parsers use opt getters, so missing keys become empty strings or defaults rather than
 * exceptions. Both read dates through parseDate, which falls back to today instead of failing.
 */
package com.gardevia.mobile_app;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds web service URLs and request hashes, and reads the server's JSON answers into the
 * records the fragments show.
 */
public class WebServiceHelper {

    /** One row of a search answer. */
    public static class ArrestEvent {
        public String id;
        public String name;
        /**
         * Boxed, but convertEvents always sets it, to false when the key is missing.
         */
        public Boolean isArchive;
        public String archiveText;
        public Date bookDate;
        public String countyState;
        public String mugshot;
    }

    /** A record from the detail service; status 1 is a full record, 0/-1 not found, -2/-3 archived. */
    public static class ArrestDetail {
        public int status;
        public String id, entityId, name, firstName, lastName, source, sourceId, countyState;
        public Date bookDate;
        public String mugshot, mugshot2, mugshotSmall;
        public boolean hasMugshot;
        public String gender, race, age, height, weight, eye, hair, facility, notes;
        public ArrayList<String> charges = new ArrayList<String>();
    }

    /** Fills {0}, {1}, ... of the pattern with the URL-encoded values (null is sent empty). */
    public static String formatUrl(String pattern, String... values) {
        String url = pattern;
        for (int i = 0; i < values.length; i++) {
            try {
                // String.replace swaps every occurrence of the placeholder, and URLEncoder turns
                // braces into %7B and %7D, so a substituted value cannot form a new placeholder.
                // Example: pattern "find?q={0}&c={1}" with "Ann Lee" and null gives
                // "find?q=Ann+Lee&c=". Placeholders with no matching value stay as they are.
                url = url.replace("{" + i + "}", URLEncoder.encode(values[i] != null ? values[i] : "", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return url;
    }

    /** The hex SHA-1 of the values joined in order, which signs a request. */
    public static String buildHash(String[] values) {
        StringBuilder joined = new StringBuilder();
        for (String v : values) {
            joined.append(v != null ? v : "");
        }
        try {
            StringBuilder hex = new StringBuilder();
            // SHA-1 gives 20 bytes, so the result is 40 lowercase hex characters.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(joined.toString().getBytes("UTF-8"))) {
                // %02x keeps the leading zero and adds 256 to a negative byte, so 10 becomes "0a"
                // and -1 becomes "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Picasso getImageLoader(Context context) {
        return Picasso.with(context);
    }

    /** The "records" of a search answer; a missing or bad answer gives an empty list. */
    public ArrayList<ArrestEvent> convertEvents(JSONObject json) {
        ArrayList<ArrestEvent> events = new ArrayList<ArrestEvent>();
        JSONArray records = json != null ? json.optJSONArray("records") : null;
        if (records == null) {
            return events;
        }
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            if (r == null) {
                continue;
            }
            ArrestEvent e = new ArrestEvent();
            // optString gives "" for a missing key, so these fields are never null.
            e.id = r.optString("id");
            e.name = r.optString("name");
            e.isArchive = r.optBoolean("is_archive", false);
            e.archiveText = r.optString("archive_text");
            e.bookDate = parseDate(r.optString("book_date"));
            e.countyState = r.optString("county_state");
            e.mugshot = r.optString("mugshot");
            events.add(e);
        }
        return events;
    }

    public ArrestDetail convertDetail(JSONObject json) {
        ArrestDetail d = new ArrestDetail();
        // Unlike convertEvents, this needs a non-null json. A missing status reads as -1, the
        // not-found case.
        d.status = json.optInt("status", -1);
        d.id = json.optString("id");
        d.entityId = json.optString("entity_id");
        d.name = json.optString("name");
        d.firstName = json.optString("first_name");
        d.lastName = json.optString("last_name");
        d.bookDate = parseDate(json.optString("book_date"));
        d.source = json.optString("source");
        d.sourceId = json.optString("source_id");
        d.countyState = json.optString("county_state");
        d.mugshot = json.optString("mugshot");
        d.mugshot2 = json.optString("mugshot2");
        d.mugshotSmall = json.optString("mugshot_small");
        // Without a "has_mugshot" key the flag follows the main photo: true only when "mugshot" is
        // non-empty.
        d.hasMugshot = json.optBoolean("has_mugshot", d.mugshot.length() > 0);
        d.gender = json.optString("gender");
        d.race = json.optString("race");
        d.age = json.optString("age");
        d.height = json.optString("height");
        d.weight = json.optString("weight");
        d.eye = json.optString("eye");
        d.hair = json.optString("hair");
        d.facility = json.optString("facility");
        d.notes = json.optString("notes");
        JSONArray charges = json.optJSONArray("charges");
        // The null check sits in the loop condition, so a missing "charges" array leaves the list
        // empty.
        for (int i = 0; charges != null && i < charges.length(); i++) {
            d.charges.add(charges.optString(i));
        }
        return d;
    }

    /** A "yyyy-MM-dd" date; a missing or bad one is today. */
    private static Date parseDate(String s) {
        try {
            // SimpleDateFormat keeps parse state, so a new one per call avoids sharing it between
            // threads. It reads from the start of the string, ignores trailing text, uses the
            // device's time zone, and throws on the "" of a missing key, which gives today.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(s);
        } catch (ParseException e) {
            return new Date();
        }
    }
}
