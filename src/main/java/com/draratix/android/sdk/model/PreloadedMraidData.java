/*
 * Lists each preloaded MRAID web view held by the controller as a JSON entry under one array key.
 * Each entry has the view's ad id, its seconds until expiration and its placement id. A controller
 * with no web views yields an empty object with no array key at all.
 */
package com.draratix.android.sdk.model;

import com.draratix.android.sdk.preload.MraidController;
import com.draratix.android.sdk.preload.MraidPreloadedWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data parameters describing the preloaded MRAID ads
 */
public final class PreloadedMraidData implements ParameterCollectorIf {

    /**
     * The controller is queried on each getParameters call, so the output reflects the web views
     * it holds at that moment.
     */
    private final MraidController mraidController;

    public PreloadedMraidData(MraidController mraidController) {
        this.mraidController = mraidController;
    }

    public final MraidController getMraidController() {
        return this.mraidController;
    }

    @Override
    public final JSONObject getParameters() {
        try {
            JSONObject mraidDataObject = new JSONObject();

            JSONArray mraidArray = new JSONArray();

            // Returns {} rather than an object holding an empty array, so callers that merge this
            // object see no "preloaded_mraid_ads" key.
            if (mraidController.getMraidWebViews().isEmpty()) {
                return mraidDataObject;
            } else {
                // Array order follows the iteration order of the collection that getMraidWebViews
                // returns.
                for (MraidPreloadedWebView mraidPreloadedWebView : mraidController.getMraidWebViews()) {
                    JSONObject preloadedMraidAdObject = new JSONObject();
                    preloadedMraidAdObject.put(PARAM_AD_ID, mraidPreloadedWebView.getAdId$DraraTix_Mobile_Android_SDK_release());
                    // Expiration time comes from each view's own preload handler, in whole
                    // seconds.
                    int timeToExpiration = mraidPreloadedWebView.getMraidPreloadHandler().getTimeToPreloadedMraidAdExpirationInSeconds();
                    preloadedMraidAdObject.put(PARAM_TIME_TO_EXPIRATION, timeToExpiration);
                    preloadedMraidAdObject.put(PARAM_PLACEMENT_ID, mraidPreloadedWebView.getPlacementId());
                    mraidArray.put(preloadedMraidAdObject);
                }
            }

            mraidDataObject.put(PARAM_PRELOADED_MRAID_ADS, mraidArray);
            return mraidDataObject;
        } catch (JSONException e) {
            // A JSONException is rethrown undeclared, as the same exception object.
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

    public static final String PARAM_PRELOADED_MRAID_ADS = "preloaded_mraid_ads";
    public static final String PARAM_AD_ID = "ad_id";
    public static final String PARAM_TIME_TO_EXPIRATION = "time_to_expiration";
    public static final String PARAM_PLACEMENT_ID = "placement_id";

    public static final Companion Companion = new Companion();
    public static final class Companion {
        private Companion() {
        }
    }
}
