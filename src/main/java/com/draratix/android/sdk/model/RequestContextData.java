/*
 * Wraps one request context string as a JSON object under the "context" key.
 */
package com.draratix.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestContextData implements ParameterCollectorIf {

    private final String requestContext;

    public RequestContextData(String requestContext) {
        this.requestContext = requestContext;
    }


    @Override
    public final JSONObject getParameters() {
        try {
            JSONObject info = new JSONObject();
            // For org.json, putting a null value removes the key, so a null context yields an
            // empty object.
            info.put(PARAM_CONTEXT, this.requestContext);

            return info;
        } catch (JSONException e) {
            // Rethrows the checked JSONException unchanged and undeclared.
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

    public static final String PARAM_CONTEXT = "context";

    public static final Companion Companion = new Companion();
    public static final class Companion {
        private Companion() {
        }
    }
}
