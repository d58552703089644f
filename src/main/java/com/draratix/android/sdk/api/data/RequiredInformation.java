/*
 * Describes one required input, parsed from a JSON object: a name, a title, a hint, a Type that
 * must match an enum constant, a list of Value choices and optional integer bounds. fromJson
 * builds the immutable parts through the constructor. It then applies min and max through the
 * setters, which also record that each bound was present.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequiredInformation {
    private static final String FIELD_NAME = "Name";
    private static final String FIELD_TITLE = "Title";
    private static final String FIELD_TYPE = "Type";
    private static final String FIELD_VALUES = "Values";
    private static final String FIELD_HINT = "hint";
    private static final String FIELD_MIN = "min";
    private static final String FIELD_MAX = "max";

    public enum Type {
        Date, SingleSelectSet, NaturalNumber
    }

    public final String name;
    public final String title;
    public final String hint;
    public final Type type;
    public final List<Value> values;
    private int min;
    private int max;
    /**
     * Only setMin and setMax set these flags. getMin and getMax return 0 when unset, so the flags
     * let callers tell an absent bound from a real bound of 0.
     */
    private boolean minExist;
    private boolean maxExist;

    public static RequiredInformation fromJson(final String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);

        String name = Utils.optString(jsonObject, FIELD_NAME);

        String title = Utils.optString(jsonObject, FIELD_TITLE);

        // valueOf needs the exact constant name, case included. A missing or other type fails
        // the parse with a JSONException.
        Type type;
        try {
            type = Type.valueOf(Utils.optString(jsonObject, FIELD_TYPE));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new JSONException("Unknown " + FIELD_TYPE + ": " + Utils.optString(jsonObject, FIELD_TYPE));
        }

        String hint = Utils.optString(jsonObject, FIELD_HINT);

        // Each element is turned back into text and reparsed by Value.fromJson. An element that is
        // not a JSON object therefore fails the whole parse with a JSONException. An absent array
        // leaves the list empty.
        List<Value> values = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray(FIELD_VALUES);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                values.add(Value.fromJson(array.get(i).toString()));
            }
        }

        RequiredInformation requiredInformation = new RequiredInformation(name, title, type, values, hint);

        // has only checks that the key exists. getInt then throws JSONException for a value it
        // cannot read as an int, for example "min":"abc", which fails the whole parse.
        if (jsonObject.has(FIELD_MIN)) {
            requiredInformation.setMin(jsonObject.getInt(FIELD_MIN));
        }

        if (jsonObject.has(FIELD_MAX)) {
            requiredInformation.setMax(jsonObject.getInt(FIELD_MAX));
        }

        return requiredInformation;
    }

    public RequiredInformation(String name,
                               String title,
                               Type type,
                               List<Value> values,
                               String hint) {
        this.name = name;
        this.title = title;
        this.type = type;
        this.values = values;
        this.hint = hint;
    }

    public final int getMin() {
        return min;
    }

    /**
     * Setting a bound also flips its flag, and the flag never goes back to false. A bound of 0 set
     * here therefore counts as present.
     */
    public final void setMin(int min) {
        this.min = min;
        minExist = true;
    }

    public final int getMax() {
        return max;
    }

    public final void setMax(int max) {
        this.max = max;
        maxExist = true;
    }

    public final boolean isMinExist() {
        return minExist;
    }

    public final boolean isMaxExist() {
        return maxExist;
    }
}
