package com.draratix.android.sdk.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONExtensionKt {

    /**
     * Add all keys and values in one JSONObject into another
     *
     * @param jsonToAdd - The JSONObject whose keys and values
     *                    will be added to the receiving JSONObject.
     */
    public static final void addAll(JSONObject receiver, JSONObject jsonToAdd) {
        try {
            // A null or empty jsonToAdd leaves the receiver unchanged.
            if (jsonToAdd != null) {
                if (jsonToAdd.length() > 0) {
                    Iterator<String> keys = jsonToAdd.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        // A key already present in the receiver is overwritten, so the source
                        // merged last wins.
                        receiver.put(key, jsonToAdd.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
