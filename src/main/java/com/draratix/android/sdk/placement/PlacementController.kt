/*
 * Keeps the placements known to the native side in step with a JavaScript PlacementController
 * object inside the WebView, and turns that script's inventory results into placement state and
 * listener calls. initializePlacements merges parsed placements into the shared set and creates
 * the script object. loadAd sends an inventory check to that object, and the script answers
 * through the JavascriptInterface methods, which post to the handler before touching placements.
 * initializePlacements must run before loadAd, because loadAd calls a script variable that only
 * initializePlacements defines.
 */
package com.draratix.android.sdk.placement

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.draratix.android.sdk.model.ParameterCollectorIf
import com.draratix.android.sdk.model.QueryParameters
import com.draratix.android.sdk.model.RequestContextData
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.executeJavascript
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Controller managing available placements, ad inventory checking, and loading ads
 * based off of placements provided in backend responses.
 *
 * @param webView the webview running the placement controller javascript
 * @param queryParams the query parameters used for the inventory check (loadAd js call)
 * @param handler the handler all the inventory callbacks from the webview are run on
 * @constructor  Creates an class ready to manage the placements before calling initializePlacements
 */
@SuppressLint("AddJavascriptInterface")
class PlacementController(val webView: WebView, val queryParams: ParameterCollectorIf, val handler: Handler = Handler(Looper.getMainLooper())) {
    /**
     * Entries are updated in place rather than replaced, so a placement returned earlier by
     * getPlacement sees later type and delegate changes.
     */
    internal var placements: MutableSet<PlacementImpl>

    @Throws(JSONException::class)
    fun initializePlacements(placementsJsonString: String, placementDelegator: PlacementImpl.PlacementDelegator) {

        for (placement in fromJson(placementDelegator, placementsJsonString)) {
            // A placement with a known name keeps its object and only takes the new type and
            // delegate, while unknown names are added. For example, if the set holds "a" and the
            // JSON lists "a" and "b", then "a" is updated and "b" is added.
            placements.find { it.name == placement.name }?.apply {
                type = placement.type
                placementDelegate = placementDelegator
            } ?: placements.add(placement)
        }

        // quote turns the JSON text into a JavaScript string literal, so the script constructor
        // receives a string rather than an object literal.
        webView.executeJavascript("var $JS_CONTROLLER_NAME = new PlacementController(${JSONObject.quote(placementsJsonString)});")
    }

    fun getPlacement(placementName: String): Placement {
        // An unknown name still yields a placement: an invalid one is created and stored, so later
        // lookups of that name return the same object.
        return placements.find { placementName == it.name } ?: invalidPlacement(placementName).also { placements.add(it as PlacementImpl) }
    }

    fun loadAd(placementName: String) {
        // Parameters are rebuilt on every call and tagged with the inventoryCheck context.
        val requestParams = QueryParameters(queryParams, RequestContextData(INVENTORY_CHECK_CONTEXT)).parameters
        webView.executeJavascript("$JS_CONTROLLER_NAME.loadAd(${JSONObject.quote(placementName)}, ${JSONObject.quote(requestParams.toString())})")
    }

    init {
        placements = mutableSetOf()
        webView.addJavascriptInterface(this, JS_INTERFACE_NAME)
    }

    /* JS Callbacks Methods */

    @JavascriptInterface
    fun onLoadAdSuccess(placementName: String, isAvailable: Boolean) {
        // WebView calls JavascriptInterface methods on its own background thread, so the work is
        // posted to handler to keep placement changes on the handler's thread, which is the main
        // thread by default.
        handler.post {
            (getPlacement(placementName) as PlacementImpl).apply {
                adAvailable = isAvailable
                placementListener?.apply {
                    if (isAvailable)
                        onAdAvailable(getPlacement(placementName))
                    else
                        onAdNotAvailable(getPlacement(placementName))
                }
            }
        }
    }

    @JavascriptInterface
    fun onLoadAdFailure(placementName: String, error: String) {
        handler.post {
            DraraTixLog.d("onLoadAdFailure - $error")
            (getPlacement(placementName) as PlacementImpl).apply {
                // A failed load counts as no ad: availability is cleared and any listener is told
                // the ad is not available.
                adAvailable = false
                placementListener?.run {
                    onAdNotAvailable(getPlacement(placementName))
                }
            }
        }
    }

    @JavascriptInterface
    fun onAdCleared(placementName: String) {
        handler.post {
            DraraTixLog.d("onAdCleared - $placementName")

            (getPlacement(placementName) as PlacementImpl).apply {
                // Clears availability without notifying the listener.
                adAvailable = false
            }
        }
    }

    companion object {
        const val TAG = "PlacementController"
        const val INVENTORY_CHECK_CONTEXT = "inventoryCheck"
        const val JS_CONTROLLER_NAME = "HYPRPlacementController"
        const val JS_INTERFACE_NAME = "HYPRPlacementListener"

        @Throws(JSONException::class)
        fun fromJson(placementDelegator: PlacementImpl.PlacementDelegator, placementsJsonString: String): Set<PlacementImpl> {
            val set = mutableSetOf<PlacementImpl>()
            val jsonArray = JSONArray(placementsJsonString)
            for (i in 0 until jsonArray.length())
                set.add(PlacementImpl.fromJson(placementDelegator, jsonArray.get(i).toString()))

            return set
        }
    }
}
