/*
 * Forwards preload requests from a core WebView's JavaScript to the caching components. `init`
 * exposes this object to that page under the name HYPRCacheListener. Each bridged method runs on a
 * WebView binder thread, so it reposts its work onto `handler` (the main looper by default) before
 * calling the cache controller, the MRAID controller or the image cache.
 */
package com.draratix.android.sdk.preload

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.api.data.Image
import com.draratix.android.sdk.utility.ImageCacheManager

class PreloadController(
    coreWebView: WebView,
    val cacheControllerIf: CacheControllerIf,
    val mraidController: MraidController,
    val imageCacheManager: ImageCacheManager,
    val handler: Handler = Handler(Looper.getMainLooper())
) : PreloadJSListener  {

    init {
        coreWebView.addJavascriptInterface(this, jsInterfaceName)
    }

    @JavascriptInterface
    override fun onAdToPreload(adToPreloadId: String, directive: String, vastTagUrl: String) {
        handler.post { cacheControllerIf.startAdToPreload(adToPreloadId, directive, vastTagUrl) }
    }

    @JavascriptInterface
    override fun onMraidOfferToPreload(adJSONString: String, placementName: String, placementId: Long, catalogFrameParams: String) {
        handler.post {
            // The MRAID preload starts only when the JSON parses to an ad with a positive
            // `webviewTimeout` and a `preloadPlayerUrl`. Parse errors and ads that fail these
            // checks are dropped without any callback to JavaScript.
            Ad.fromJson(adJSONString, true).let { (ad, error) ->
                if (ad != null) {
                    if (ad.webviewTimeout > 0 && ad.preloadPlayerUrl != null) {
                        mraidController.startAdToPreload(ad, placementName, placementId, catalogFrameParams)
                    }
                }
            }
        }
    }

    @JavascriptInterface
    override fun preloadUIImage(
        url: String,
        height: Int,
        width: Int,
        scale: Float,
        flag: Boolean,
        originX: Int,
        originY: Int
    ) {
        handler.post {
            // Packs the position, flag and scale into an `Image` that is passed to the fetch as
            // its descriptor.
            val image = Image(
                url,
                width,
                height,
                originX,
                originY,
                flag,
                scale
            )
            imageCacheManager.fetchAndNotify(image.url, null, image)
        }
    }

    @JavascriptInterface
    override fun preloadPortraitImage(
        portraitUrl: String,
        width: Int,
        height: Int,
        flag: Boolean
    ) {
        handler.post {
            // Fetches only by URL, with no `Image` descriptor.
            imageCacheManager.fetchAndNotify(portraitUrl, null, null)
        }
    }

    companion object {
        private const val jsInterfaceName = "HYPRCacheListener"
    }
}
