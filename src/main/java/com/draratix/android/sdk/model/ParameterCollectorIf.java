package com.draratix.android.sdk.model;

import org.json.JSONObject;

/**
 * ParameterCollectorIf provides a consolidated way to pass data collected from different
 * parts of the SDK into other internal objects.
 */
public interface ParameterCollectorIf {
    /**
     * Generate a JSONObject parameter object for the ParameterCollector to provide data to other
     * objects in the system
     */
    JSONObject getParameters();

}
