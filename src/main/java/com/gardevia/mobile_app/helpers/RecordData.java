package com.gardevia.mobile_app.helpers;

/**
 * A record handed to the purchase screen: its id and its label (the person's name), serialized as
 * "id|label" by toString and parsed back by the string constructor.
 */
public class RecordData {
    private String mId;
    private String mLabel;

    public RecordData(String id, String label) {
        mId = id;
        mLabel = label;
    }

    public RecordData(final String recordDataStr) {
        // Record ids hold no "|", so everything after the first one is the label.
        String[] vals = (recordDataStr == null ? "" : recordDataStr).split("\\|", 2);
        mId = vals[0];
        // Example: "123|Doe|Jr" gives id "123" and label "Doe|Jr"; null or "" gives both as empty.
        mLabel = vals.length > 1 ? vals[1] : "";
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public String toString() {
        // A null id or label prints as "null".
        return mId + "|" + mLabel;
    }
}
