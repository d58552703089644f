/*
 * Preloads an MRAID ad off-screen in a WebView. `startPreloading` resets per-ad state, installs a
 * `WebViewClient` and the JS bridges, POSTs the catalog frame parameters to the ad's preload
 * player URL and then starts the page-ready and hold timers. `MraidPreloadHandler` reports timer
 * expiry through the listener registered in `init`. Until `preloadedDisplayed` is called, either
 * timeout tears the view down through `handleError`. JavaScript callbacks are reposted onto the
 * handler, so `pageReadyCalled` and the timers change only on the handler's thread.
 */
package com.draratix.android.sdk.preload

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.draratix.android.sdk.activity.DraraTixWebView
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.model.ParameterCollectorIf
import com.draratix.android.sdk.model.getQueryParametersString
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.MraidJSInterface
import com.draratix.android.sdk.utility.OfferJSInterface
import com.draratix.android.sdk.utility.OnJSEventListener

class MraidPreloadedWebView(
    val applicationContext: Context,
    val placementName: String,
    val mraidPreloadHandler: MraidPreloadHandler,
    val mraidPreloadedWebViewListener: MraidPreloadedWebViewListener,
    val offerJSInterface: OfferJSInterface = OfferJSInterface(),
    val mraidJSInterface: MraidJSInterface = MraidJSInterface(),
    val queryParams: ParameterCollectorIf,
    val placementId: Long
) : DraraTixWebView(applicationContext), MraidPreloadHandler.MraidHandlerListener {

    /**
     * if pageReady has been received from the JS for the preloaded web view or not.
     */
    var pageReadyCalled: Boolean = false

    /**
     * Counts `startPreloading` calls whose load has not yet fired the ready script. For example,
     * one call sets it to 1, the first qualifying `onPageFinished` drops it to 0, and later page
     * finishes fire nothing.
     */
    internal var preloadMraidCalled = 0

    internal var rewardToken: String? = null

    /**
     * Starts true from `init`, and only `startPreloading` clears it. While it is set,
     * `onPageFinished` fires no MRAID events.
     */
    internal var blankPage = false

    /**
     * Once true, neither timeout callback destroys the view.
     */
    internal var displayed = false

    internal var adId: String? = null

    init {
        // Let the handler broadcast timeouts back via the listener.
        mraidPreloadHandler.setMraidHandlerListener(this)
        blankPage = true
    }

    override fun onHandleMraidLoadTimeout() {
        if (!displayed) {
            // A load timeout also reports `onSendCEC` before teardown; the hold timeout below only
            // tears down.
            mraidPreloadedWebViewListener.onSendCEC(placementName)
            handleError("onHandleMraidLoadTimeout for $placementName")
        }
    }

    override fun onHandleMraidHoldTimeout() {
        if (!displayed) {
            handleError("onHandleMraidHoldTimeout for $placementName")
        }
    }

    @SuppressLint("AddJavascriptInterface")
    fun startPreloading(ad: Ad, catalogFrameParams: String) {
        DraraTixLog.d("preloadMraidOffer for placement $placementName")

        preloadMraidCalled++
        rewardToken = ad.rewardToken

        blankPage = false
        pageReadyCalled = false
        adId = ad.id

        // Clear out any pending timeout messages from previous ads
        mraidPreloadHandler.removeCallbacksAndMessages(null)

        initializeWebViewSettings(applicationContext)

        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
                DraraTixLog.d("WebView onPageStarted for url - $url")
            }

            override fun onPageFinished(view: WebView, url: String) {
                DraraTixLog.d("WebView onPageFinished for url - $url")

                if (blankPage) {
                    DraraTixLog.i("Mraid ad was cleared before WebView was finished loading.")
                    return
                }

                if ("about:blank" == url) {
                    // don't fire MRAID events for the blank page
                    DraraTixLog.i("about:blank finished loading so ignoring firing MRAID events.")
                    return
                }

                // Only positive counts fire the script, so extra page finishes (for example from
                // redirects) do not fire ready events twice.
                if (preloadMraidCalled > 0) {
                    preloadMraidCalled--
                    DraraTixLog.d("Mraid Preloading finished. Firing mraid ready events.")

                    // Fire the MRAID default state and ready events, or report that draratix failed to load.
                    view.loadUrl(
                        "\n                        javascript:if (typeof draratix !== 'undefined') {" +
                            "\n                            draratix.fireStateChangeEvent('default');" +
                            "\n                            draratix.fireReadyEvent();" +
                            "\n                        } else {" +
                            "\n                            AndroidOfferViewerJavascriptInterface.draratixFailedToLoadError();" +
                            "\n                        }"
                    )
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError?
            ) {
                // This callback covers any failed request the page makes, not only the main
                // document, and any such failure destroys the view.
                handleError("onReceivedError called while loading in MRAID ad")
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                // Compares against the WebView's current `url`, so only an HTTP error on the main
                // page tears the view down, while subresource HTTP errors are ignored.
                if (request.url != null && request.url.toString() == url) {
                    handleError("onReceivedHttpError called while loading in MRAID ad")
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
                // Used on platform versions before M, where this callback reports failures of the
                // main resource.
                handleError("deprecated onReceivedError called while loading in MRAID ad: $description")
            }
        }

        offerJSInterface.setOnJSEventListener(object : OnJSEventListener {

            override fun pageReady() {
                // run this through the handler so that the timers are handled on its thread
                mraidPreloadHandler.post(
                    Runnable {
                        DraraTixLog.d("PAGE READY for Preloaded Mraid $placementName")
                        // Set before the page-ready timer is cleared, on the handler thread that
                        // runs the timers.
                        pageReadyCalled = true
                        mraidPreloadHandler.finishPageReadyTimeoutForPreloadedMraid()
                    })
            }

            override fun onError() {
                mraidPreloadHandler.post(
                    Runnable {
                        handleError("onError called from js for preloaded mraid")
                    }
                )
            }

            override fun onDraraTixFailedToLoadError() {
                // Only treated as an error on Android versions up to Lollipop MR1 and when not on the blank page.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && "about:blank" != url) {
                    mraidPreloadHandler.post(
                        Runnable {
                            handleError("draratix is undefined error for preloading MRAID ad.")
                        }
                    )
                }
            }
        })

        val playerUrl = ad.preloadPlayerUrl

        // This name must match the object the ready-event script calls when draratix is undefined.
        addJavascriptInterface(
            offerJSInterface,
            "AndroidOfferViewerJavascriptInterface"
        )
        addJavascriptInterface(mraidJSInterface, "mraidJSInterface")

        val postData =
            getQueryParametersString(catalogFrameParams).toByteArray()
        // The parameters are sent URL-encoded as the POST body rather than appended to the player
        // URL.
        postUrl(playerUrl, postData)

        // timeouts for preloaded ads start after postUrl
        mraidPreloadHandler.startPageReadyTimerForPreloadedMraid(ad.preloadMraidPageReadyTimeout * 1000)
        // Both timeouts come from the ad in seconds and are converted to milliseconds, so
        // `webviewTimeout` 30 gives a 30000 ms hold timer.
        mraidPreloadHandler.startHoldTimerForPreloadedMraid(ad.webviewTimeout * 1000)
    }

    /**
     * Logs the error, cancels pending timeouts, removes this web view via the listener and destroys it.
     */
    fun handleError(errorMsg: String) {
        DraraTixLog.e(errorMsg)
        // Clearing every pending message on the handler also drops queued JS callbacks and the
        // other timer, so neither can run against the destroyed view.
        mraidPreloadHandler.removeCallbacksAndMessages(null)
        // The listener removes this instance before `destroy`, so the owner no longer holds a
        // destroyed view.
        mraidPreloadedWebViewListener.removeWebView(this)
        destroy()
    }

    fun preloadedDisplayed() {
        displayed = true
    }

    /**
     * Stops both timers without destroying the view; any JS callbacks still queued on the handler
     * are dropped too.
     */
    fun cancelTimeout() {
        // remove callbacks from Timeout handler
        mraidPreloadHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Implemented by the owner: `removeWebView` is called from `handleError`, and `onSendCEC` is
     * called only on a load timeout for an undisplayed view.
     */
    interface MraidPreloadedWebViewListener {
        fun removeWebView(mraidPreloadedWebView: MraidPreloadedWebView)
        fun onSendCEC(placementName: String)
    }
}
