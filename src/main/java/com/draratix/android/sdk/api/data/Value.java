/*
 * Immutable label and value pair parsed from a JSON object with Label and Value keys.
 * RequiredInformation builds its list of choices from these.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Value {
    public static final String FIELD_LABEL = "Label";
    public static final String FIELD_VALUE = "Value";

    public final String label;
    public final String value;

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public static Value fromJson(final String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        String label = Utils.optString(jsonObject, FIELD_LABEL);
        String value = Utils.optString(jsonObject, FIELD_VALUE);
        return new Value(label, value);
    }

    public Value(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
