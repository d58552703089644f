/*
 * Declares accessors for the web views, handler, web view client and JavaScript interfaces shared
 * by the viewer activities. The base viewer controller clears these through resetInstanceFields
 * when it sets up the content view and again when the viewer is destroyed.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.draratix.android.sdk.graphics.DraraTixWebViewWithClosableNavBar;
import com.draratix.android.sdk.utility.MraidJSInterface;
import com.draratix.android.sdk.utility.OfferJSInterface;

/**
 * Holds dependencies of the viewer activities that are set, read and reset across the
 * Activity lifecycle.
 */
public interface ActivityDependencyHolderIf {
    /**
     * The base controller passes null here after it removes the closable web view from its
     * container.
     */
    void setDraraTixWebViewWithClosableNavBar(
            DraraTixWebViewWithClosableNavBar webViewWithClosableNavBar);

    /**
     * The base controller calls this with a newly created WebView only when it shows no closable
     * web view yet.
     */
    DraraTixWebViewWithClosableNavBar getWebViewWithClosableNavBar(
            Activity activity,
            DraraTixBaseViewController viewController,
            WebView webView);

    DraraTixWebView getWebView(Context context);

    void setWebView(DraraTixWebView newDraraTixWebView);

    OfferViewerHandler getHandler();

    void setHandler(OfferViewerHandler offerViewerHandler);

    DraraTixWebViewClient getWebViewClient();

    void setWebViewClient(DraraTixWebViewClient webViewClient);

    MraidJSInterface getMraidJSInterface();

    void setMraidJSInterface(MraidJSInterface mraidJSInterface);

    OfferJSInterface getOfferJSInterface();

    void setOfferJSInterface(OfferJSInterface offerJSInterface);

    /**
     * In destroyViewer this runs after the handler's pending callbacks are removed.
     */
    void resetInstanceFields();
}
