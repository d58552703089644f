/*
 * Android Fragment that draws the footer: text, two optional icons, and back and forward
 * navigation buttons. FooterPresenter drives it through the FooterContract.View methods, and taps
 * on buttons, icons and text links go back to the presenter. The lateinit views are assigned only
 * in onCreateView, so every View method throws UninitializedPropertyAccessException until that has
 * run. A layout change listener pins the icons and the navigation bar to the bottom of the footer
 * whenever its height or contents change.
 */
package com.draratix.android.sdk.footer

import android.app.Fragment
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.draratix.android.R
import com.draratix.android.sdk.utility.CustomLinkMovement
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.DraraTixViewUtilities
import com.draratix.android.sdk.utility.URLHandler
import com.draratix.android.sdk.utility.Utils

/**
 * Footer fragment
 */
class FooterFragment : Fragment(), View.OnLayoutChangeListener, FooterContract.View, URLHandler {

    override lateinit var presenter: FooterContract.Presenter

    /**
     * Footer height seen on the last reposition, used to skip repeated work when nothing moved.
     */
    private var footerHeight: Int = 0
    /**
     * Set when icon or navigation visibility changes, so the next layout pass repositions children
     * even if the footer height stayed the same.
     */
    private var layoutDirty: Boolean = false

    private lateinit var footer: View
    private lateinit var imageButton1: ImageButton
    private lateinit var imageButton2: ImageButton
    private lateinit var textView: TextView
    private lateinit var backButton: ImageButton
    private lateinit var forwardButton: ImageButton
    private lateinit var navigationView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        footer = inflater.inflate(R.layout.draratix_footer, container, false)

        navigationView = footer.findViewById(R.id.draratix_navigation_view)

        backButton = footer.findViewById(R.id.draratix_navigate_back)
        // Both arrows start disabled until the presenter enables them.
        backButton.isEnabled = false
        backButton.setOnClickListener {
            presenter.didTapBack()
        }
        forwardButton = footer.findViewById(R.id.draratix_navigate_forward)
        forwardButton.isEnabled = false
        forwardButton.setOnClickListener {
            presenter.didTapForward()
        }

        textView = footer.findViewById(R.id.draratix_footer_text)
        // This fragment is the URLHandler passed in, so link taps in the text come back through
        // onLinkedClicked.
        textView.movementMethod = CustomLinkMovement(this)

        imageButton1 = footer.findViewById(R.id.draratix_image_icon_1)
        imageButton2 = footer.findViewById(R.id.draratix_image_icon_2)

        // Drives onLayoutChange, which repositions children after each layout of the footer.
        footer.addOnLayoutChangeListener(this)
        return footer
    }

    override fun setMinimumHeight(minHeight: Int) {
        // The model gives the height in dp, and it is converted to pixels for this device.
        footer.minimumHeight = dpToPixels(minHeight)
    }

    override fun enableBackNavigation(enabled: Boolean) {
        backButton.isEnabled = enabled
    }

    override fun enableForwardNavigation(enabled: Boolean) {
        forwardButton.isEnabled = enabled
    }

    override fun enableNavigation(enabled: Boolean) {
        // GONE also removes the bar from layout, so the listener later skips repositioning it.
        navigationView.visibility = if (enabled) View.VISIBLE else View.GONE
        layoutDirty = true
    }

    override fun setIcon1(image: Bitmap, width: Int, height: Int, link: String?) {
        imageButton1.setImageBitmap(scaleBitmap(image, width, height))
        // With a null link the icon gets no click listener, so tapping it does nothing.
        if(link != null) {
            imageButton1.setOnClickListener{
                presenter.didTapURL(link)
            }
        }

        imageButton1.visibility = View.VISIBLE
        layoutDirty = true
    }

    override fun setIcon2(image: Bitmap, width: Int, height: Int, link: String?) {
        imageButton2.setImageBitmap(scaleBitmap(image, width, height))
        if(link != null) {
            imageButton2.setOnClickListener{
                presenter.didTapURL(link)
            }
        }

        imageButton2.visibility = View.VISIBLE
        layoutDirty = true
    }

    override fun setText(text: String) {
        // Text changes do not set layoutDirty, so they trigger repositioning only when they change
        // the footer height.
        textView.text = Utils.getSpannedText(text)
        textView.visibility = View.VISIBLE
    }

    override fun onLinkedClicked(url: String) {
        presenter.didTapURL(url)
    }

    override fun setVisible(visible: Boolean) {
        footer.visibility =  if (visible) View.VISIBLE else View.GONE
    }

    override fun setBackgroundColor(color : Int) {
        footer.setBackgroundColor(color)
    }

    /**
     * Converts the dp size to pixels. If createScaledBitmap rejects the size, for example a zero
     * pixel width, it logs the error and returns null, and setImageBitmap(null) then leaves the
     * button with no image.
     */
    private fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap? {
        val scaledWidth = dpToPixels(width)
        val scaledHeight = dpToPixels(height)
        val scaledBitmap : Bitmap?
        scaledBitmap = try {
            Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("IllegalArgumentException thrown for scaling bitmap.", e)
            null
        }
        return scaledBitmap
    }

    private fun dpToPixels(dp: Int) : Int {
        // Reads activity, so the fragment must be attached when this runs.
        return DraraTixViewUtilities.convertDpToPixel(dp, activity.applicationContext)
    }

    /**
     * Bottom-aligns visible children by setting topMargin to footer height minus child height, so
     * a 60px footer with a 40px icon gives a 20px margin. Changing layout params starts another
     * layout pass. That pass sees the same height with layoutDirty cleared and returns early,
     * which stops the loop.
     */
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (v != footer) return
        val newFooterHeight = footer.measuredHeight
        if (footerHeight == newFooterHeight && !layoutDirty) return
        footerHeight = newFooterHeight
        layoutDirty = false

        adjustTopMargin(imageButton1)
        adjustTopMargin(imageButton2)
        if (navigationView.visibility != View.GONE) {
            val topMargin = navigationView.measuredHeight
            (navigationView.layoutParams as RelativeLayout.LayoutParams).topMargin = footerHeight - topMargin
            // Reassigning the same params object is what makes the view request a new layout with
            // the changed margin.
            navigationView.layoutParams = navigationView.layoutParams
        }
    }

    private fun adjustTopMargin(imageButton : ImageButton) {
        if (imageButton.visibility != View.GONE) {
            val topMargin = imageButton.measuredHeight
            (imageButton.layoutParams as RelativeLayout.LayoutParams).topMargin = footerHeight - topMargin
            imageButton.layoutParams = imageButton.layoutParams
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
