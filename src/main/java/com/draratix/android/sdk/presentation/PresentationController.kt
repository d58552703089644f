/*
 * Bridges a JavaScript presentation controller running in a WebView and native Android
 * presentation. Native calls go out as JavaScript statements on the object named by
 * JS_CONTROLLER_NAME. JavaScript calls come in through the @JavascriptInterface methods exposed
 * under JS_INTERFACE_NAME. Each of these is posted to handler, then either notifies the
 * placement's listener or starts an activity. Before each launch, this controller is stored in
 * ActivityDependencyHolder.activityResultListener, and onAdDismissed clears it. The constructor
 * registers the interface, and initialize() must run before showAd or any of the result callbacks
 * that call into the JavaScript object.
 */
package com.draratix.android.sdk.presentation

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.draratix.android.sdk.activity.ActivityDependencyHolder
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import com.draratix.android.sdk.analytics.ClientErrorControllerIf
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.core.DependencyHolder
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementImpl
import com.draratix.android.sdk.placement.RewardedPlacementListener
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.executeJavascript

/**
 * Implementation for PresentationControllerIf.  Handles presenting offers natively on the client
 * via a javascript interface.
 *
 * The class works with a PresentationDelegator to get the Placement instances corresponding to the
 * placement names passed from the JS layer.  On initialization, PresentationController sets its
 * class instance as the javascript interface object for the webview.
 */
class PresentationController(
    val webView: WebView,
    val presentationDelegator: PresentationDelegator,
    val handler: Handler = Handler(Looper.getMainLooper()),
    val clientErrorController: ClientErrorControllerIf
) : PresentationControllerIf, PresentationControllerIf.PresentationJSListener, ActivityResultListener {

    /**
     * Maps the placement names sent from JavaScript to Placement objects; every callback below
     * casts the result to PlacementImpl, so the delegator must return that type.
     */
    interface PresentationDelegator {
        fun getPlacement(placementName: String): Placement
    }

    init {
        // Registered in the constructor so the bridge exists before initialize() or any page
        // script tries to call it.
        webView.addJavascriptInterface(this, JS_INTERFACE_NAME)
    }

    override fun initialize() {
        // Declares the JavaScript object with const, so a second call in the same page would fail
        // to redeclare the binding.
        webView.executeJavascript("const $JS_CONTROLLER_NAME = new $TAG();")
    }

    override fun showAd(placement: PlacementImpl) {
        val placementName = placement.name
        webView.executeJavascript("$JS_CONTROLLER_NAME.showAd('$placementName');")
    }

    override fun onAdDismissed(rewarded: Boolean) {
        // Cleared first so no activity result reaches this controller after the dismissal has been
        // reported.
        ActivityDependencyHolder.activityResultListener = null
        webView.executeJavascript("$JS_CONTROLLER_NAME.adDismissed($rewarded);")
    }

    override fun onAdRewarded() {
        webView.executeJavascript("$JS_CONTROLLER_NAME.adRewarded();")
    }

    override fun requiredInfoPresentationCancelled() {
        webView.executeJavascript("$JS_CONTROLLER_NAME.requiredInfoPresentationCancelled();")
    }

    override fun requiredInfoPresentationCompletedWithParams(requiredInfoParams: String) {
        // Escape for the single-quoted JS string literal
        val escapedParams = requiredInfoParams.replace("\\", "\\\\").replace("'", "\\'")
        webView.executeJavascript(
            "$JS_CONTROLLER_NAME.requiredInfoPresentationCompletedWithParams('$escapedParams');"
        )
    }

    @JavascriptInterface
    override fun adStarted(placementName: String) {
        // JavaScript interface methods are invoked off the main thread, so each one posts its work
        // to handler, which uses the main looper by default.
        handler.post {
            presentationDelegator.getPlacement(placementName).let { placement ->
                val placementImpl = placement as PlacementImpl
                // A null listener means the event is silently dropped.
                placementImpl.placementListener?.onAdStarted(placement)
            }
        }
    }

    @JavascriptInterface
    override fun adFinished(placementName: String) {
        handler.post {
            presentationDelegator.getPlacement(placementName).let { placement ->
                val placementImpl = placement as PlacementImpl
                // The second argument tells the listener whether the ad finished (true here) or
                // was canceled (false in adCanceled).
                placementImpl.placementListener?.onAdClosed(placement, true)
            }
        }
    }

    @JavascriptInterface
    override fun adCanceled(placementName: String) {
        handler.post {
            presentationDelegator.getPlacement(placementName).let { placement ->
                val placementImpl = placement as PlacementImpl
                placementImpl.placementListener?.onAdClosed(placement, false)
            }
        }
    }

    @JavascriptInterface
    override fun adDisplayError(placementName: String, errorMsg: String) {
        handler.post {
            val log = "adDisplayError with error: $errorMsg"
            DraraTixLog.d(log)

            presentationDelegator.getPlacement(placementName).let { placement ->
                val impl = placement as PlacementImpl
                val placementListener = impl.placementListener
                // Only a message containing no ad to show is reported as NO_FILL and is not sent
                // to the client error controller. Every other message becomes DISPLAY_ERROR and is
                // also reported along with the same log text.
                if (errorMsg.contains("no ad to show")) {
                    placementListener?.onAdDisplayError(placement, DraraTixErrors.NO_FILL)
                } else {
                    placementListener?.onAdDisplayError(placement, DraraTixErrors.DISPLAY_ERROR)
                    clientErrorController.sendClientError(
                        DraraTixErrorType.HYPRErrorAdDisplay, log, 2)
                }
            }
        }
    }

    @JavascriptInterface
    override fun adRewarded(placementName: String, rewardText: String, rewardQuantity: String) {
        handler.post {
            presentationDelegator.getPlacement(placementName).let { placement ->
                val impl = placement as PlacementImpl
                val rewardedPlacementListener =
                    impl.placementListener as? RewardedPlacementListener
                // The reward quantity crosses the bridge as a string and is parsed to Int here.
                rewardedPlacementListener?.onAdRewarded(placement, rewardText, rewardQuantity.toInt())
            }
        }
    }

    @JavascriptInterface
    override fun showRequiredInfo(requiredInfoString: String, uiComponentsString: String) {
        handler.post {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context rather than from an activity.
            val intent = Intent(DependencyHolder.appContext, DraraTixRequiredInformationActivity::class.java)
            intent.putExtra("draratix_ui_components_key", uiComponentsString)
            intent.putExtra("draratix_required_info_key", requiredInfoString)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Set before startActivity so the launched activity can report its result back to this
            // controller.
            ActivityDependencyHolder.activityResultListener = this
            DependencyHolder.appContext.startActivity(intent)
        }
    }

    @JavascriptInterface
    override fun showVastOffer(adJSONString: String, placementId: Long, params: String) {
        handler.post {
            launchOfferViewer(adJSONString, placementId, params)
        }
    }

    @JavascriptInterface
    override fun showMraidOffer(
        adJSONString: String,
        uiComponentsString: String,
        placementName: String,
        placementId: Long,
        params: String
    ) {
        handler.post {
            // This path parses without the extra true argument that launchOfferViewer passes. It
            // is also the only offer path that adds the placement name to the intent.
            val (ad, adError) = Ad.fromJson(adJSONString)
            if (ad != null) {
                val intent = Intent(DependencyHolder.appContext, DraraTixOfferViewerActivity::class.java)
                intent.putExtra("&%&hyprmx_offerkey()*", ad)
                intent.putExtra("&%&hyprmx_placementkey()*", placementName)
                intent.putExtra("&%&hyprmx_placement_id_key()*", placementId)
                intent.putExtra("&%&hyprmx_ui_components_key()*", uiComponentsString)
                intent.putExtra("&%&catalog_frame_params()*", params)

                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ActivityDependencyHolder.activityResultListener = this
                DependencyHolder.appContext.startActivity(intent)
            }
            // A parse error is reported to JavaScript as a dismissal without reward, which also
            // clears the activity result listener.
            if (adError != null) {
                onAdDismissed(false)
            }
        }
    }

    @JavascriptInterface
    override fun showWebtrafficOffer(
        adJSONString: String,
        uiComponentsString: String,
        placementId: Long,
        params: String
    ) {
        handler.post {
            // Web traffic and web offers take the same path into launchOfferViewer, both passing
            // their UI components string.
            launchOfferViewer(adJSONString, placementId, params, uiComponentsString)
        }
    }

    @JavascriptInterface
    override fun showWebOffer(
        adJSONString: String,
        uiComponentsString: String,
        placementId: Long,
        params: String
    ) {
        handler.post {
            launchOfferViewer(adJSONString, placementId, params, uiComponentsString)
        }
    }

    @JavascriptInterface
    override fun showNoAd(uiComponentsString: String) {
        handler.post {
            // No Ad-specific extras are sent here, only the UI components, and this controller
            // still becomes the result listener.
            val intent = Intent(DependencyHolder.appContext, DraraTixNoOffersActivity::class.java)
            intent.putExtra("draratix_ui_components_key", uiComponentsString)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ActivityDependencyHolder.activityResultListener = this
            DependencyHolder.appContext.startActivity(intent)
        }
    }

    /**
     * Creates and presents the offer viewer activity
     * @param adJSONString The Ad's JSON String
     * @param placementId The Ad's placement id
     * @param params The catalog frame params string
     * @param uiComponentsString The UI JSON string, null for VAST offers
     */
    private fun launchOfferViewer(
        adJSONString: String,
        placementId: Long,
        params: String,
        uiComponentsString: String? = null
    ) {
        // The ad and the error are checked independently, so a successful parse launches the
        // viewer and an error reports a dismissal. When uiComponentsString is null, as for VAST
        // offers, the UI components extra is stored as null.
        val (ad, adError) = Ad.fromJson(adJSONString, true)
        ad?.let {
            val intent = Intent(DependencyHolder.appContext, DraraTixOfferViewerActivity::class.java)
            intent.putExtra("&%&hyprmx_offerkey()*", ad)
            intent.putExtra("&%&hyprmx_placement_id_key()*", placementId)
            intent.putExtra("&%&catalog_frame_params()*", params)
            intent.putExtra("&%&hyprmx_ui_components_key()*", uiComponentsString)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ActivityDependencyHolder.activityResultListener = this
            DependencyHolder.appContext.startActivity(intent)
        }
        if (adError != null) onAdDismissed(false)
    }

    companion object {
        /**
         * This must match the name used when the object is created in initialize(), because every
         * outgoing script refers to it.
         */
        const val JS_CONTROLLER_NAME = "HYPRPresentationController"
        const val JS_INTERFACE_NAME = "HYPRPresentationListener"
        /**
         * Also used as the JavaScript constructor name in initialize(), so the page must define a
         * class with this exact name.
         */
        const val TAG = "PresentationController"
    }
}
