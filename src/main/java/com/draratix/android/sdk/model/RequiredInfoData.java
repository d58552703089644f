/*
 * Exposes a string map as a JSON object, with each map entry becoming one key.
 */
package com.draratix.android.sdk.model;

import java.util.Map;

import org.json.JSONObject;

/**
 * The required information data object
 */
public final class RequiredInfoData implements ParameterCollectorIf {

    private final Map<String, String> requiredDataMap;

    public RequiredInfoData(Map<String, String> requiredDataMap) {
        this.requiredDataMap = requiredDataMap;
    }

    public final Map<String, String> getRequiredDataMap() {
        return this.requiredDataMap;
    }

    @Override
    public final JSONObject getParameters() {
        // A new JSONObject is built on every call, so changes to the map show up the next time.
        return new JSONObject(requiredDataMap);
    }
}
