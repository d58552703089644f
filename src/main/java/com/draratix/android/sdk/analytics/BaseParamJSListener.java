/*
 * Two script-callable methods that hand request parameters to web pages as strings.
 */
package com.draratix.android.sdk.analytics;

import android.webkit.JavascriptInterface;

public interface BaseParamJSListener {
    @JavascriptInterface
    String getTrackingParams();

    @JavascriptInterface
    String getCatalogFrameParams();

}
