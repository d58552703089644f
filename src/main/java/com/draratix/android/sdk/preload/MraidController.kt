/*
 * Keeps a set of preloaded MRAID web views, found by placement id, and starts or refreshes their
 * preloading. By default startAdToPreload asks getNewMraidPreloadedWebViewOrUpdateExistingOne for
 * a view. If the view already stored for the placement holds the same non-null reward token, its
 * timers are restarted and null is returned, so nothing new starts. Otherwise any old view is
 * removed and a fresh one is created and added. The controller is also each view's listener, so
 * removals and page-ready timeout reports come back through removeWebView and onSendCEC.
 */
package com.draratix.android.sdk.preload

import android.content.Context
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.core.DependencyHolder
import com.draratix.android.sdk.model.ParameterCollectorIf
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.DraraTixLog

class MraidController(
    val applicationContext: Context,
    val mraidWebViews: MutableSet<MraidPreloadedWebView> = LinkedHashSet(),
    val queryParams: ParameterCollectorIf
) : MraidPreloadedWebView.MraidPreloadedWebViewListener {

    internal fun createAndAddNewWebView(
        placementName: String,
        placementId: Long,
        mraidPreloadedWebView: MraidPreloadedWebView = MraidPreloadedWebView(
            applicationContext,
            placementName,
            MraidPreloadHandler(),
            this,
            queryParams = queryParams,
            placementId = placementId
        )
    ): MraidPreloadedWebView {
        // With the default LinkedHashSet, views keep insertion order, so lookups by placement id
        // return the earliest added match.
        mraidWebViews.add(mraidPreloadedWebView)
        return mraidPreloadedWebView
    }

    /**
     * Sets up MRAID preloading for the passed Ad if necessary.
     *
     * @param ad The Ad being preloaded.
     */
    fun startAdToPreload(
        ad: Ad,
        placementName: String,
        placementId: Long,
        catalogFrameParams: String,
        webView: MraidPreloadedWebView? = getNewMraidPreloadedWebViewOrUpdateExistingOne(
            ad,
            placementName,
            placementId
        )
    ) {
        if (webView != null) {
            webView.startPreloading(ad, catalogFrameParams)
        }
    }

    /**
     * True when any view in the set carries this placement id.
     */
    fun isMraidPreloaded(placementId: Long) = getMraidPreloadedWebView(placementId) != null

    fun getMraidPreloadedWebView(placementId: Long): MraidPreloadedWebView? =
        mraidWebViews.firstOrNull { it.placementId == placementId }

    internal fun getNewMraidPreloadedWebViewOrUpdateExistingOne(
        ad: Ad,
        placementName: String,
        placementId: Long,
        mraidPreloadedWebView: MraidPreloadedWebView? = getMraidPreloadedWebView(placementId)
    ): MraidPreloadedWebView? {
        if (mraidPreloadedWebView != null && ad.rewardToken != null && ad.rewardToken == mraidPreloadedWebView.rewardToken) {
            DraraTixLog.d("Mraid ad is already preloaded or is being preloaded")

            // Same ad already in progress: restart its timers instead of replacing the web view
            mraidPreloadedWebView.apply {
                // Ad timeouts are multiplied by 1000 before reaching the handler, so a
                // webviewTimeout of 30 becomes 30000.
                mraidPreloadHandler.startHoldTimerForPreloadedMraid(ad.webviewTimeout * 1000)
                // The page-ready timer restarts only while pageReady has not yet been reported for
                // this view.
                if (!pageReadyCalled) {
                    mraidPreloadHandler.startPageReadyTimerForPreloadedMraid(ad.preloadMraidPageReadyTimeout * 1000)
                }
            }
            // Null makes startAdToPreload skip startPreloading, because this view is already
            // loading the same ad.
            return null
        }

        if (mraidPreloadedWebView != null) {
            // A different or missing reward token discards the old view, finishing its page-ready
            // timeout, before a replacement is created.
            removeWebView(mraidPreloadedWebView)
        }

        return createAndAddNewWebView(placementName, placementId)
    }

    override fun removeWebView(mraidPreloadedWebView: MraidPreloadedWebView) {
        DraraTixLog.d("removing preloaded MRAID ad from set for ${mraidPreloadedWebView.placementName}")
        mraidPreloadedWebView.mraidPreloadHandler.finishPageReadyTimeoutForPreloadedMraid()
        mraidWebViews.remove(mraidPreloadedWebView)
    }

    override fun onSendCEC(placementName: String) {
        // If no client error controller is set, the timeout is only dropped and nothing is sent.
        DependencyHolder.clientErrorController?.sendClientError(
            DraraTixErrorType.HYPRErrorTypeUnspecified,
            "Page load timeout. pageReady was not called for placement name - $placementName.",
            3
        )
    }
}
