package com.draratix.android.sdk.model;

import org.json.JSONObject;

/**
 * Container class for multiple ParameterCollectorIfs so multiple sets of data can be transferred
 * at the same time into an internal class.
 */
public final class QueryParameters implements ParameterCollectorIf {


    private final ParameterCollectorIf[] parameters;

    public QueryParameters(ParameterCollectorIf... parameters) {
        this.parameters = parameters;
    }

    public final ParameterCollectorIf[] getParameterCollectors() {
        return this.parameters;
    }

    @Override
    public final JSONObject getParameters() {
        JSONObject returnDataObject = new JSONObject();
        // Collectors are merged in order, so when two write the same top-level key, the later one
        // wins. A null element throws NullPointerException.
        for (ParameterCollectorIf parameter : this.parameters) {
            JSONExtensionKt.addAll(returnDataObject, parameter.getParameters());
        }
        return returnDataObject;
    }
}
