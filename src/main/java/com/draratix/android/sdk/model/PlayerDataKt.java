package com.draratix.android.sdk.model;

import android.text.TextUtils;

import com.draratix.android.sdk.utility.QueryStringPair;
import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerDataKt {

    /**
     * Create a string of query parameters from the incoming JSON data.
     *
     * Create a list of strings which represents pairs of query parameters, and then combine those
     * strings into one final return String
     */
    public static final String getQueryParametersString(String value) {
        try {
            // A null parent key makes top-level keys appear bare. Input that is not valid JSON
            // raises JSONException and yields an empty string.
            List<String> queryParamsList = PlayerDataKt.getQueryStringPairsFromJSONObject(null, new JSONObject(value));

            // An empty JSON object produces no pairs and joins to "".
            String joined = TextUtils.join("&", (Iterable) queryParamsList);

            return joined;

        } catch (JSONException e) {
            Utils.assertThisShouldNeverBeCalled(e.getMessage());
            return "";
        }
    }

    /**
     * Retrieve a list of strings, which represent the query parameters for the incoming object.
     * If the object is a JSONObject or JSONArray, this function will process hierarchically.
     * Otherwise, this function will process the individual object and add it to the list.
     *
     * @parameter key - The parent key string if there is one.
     * @parameter value - An Object that can be one of JSONArray, JSONObject, or some sort of primitive
     * value.
     */
    public static final List<String> getQueryStringPairsFromJSONObject(String key, Object value) throws JSONException {
        ArrayList<String> queryStringPairArray = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) value;
            Iterator<String> nestedKeys = jsonObject.keys();
            while (nestedKeys.hasNext()) {
                String nestedKey = nestedKeys.next();
                Object nestedObject = jsonObject.get(nestedKey);
                // Nested keys are bracketed under their parent. For example, {"a":{"b":1}} gives
                // the key "a[b]", and {"a":{"b":{"c":1}}} gives "a[b][c]".
                if (key != null) {
                    Object[] formatArgs = new Object[]{key, nestedKey};
                    String string = String.format("%s[%s]", Arrays.copyOf(formatArgs, formatArgs.length));
                    nestedKey = string;
                }
                queryStringPairArray.addAll(PlayerDataKt.getQueryStringPairsFromJSONObject(nestedKey, nestedObject));
            }
        } else if (value instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) value;
            int length = jsonArray.length();
            int i = 0;
            while (i < length) {
                Object[] formatArgs = new Object[]{key};
                // Every element of an array shares the key "key[]". For example, {"a":[1,2]}
                // yields two pairs, both keyed "a[]".
                String arrayKey = String.format("%s[]", Arrays.copyOf(formatArgs, formatArgs.length));
                Object nestedObject = jsonArray.get(i);
                queryStringPairArray.addAll(PlayerDataKt.getQueryStringPairsFromJSONObject(arrayKey, nestedObject));
                ++i;
            }
        } else {
            // Every other value, including JSONObject.NULL, is turned into text with toString. A
            // pair whose encoded form is null is dropped.
            String nonNullKey = value.toString();
            QueryStringPair queryStringPair = new QueryStringPair(key, nonNullKey);
            String urlEncodedValueWithEncoding = queryStringPair.getURLEncodedValueWithEncoding();
            if (urlEncodedValueWithEncoding != null) {
                queryStringPairArray.add(urlEncodedValueWithEncoding);
            }
        }
        return queryStringPairArray;
    }
}
