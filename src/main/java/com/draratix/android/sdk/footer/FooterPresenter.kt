/*
 * Applies a Footer model to a FooterContract.View and relays the view's taps to optional URL and
 * navigation presenters. Everything runs in init: it registers itself on the view, then sets
 * visibility, minimum height, navigation, text and color, and starts loading the icons in the
 * background. The view must be able to take these calls at construction time. When a delegate
 * presenter is null, taps for it are silently dropped.
 */
package com.draratix.android.sdk.footer

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.DraraTixViewUtilities
import com.draratix.android.sdk.utility.ImageCacheManager
import java.io.FileNotFoundException

class FooterPresenter(
        private val urlPresenter: FooterContract.URLPresenter?,
        private val navigationPresenter: FooterContract.NavigationPresenter?,
        footerUIModel: Footer,
        val footerView: FooterContract.View,
        navigationEnabled: Boolean,
        private val imageCacheManager: ImageCacheManager)
    : FooterContract.Presenter {

    init {
        footerView.presenter = this

        // icon1 alone can make the footer visible, even when navOnly is set. For example, text "
        // " with no icon1 gives hidden, and navOnly with icon1 present gives visible. icon2 by
        // itself does not affect visibility.
        val footerVisible = (!footerUIModel.navOnly && !footerUIModel.text?.trim().isNullOrEmpty()) || footerUIModel.icon1 != null
        footerView.setVisible(footerVisible)
        footerView.setMinimumHeight(footerUIModel.minHeight)
        footerView.enableNavigation(navigationEnabled)
        // Whitespace-only text is never sent, so the text view keeps its layout default.
        if (footerUIModel.text != null && footerUIModel.text.trim().isNotEmpty()) {
            footerView.setText(footerUIModel.text)
        }
        val bgColor = footerUIModel.bgColor
        if (bgColor != null) {
            footerView.setBackgroundColor(DraraTixViewUtilities.parseColor(bgColor))
        }
        // An icon is fetched only when both of its sizes are positive; otherwise it is skipped
        // with no log.
        if (footerUIModel.icon1 != null && footerUIModel.icon1.width > 0 && footerUIModel.icon1.height > 0) {
            imageCacheManager.fetchAndNotify(footerUIModel.icon1.portraitUrl, object : ImageCacheManager.OnImageLoadedListener {
                override fun onImageLoaded(imageUrl: String, opaqueData: Any?) {
                    DraraTixLog.v("onImageLoaded()")
                    // Posting to the main looper runs the cache read and the view update on the UI
                    // thread, where Android views must be changed.
                    Handler(Looper.getMainLooper()).post {
                        var bitmap: Bitmap? = null
                        try {
                            // Reads the bitmap again from the cache. A FileNotFoundException here
                            // leaves bitmap null and ends in the warning branch.
                            bitmap = imageCacheManager.getBitmapFromCache(imageUrl)
                        } catch (e: FileNotFoundException) {
                            DraraTixLog.e("Unable to load footer icon1.", e)
                        }

                        if (bitmap != null) {
                            footerView.setIcon1(bitmap, footerUIModel.icon1.width, footerUIModel.icon1.height, footerUIModel.icon1.link)
                        } else {
                            DraraTixLog.w("Unable to load footer icon1.")
                        }
                    }
                }

                // A failure is only logged, and the icon button stays as the layout defines it.
                override fun onLoadFailure(imageUrl: String, opaqueData: Any) {
                    DraraTixLog.w("Footer icon1 failed to load")
                }
            }, null)
        }
        if (footerUIModel.icon2 != null && footerUIModel.icon2.width > 0 && footerUIModel.icon2.height > 0) {
            imageCacheManager.fetchAndNotify(footerUIModel.icon2.portraitUrl, object : ImageCacheManager.OnImageLoadedListener {
                override fun onImageLoaded(imageUrl: String, opaqueData: Any?) {
                    DraraTixLog.v("onImageLoaded()")
                    Handler(Looper.getMainLooper()).post {
                        var bitmap: Bitmap? = null
                        try {
                            bitmap = imageCacheManager.getBitmapFromCache(imageUrl)
                        } catch (e: FileNotFoundException) {
                            DraraTixLog.e("Unable to load footer icon1.", e)
                        }

                        if (bitmap != null) {
                            footerView.setIcon2(bitmap, footerUIModel.icon2.width, footerUIModel.icon2.height, footerUIModel.icon2.link)
                        } else {
                            DraraTixLog.w("Unable to load footer icon2.")
                        }
                    }
                }

                override fun onLoadFailure(imageUrl: String, opaqueData: Any) {
                    DraraTixLog.w("Footer icon2 failed to load")
                }
            }, null)
        }
    }

    /**
     * No work here, because all setup happens in init.
     */
    override fun start() {
    }

    override fun didTapBack() {
        navigationPresenter?.didTapBack()
    }

    override fun didTapForward() {
        navigationPresenter?.didTapForward()
    }

    override fun didTapURL(url : String) {
        urlPresenter?.didTapURL(url)
    }

    /**
     * Enabling forward navigation forces the whole footer visible, even if init hid it. Disabling
     * it never hides the footer.
     */
    override fun enableForwardNavigation(enabled: Boolean) {
        if (enabled) {
            footerView.setVisible(true)
        }
        footerView.enableForwardNavigation(enabled)
    }

    override fun enableBackwardNavigation(enabled: Boolean) {
        if (enabled) {
            footerView.setVisible(true)
        }
        footerView.enableBackNavigation(enabled)
    }

    /**
     * Passed straight to the view with no check of the model.
     */
    override fun setVisible(visible: Boolean) {
        footerView.setVisible(visible)
    }
}
