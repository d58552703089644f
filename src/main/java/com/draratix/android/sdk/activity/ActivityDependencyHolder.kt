/*
 * Holds one shared, process-wide instance each of the offer web view, its client, the offer and
 * MRAID JS interfaces, the viewer handler and the closable nav-bar wrapper. Each getter builds its
 * instance on first call and returns the cached one after that, while the setters replace or clear
 * an instance directly. resetInstanceFields drops the view-related instances so that the next
 * getter calls build fresh ones. The handler and the activity result listener are not touched by
 * that reset.
 */
package com.draratix.android.sdk.activity

import android.app.Activity
import android.content.Context
import android.webkit.WebView

import com.draratix.android.sdk.graphics.DraraTixWebViewWithClosableNavBar
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.MraidJSInterface
import com.draratix.android.sdk.utility.OfferJSInterface

object ActivityDependencyHolder : ActivityDependencyHolderIf {

    /**
     * This instance is kept through resetInstanceFields, unlike every other field here except
     * activityResultListener.
     */
    private var handler: OfferViewerHandler? = null
    private var webView: DraraTixWebView? = null

    private var offerJSInterface: OfferJSInterface? = null
    private var mraidJSInterface: MraidJSInterface? = null
    private var webViewClient: DraraTixWebViewClient? = null

    private var webViewWithClosableNavBar: DraraTixWebViewWithClosableNavBar? = null
    private var activityResultListener: ActivityResultListener? = null

    override fun setWebViewClient(webViewClient: DraraTixWebViewClient) {
        this.webViewClient = webViewClient
    }

    override fun setOfferJSInterface(offerJSInterface: OfferJSInterface) {
        this.offerJSInterface = offerJSInterface
    }

    override fun setDraraTixWebViewWithClosableNavBar(webViewWithClosableNavBar: DraraTixWebViewWithClosableNavBar?) {
        this.webViewWithClosableNavBar = webViewWithClosableNavBar
    }

    override fun getOfferJSInterface(): OfferJSInterface {
        if (offerJSInterface == null) {
            offerJSInterface = OfferJSInterface()
        }

        return offerJSInterface as OfferJSInterface
    }

    override fun getMraidJSInterface(): MraidJSInterface {
        if (mraidJSInterface == null) {
            mraidJSInterface = MraidJSInterface()
        }

        return mraidJSInterface as MraidJSInterface
    }

    /**
     * The context is used only when no view is cached. After that, every caller gets the same
     * view, built with the first caller's context, until setWebView(null) or resetInstanceFields
     * clears it.
     */
    override fun getWebView(context: Context): DraraTixWebView {
        if (webView == null) {
            webView = DraraTixWebView(context)
        }

        return webView as DraraTixWebView
    }

    override fun getHandler(): OfferViewerHandler {
        if (handler == null) {
            handler = OfferViewerHandler()
        }

        return handler as OfferViewerHandler
    }

    override fun getWebViewClient(): DraraTixWebViewClient {
        if (webViewClient == null) {
            webViewClient = DraraTixWebViewClient()
        }

        return webViewClient as DraraTixWebViewClient
    }

    /**
     * When a wrapper is already cached, all three arguments are ignored and the existing wrapper
     * is returned, still bound to the activity and web view it was created with.
     */
    override fun getWebViewWithClosableNavBar(
        activity: Activity,
        baseViewController: DraraTixBaseViewController,
        webview: WebView
    ): DraraTixWebViewWithClosableNavBar {
        if (webViewWithClosableNavBar == null) {
            DraraTixLog.d("creating new instance of DraraTixWebViewWithClosableNavBar")
            webViewWithClosableNavBar = DraraTixWebViewWithClosableNavBar(activity, baseViewController, webview)
        } else {
            DraraTixLog.d("draraTixWebViewWithClosableNavBar already exists")
        }

        return webViewWithClosableNavBar as DraraTixWebViewWithClosableNavBar
    }

    /**
     * Order does not matter here because each field is simply nulled. The handler and
     * activityResultListener are deliberately absent, so they outlive a reset.
     */
    override fun resetInstanceFields() {
        webView = null
        offerJSInterface = null
        mraidJSInterface = null
        webViewClient = null
        webViewWithClosableNavBar = null
    }

    override fun setWebView(webView: DraraTixWebView?) {
        this.webView = webView
    }

    override fun setHandler(handler: OfferViewerHandler) {
        this.handler = handler
    }

    override fun setMraidJSInterface(mraidJSInterface: MraidJSInterface) {
        this.mraidJSInterface = mraidJSInterface
    }

    /**
     * This is a plain member, not an override, and it accepts null to clear the stored listener.
     */
    fun setActivityResultListener(listener: ActivityResultListener?) {
        this.activityResultListener = listener
    }

    fun getActivityResultListener(): ActivityResultListener? {
        return activityResultListener
    }
}
