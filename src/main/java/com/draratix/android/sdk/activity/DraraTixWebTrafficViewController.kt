/*
 * Drives a multi-page web traffic ad inside an activity. Offer data comes one of two ways: the
 * catalog frame is posted into the web view and its JavaScript hands the data back through
 * throwBoomerang, or, when the proscenium is skipped, a native request returns a trampoline that
 * is turned into a WebTrafficObject. Both paths meet in loadWebTrafficOffer, which opens page 0;
 * each page then runs its page-load JavaScript once, starts a minimum-visit countdown and ends
 * with a next or finish button, and finish leads to the completion page or a direct completion
 * request. A handler carries the page-ready timeout, the maximum page load fallback, the
 * one-second countdown ticks and the posted JavaScript events, while flags such as rewarded,
 * clearHistory, closeButtonOnly and offerCancelled decide how back presses, close taps and
 * page-finished events behave. setupContentView must run first, because it builds the layout and
 * the web view clients before loading or restoring the offer.
 */
package com.draratix.android.sdk.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.draratix.android.R
import com.draratix.android.sdk.analytics.ClientErrorControllerIf
import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.api.data.Trampoline
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.api.data.WebTrafficObject
import com.draratix.android.sdk.core.DependencyHolder
import com.draratix.android.sdk.footer.FooterContract
import com.draratix.android.sdk.footer.FooterFragment
import com.draratix.android.sdk.footer.FooterPresenter
import com.draratix.android.sdk.header.WebTrafficHeaderContract
import com.draratix.android.sdk.header.WebTrafficHeaderFragment
import com.draratix.android.sdk.header.WebTrafficHeaderPresenter
import com.draratix.android.sdk.model.getQueryParametersString
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.utility.BaseThreadPoolExecutor
import com.draratix.android.sdk.utility.DetachableClickListener
import com.draratix.android.sdk.utility.HttpRequest
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.OfferJSInterface
import com.draratix.android.sdk.utility.OnJSEventListener
import com.draratix.android.sdk.utility.PlayerRequestTask
import com.draratix.android.sdk.utility.Utils
import com.draratix.android.sdk.webview.CloseableWebViewContract
import com.draratix.android.sdk.webview.CloseableWebViewPresenter
import com.draratix.android.sdk.webview.CloseableWebViewView

import java.io.IOException
import java.util.Locale

import okhttp3.hyprmx.Call
import okhttp3.hyprmx.Callback
import okhttp3.hyprmx.Response

import org.json.JSONException

/**
 * Takes on several listener roles at once (web view client callbacks, the handler's timeout
 * callback, footer and header navigation, and the closeable web view parent), so every UI event
 * ends up acting on this one controller's state.
 */
class DraraTixWebTrafficViewController(
    activity: Activity,
    savedInstanceState: Bundle?,
    val ad: Ad,
    viewControllerListener: DraraTixBaseViewController.OrientationListener,
    val eventController: EventController,
    var webView: DraraTixWebView,
    val handler: OfferViewerHandler,
    private val offerJSInterface: OfferJSInterface,
    val webViewClient: DraraTixWebViewClient,
    val clientErrorController: ClientErrorControllerIf,
    activityResultListener: ActivityResultListener, timeout: Long,
    val catalogFrameParams: String,
    val uiComponents: UiComponents?
) : DraraTixBaseViewController(activity, viewControllerListener, activityResultListener, timeout), DraraTixBaseWebViewController.WebViewControllerListener, DraraTixWebViewClient.DraraTixWebViewClientListener, OfferViewerHandler.OfferViewerHandlerListener, FooterContract.NavigationPresenter, FooterContract.URLPresenter, WebTrafficHeaderContract.NavigationPresenter, CloseableWebViewContract.ParentPresenter {

    /**
     * Held so destroyViewer can cancel a catalog frame request that is still in flight.
     */
    private var playerRequestTask: PlayerRequestTask? = null
    /**
     * Zero-based index into webTrafficObject.urls for the page being shown; didTapNext advances it
     * and updateNextButton compares it with the last index.
     */
    private var currentPageIndex: Int = 0
    /**
     * Set once the completion page loads; while true, back presses no longer walk the web view
     * history.
     */
    private var closeButtonOnly: Boolean = false
    private var webTrafficLoaded: Boolean = false
    /**
     * Page indices whose page-load JavaScript has already run, so executeJS injects each page's
     * scripts only once even when both the page-finished callback and the maximum wait fallback
     * call it.
     */
    private var executedPageIndices = mutableListOf<Int>()

    //region public properties
    var thankYouUrl: String? = null
    /**
     * When true, the next page-finished event wipes the web view history so back cannot return to
     * an earlier page; onBackPressed also refuses history navigation while it is set.
     */
    var clearHistory: Boolean = false
    lateinit var webTrafficObject: WebTrafficObject
    val skipProscenium: Boolean = ad.skipProscenium
    /**
     * Seconds left before the next or finish button is offered; the countdown runnable lowers it
     * by one each tick.
     */
    var timeLeft = 0
    /**
     * True while a countdown still has time left; onPause leaves it set, so onResume can restart
     * the timer from the remaining timeLeft.
     */
    var timerActive: Boolean = false
    var offerCancelAlertDialog: AlertDialog? = null
    var networkErrorDialog: AlertDialog? = null
    /**
     * Set by stopCountDownTimer to block startCountDownTimer until onResume clears it.
     */
    var disableTimer: Boolean = false
    var savedInstanceState: Bundle? = savedInstanceState
    //endregion

    //region private properties
    private lateinit var footerFragment: FooterFragment
    private lateinit var footerPresenter: FooterContract.Presenter
    private lateinit var webTrafficHeaderFragment: WebTrafficHeaderFragment
    private lateinit var webTrafficHeaderPresenter: WebTrafficHeaderContract.Presenter
    private lateinit var webViewContainer: LinearLayout
    private lateinit var webTrafficContainer: RelativeLayout
    private lateinit var offerContainer: RelativeLayout
    private lateinit var fullScreenVideoContainer: RelativeLayout
    private lateinit var closeableWebViewPresenter: CloseableWebViewContract.Presenter
    private lateinit var webTrafficLayout: RelativeLayout
    private lateinit var webChromeClient: DraraTixWebChromeClient
    /**
     * Query string handed over by the offer page's JavaScript; it is saved across recreation so a
     * rewarded offer can be resumed.
     */
    private var recoveryUrl: String? = null
    /**
     * Set when the user leaves through cancelOffer; throwBoomerang checks it to drop offer data
     * that arrives afterwards.
     */
    private var offerCancelled: Boolean = false
    /**
     * Set by the JavaScript pageReady event; onResume only notifies the player of a closed
     * navigation once this is true.
     */
    private var pageReady: Boolean = false
    /**
     * Pending fallback that runs the page JavaScript and starts the countdown if a page has not
     * finished within its maximum load time.
     */
    private var maxWaitTimeRunnable: Runnable? = null
    private var countDownRunnable: Runnable? = null
    /**
     * Converted from seconds to milliseconds for the page-ready timer, e.g. 30 becomes 30000.
     */
    private var offerInitiationTimeoutMs = ad.offerInitiationTimeout * 1000
    /**
     * Starts from the ad's setting; onHandleMessageTimeOut forces it to true so a stalled offer
     * can still be closed by back.
     */
    private var showCloseButton = ad.showCloseButton
    //endregion

    companion object {
        /**
         * Appended directly to the catalog frame base URL to build the thank-you URL, so it relies
         * on that base URL already carrying a query string.
         */
        internal val DO_COMPLETION_1_PHASE_THANK_YOU_RECOVERY_1 =
            "&do_completion=1&phase=thank_you&recovery=1"
        private val PLAYER_REQUEST_THREAD_NAME = "player_request_thread"
        /**
         * Bundle keys written in onSaveInstanceState and read back in setupContentView.
         */
        private val PAYOUT_COMPLETE = "payout_complete"
        private val RECOVERY_URL = "recovery_url"
        private val THANK_YOU_URL = "thank_you_url"

        /**
         * We have a static executor which has one thread. That way when the webTraffic ads are
         * loading, they will be requesting catalog frames in order.
         */
        private val EXECUTOR_FOR_PLAYER_REQUEST =
            BaseThreadPoolExecutor.newFixedThreadPool(PLAYER_REQUEST_THREAD_NAME, 1)
    }

    //region ViewController lifecycle methods
    override fun setupContentView() {
        super.setupContentView()
        setOrientation()
        // The layout has to exist before setupWebViewSettings runs, because the chrome client is
        // built from the full-screen video and offer containers that setupLayout looks up.
        setupLayout()
        setupWebViewSettings()

        // Registers this controller for the handler's timeout callback, onHandleMessageTimeOut.
        handler.setOfferViewerHandlerListener(this)

        //Handle Lifecycle
        savedInstanceState?.let {
            // A restored instance only continues if the payout already happened; an unrewarded
            // offer is finished instead of being restarted.
            rewarded = it.getBoolean(PAYOUT_COMPLETE)

            recoveryUrl = it.getString(RECOVERY_URL)
            thankYouUrl = it.getString(THANK_YOU_URL)
            if (rewarded) {
                when {
                    // A saved recovery URL takes precedence over the thank-you URL.
                    recoveryUrl != null -> {
                        // With a "?" the recovery string is loaded as a full URL. Without one it
                        // is split on "&", trailing empty pieces are dropped, the first piece is
                        // removed and the rest is posted as the catalog frame query; for example
                        // "x&a=1&b=2" becomes ["a=1","b=2"].
                        if (recoveryUrl!!.contains("?")) {
                            DraraTixLog.d("loading recovery url")
                            webView.loadUrl(recoveryUrl)
                        } else {
                            loadOffer(
                                recoveryUrl!!
                                    .split("&".toRegex())
                                    .dropLastWhile { it.isEmpty() }.toMutableList()
                                    .apply {
                                        removeAt(0)
                                    })
                        }
                    }
                    thankYouUrl != null -> {
                        DraraTixLog.d("loading thank you url")
                        webView.loadUrl(thankYouUrl)
                    }
                    else -> {
                        // Rewarded but with neither URL saved leaves nothing to show, so the error
                        // is reported and the activity is closed.
                        clientErrorController.sendClientError(
                            DraraTixErrorType.HYPRErrorTypeSDKInternalError,
                            "thank you url cannot be null, when payout is complete.",
                            4
                        )
                        finishActivity()
                    }
                }
            } else {
                finishActivity()
            }
        } ?: run {
            // With no saved state the offer is loaded fresh.
            loadOffer()
        }
    }

    /**
     * This method is called after the webtraffic classes have initialized.
     */
    fun setupWebTrafficPresenters() {
        // Both fragments are looked up in the inflated layout, so this must run after setupLayout
        // has attached it; the casts throw if either id is missing or holds a different type.
        footerFragment =
                activity.fragmentManager.findFragmentById(R.id.draratix_footer_fragment) as FooterFragment
        webTrafficHeaderFragment =
                activity.fragmentManager.findFragmentById(R.id.header_fragment) as WebTrafficHeaderFragment

        footerPresenter = FooterPresenter(
            this,
            this,
            ad.footer,
            footerFragment,
            true,
            DependencyHolder.imageCacheManager
        )

        webTrafficHeaderPresenter = WebTrafficHeaderPresenter(
            ad.webTrafficHeader,
            webTrafficHeaderFragment,
            showCloseButton,
            this
        )

        // Uses webViewContainer, which setupLayout assigns just before calling this method.
        closeableWebViewPresenter = CloseableWebViewPresenter(
            CloseableWebViewView(webViewContainer),
            this
        )
    }

    override fun onResume() {
        super.onResume()
        // The main web view stays paused while a closeable web view covers it; onWebViewHidden
        // resumes it in that case instead.
        if (webTrafficContainer.visibility == View.VISIBLE) {
            webView.onResume()
        }

        if (pageReady && !rewarded) {
            // Tells the offer page's player that a navigation it opened has closed, but only once
            // the page has signalled readiness and before payout.
            webView.loadUrl("javascript: VASTPlayer.requestedNavigationDidClose()")
        }

        // Clears the block that stopCountDownTimer set in onPause, then restarts any countdown
        // that was running, continuing from the saved timeLeft.
        disableTimer = false
        if (timerActive) {
            startCountDownTimer()
        }

    }

    override fun onPause() {
        webView.onPause()
        // This also sets disableTimer, so nothing restarts the countdown until onResume.
        stopCountDownTimer()
    }

    override fun getWebViewContainer(): ViewGroup {
        return webTrafficContainer
    }

    override fun onBackPressed() {
        // Handlers are tried in a fixed order and the first one that consumes the press ends the
        // chain: the chrome client, then the closeable web view presenter, then the closable nav
        // bar web view, then the offer's own history.
        if (webChromeClient.onHandleBackPressed()) {
            return
        }

        if (closeableWebViewPresenter.onBackPressed()) {
            return
        }

        if (getWebViewWithClosableNavBar()?.visibility == View.VISIBLE) {
            getWebViewWithClosableNavBar()?.popWebViewFromBackStack(this)
            return
        }

        // History back is only allowed on an ordinary offer page: not while a pending history wipe
        // is set, not on the completion page and not after payout.
        if (!clearHistory && webView.canGoBack() && !closeButtonOnly && !rewarded) {
            webView.goBack()
            return
        }

        // Back button block
        if (rewarded || dismissedByUser) {
            finishActivity()
            return
        } else if (showCloseButton) {
            // A back press while the cancel dialog is open only closes the dialog; otherwise
            // cancelOffer decides between exiting at once and asking for confirmation.
            offerCancelAlertDialog?.takeIf { it.isShowing }?.run {
                dismiss()
                return
            }
            cancelOffer()
            return
        } else {
            // When no close button is allowed, back does nothing.
            DraraTixLog.d("This ad is non-closable.")
        }
    }

    override fun destroyViewer() {
        // Cancels any catalog frame request that is still pending before the view goes away.
        playerRequestTask?.cancel(true)

        networkErrorDialog?.takeIf { it.isShowing }?.run {
            dismiss()
        }

        offerCancelAlertDialog?.takeIf { it.isShowing }?.run {
            dismiss()
        }

        // The page is replaced with a blank one and the web view destroyed before the base class
        // tears down the rest.
        webView.loadUrl("about:blank")
        webView.destroy()
        super.destroyViewer()
    }

    /**
     * We have parsed out the [WebTrafficObject], we can now load show the first page url.
     */
    fun loadWebTrafficOffer(webTrafficObject: WebTrafficObject) {
        Utils.assertRunningOnMainThread()
        // Once this is set, handleOnPageFinished reacts to page loads even when the proscenium was
        // not skipped.
        webTrafficLoaded = true
        // Offer data has arrived, so the page-ready timeout must not fire anymore.
        handler.finishPageReadyTimeout()

        webTrafficObject.run {
            // Reports a duration of "0" to mark the start of the visit.
            makeDurationTrackingRequest(token, viewingId)
            this@DraraTixWebTrafficViewController.webTrafficObject = this
            webTrafficHeaderPresenter.showWithTitleAndPageCount(urls.size)
        }
        // Opens currentPageIndex, which is 0 on a fresh load.
        openWebPage(currentPageIndex)
    }

    override fun handleOnPageFinished(url: String, forceLoad: Boolean) {
        Utils.assertRunningOnMainThread()
        // Blank pages, which are loaded on cancel, on error and before a new offer, are ignored;
        // before offer data arrives, only the skip-proscenium flow reacts here.
        if (url != "about:blank" && (webTrafficLoaded || skipProscenium)) {
            pageFinishedLoading()
            executeJS()
        }
    }

    /**
     * Completes the offer right away when the thank you screen is skipped, otherwise
     * loads the completion url with only the close button shown.
     */
    fun loadThankYouPage() {
        Utils.assertRunningOnMainThread()
        // Completion is reported straight away through the event controller; both callbacks switch
        // to the UI thread before they touch controller state.
        if (ad.skipThankYouScreen) {
            val distributorId = DependencyHolder.distributorId
            val viewingId = webTrafficObject.viewingId
            val token = webTrafficObject.token
            val impressionModelRewardToken = webTrafficObject.rewardToken
            val userId = DependencyHolder.userId
            eventController.sendOfferCompletionRequest(userId, impressionModelRewardToken, token, viewingId, distributorId, object : EventController.OnComplete<Boolean> {
                override fun onSuccess(success: Boolean, response: Response) {
                    activity.runOnUiThread {
                        rewarded = true
                        dismissedByUser = true
                        finishActivity()
                    }

                }

                override fun onFailure(errorCode: Int, error: Exception) {
                    activity.runOnUiThread {
                        // On failure the activity still closes, marked as dismissed but not
                        // rewarded, after the error has been reported.
                        dismissedByUser = true
                        val msg =
                            "Error handling ad completion with RESULT CODE: $errorCode and ERROR MSG: ${error.message}"
                        clientErrorController.sendClientError(
                            DraraTixErrorType.HYPRErrorExitingAd,
                            msg,
                            2
                        )
                        DraraTixLog.e(msg)
                        finishActivity()
                    }

                }
            })
        } else {
            // Stops the current page, reduces the header to a close button and loads the
            // completion URL; clearHistory makes the next page finish wipe history, so back cannot
            // return to the offer pages.
            webView.stopLoading()
            closeButtonOnly = true
            clearHistory = true
            webTrafficHeaderPresenter.showAsCloseButtonOnly()
            webView.loadUrl(webTrafficObject.completionUrl)
        }
    }

    /**
     * Trigger a a request to the catalog frame to grab the trampolines.
     */
    fun requestToPlayerWithOffer(ad: Ad) {
        Utils.assertRunningOnMainThread()
        DraraTixLog.d("Request to Player natively.")
        // The native request is guarded by the same page-ready timeout as the web view flow;
        // onHandleMessageTimeOut runs if no offer data arrives in time.
        handler.startPageReadyTimer(offerInitiationTimeoutMs)
        // Runs on the companion's single-thread executor, so requests from several controllers are
        // served one at a time in submission order; the result comes back through onComplete on
        // the main thread.
        playerRequestTask = PlayerRequestTask(object : PlayerRequestTask.PlayerRequestTaskListener {
            override fun onComplete(success: Boolean, baseUrl: String?, trampoline: Trampoline?) {
                Utils.assertRunningOnMainThread()
                parseAndLoadWebTrafficOffer(success, baseUrl, trampoline, ad.id)
            }
        }, ad.catalogFrameUrl).executeOnExecutor(
            EXECUTOR_FOR_PLAYER_REQUEST,
            catalogFrameParams
        ) as PlayerRequestTask
    }

    /**
     * When we receive valid data from the player request [parseAndLoadWebTrafficOffer]
     * will get called. We will either load the web traffic offer or send back internal
     * errors.
     */
    fun parseAndLoadWebTrafficOffer(success: Boolean, baseUrl: String?, trampoline: Trampoline?, offerId: String) {
        // Every field used later must be present; a failed request or any missing piece falls
        // through to the error dialog.
        if (success && baseUrl != null && trampoline != null && !trampoline.urls.isNullOrEmpty() && !trampoline.rewardToken.isNullOrEmpty() && !trampoline.viewingId.isNullOrEmpty() && !trampoline.token.isNullOrEmpty()) {

            // The base URL with the fixed completion parameters appended; it is also what
            // onSaveInstanceState stores for a later restore.
            thankYouUrl = "$baseUrl$DO_COMPLETION_1_PHASE_THANK_YOU_RECOVERY_1"

            val viewingId = trampoline.viewingId.toString()

            // The pixel URL is the text between the quote after src= and the next quote; for
            // example <img src="a.gif"> gives a start index of 10 and "a.gif". HTML of any other
            // shape is reported as an error, but the offer still loads.
            trampoline.trackingImpressingHtml?.let { html ->
                when {
                    html.startsWith("<img src=\"") -> {
                        val srcStartIndex =
                            html.indexOf("<img src=\"", 0) + "<img src=\"".length
                        makeImpressionTrackingRequest(
                            html.substring(
                                srcStartIndex,
                                html.indexOf("\"", srcStartIndex + 1)
                            )
                        )
                    }
                    else -> {
                        DraraTixLog.d("trackingImpressionHtml expected to start with <img src=\" but wasn't the case for viewing id $viewingId")
                        clientErrorController.sendClientError(
                            DraraTixErrorType.HYPRErrorTypeUnspecified,
                            "Error with call to catalog frame for WebtrafficOffer with ad id: $offerId",
                            5
                        )
                    }
                }
            }

            // Builds one entry per trampoline URL. Each page gets the script chosen by the first
            // map entry whose key equals its index, so with two URLs and a map {1→0}, page 0 gets
            // no script and page 1 gets js[0].
            val urls = mutableListOf<WebTrafficObject.WebTrafficURL>()
            for (i in 0 until trampoline.urls.size) {
                var js: List<String> = listOf()
                for ((page, index) in trampoline.pageLoadJS.map) {
                    if (page != null && i == page) {
                        js = listOf(trampoline.pageLoadJS.js[index]) // only the first match is used
                        break
                    }
                }
                urls.add(WebTrafficObject.WebTrafficURL(trampoline.urls[i], js))
            }

            // This is the same loading path that the JavaScript-driven flow reaches through
            // throwBoomerang.
            loadWebTrafficOffer(
                WebTrafficObject(
                    thankYouUrl,
                    viewingId,
                    trampoline.visitLength,
                    trampoline.maxPageLoadTimeSec,
                    urls,
                    trampoline.rewardToken,
                    trampoline.token
                )
            )

        } else {
            DraraTixLog.e("Error with call to catalog frame for WebtrafficOffer with ad id: $offerId")
            clientErrorController.sendClientError(
                DraraTixErrorType.HYPRErrorTypeWebTrafficEmptyResponse,
                "Error with call to catalog frame for WebtrafficOffer with ad id: $offerId",
                3
            )
            // The dialog's only button finishes the activity.
            showNetworkErrorDialog(activity)
        }
    }

    /**
     * Ping the server that the user has started the offer
     */
    fun makeDurationTrackingRequest(token: String, viewingId: String) {
        Utils.assertRunningOnMainThread()
        eventController.sendDurationUpdateTracking(token, viewingId, "0")
    }

    /**
     * Ping the server to confirm the user has seen the ad
     */
    fun makeImpressionTrackingRequest(trackingImpressingUrl: String) {
        Utils.assertRunningOnMainThread()
        try {
            // The GET request is queued asynchronously; on success only the response body is
            // closed, and a failure is logged.
            HttpRequest
                .createGet(trackingImpressingUrl)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        DraraTixLog.e("Error sending tracking webview impression.", e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        response.body()?.close()
                    }
                })
        } catch (e: IllegalArgumentException) {
            // A URL that cannot be parsed is rejected when the request is built; it is logged and
            // not retried.
            DraraTixLog.e("Error sending impression tracking request: ${e.message}")
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    fun setupLayout() {
        Utils.assertRunningOnMainThread()
        // With attachToRoot true, inflate returns rootLayout itself, so the lookup searches the
        // root for the inflated web traffic layout.
        webTrafficLayout = activity.layoutInflater.inflate(
            R.layout.draratix_web_traffic, rootLayout, true
        ).findViewById(R.id.draratix_webtraffic)
        webTrafficContainer =
                webTrafficLayout.findViewById(R.id.webtraffic_container)
        webViewContainer = webTrafficLayout.findViewById(R.id.draratix_webview_container)

        // The layout holds a placeholder view; the injected web view takes its slot with the same
        // layout params, so its size and position come from the layout file.
        val webViewStub = webTrafficContainer.findViewById<View>(R.id.webview_stub)
        val webViewLayoutParams = webViewStub.layoutParams
        webTrafficContainer.removeView(webViewStub)
        webTrafficContainer.addView(webView, webViewLayoutParams)

        offerContainer = webTrafficLayout.findViewById(R.id.offer_container)
        fullScreenVideoContainer = webTrafficLayout.findViewById(R.id.fullScreenVideoContainer)
        // Runs last because it needs the fragments and webViewContainer from the inflated layout.
        setupWebTrafficPresenters()
    }
    //endregion

    fun loadOffer() {
        // Without the skip, the catalog frame is posted into the web view and its page returns
        // offer data via throwBoomerang; with the skip, the frame is requested natively.
        if (!skipProscenium) {
            loadOffer(null)
        } else {
            requestToPlayerWithOffer(ad)
        }
    }


    //region WebTraffic Functionality

    /**
     * @param pageIndex index of the url in [WebTrafficObject.urls] to load
     */
    fun openWebPage(pageIndex: Int) {
        Utils.assertRunningOnMainThread()
        DraraTixLog.d("Open Web Page: $pageIndex")

        // load url
        webTrafficObject.run {
            // Throws if pageIndex lies outside urls.
            val urlAsString = webTrafficObject.urls[pageIndex].url

            webTrafficHeaderPresenter.setPageVisited(pageIndex)
            // The previous page should not be reachable through back once this page finishes
            // loading.
            clearHistory = true
            webView.loadUrl(urlAsString)
            webView.requestFocus()
            webTrafficHeaderPresenter.showProgressSpinner()

            // Hide footer while page loads
            if (ad.footer.navOnly) {
                // A navigation-only footer is hidden while the page loads.
                footerPresenter.setVisible(false)
            }

            //set maximum page load timer
            maxWaitTimeRunnable = Runnable {
                DraraTixLog.d("webview maximum page load wait time hit")
                executeJS()
                maxWaitTimeRunnable = null
                startCountDownTimer()
            }
            // Seconds are converted to milliseconds, e.g. 8 becomes 8000.
            handler.postDelayed(maxWaitTimeRunnable, (maximumPageLoadWaitTimeInSeconds * 1000).toLong())

            // Set time left
            timeLeft = if (timerActive) timeLeft else minimumVisitTimeInSeconds
            // startCountDownTimer does nothing when timeLeft is not positive, so the button (finish
            // on the last page) has to be shown here for pages with no minimum visit time.
            if (timeLeft <= 0) {
                updateNextButton()
            }
            timerActive = false

            if (urlAsString != null) {
                // An impression is sent only when the page has a URL.
                eventController.sendTrackWebViewImpression(urlAsString, viewingId)
            }
        }
    }

    /**
     * Starts a timer that counts down every second. Updates the next button each second with a visual updating
     * timer until the time reaches 0 in which the next button is enabled.
     */
    fun startCountDownTimer() {
        Utils.assertRunningOnMainThread()
        // Starts only when no countdown is pending, time is left and the timer is not blocked.
        // With timeLeft 3, the ticks show ":02" and ":01", and the third tick shows the next or
        // finish button.
        if (countDownRunnable == null && timeLeft > 0 && !disableTimer) {
            timerActive = true
            countDownRunnable = Runnable {
                // Each tick reposts itself one second later until timeLeft reaches zero.
                timeLeft--
                if (timeLeft <= 0) {
                    DraraTixLog.d("CountDownTimer fired!")
                    updateNextButton()
                    timerActive = false
                    countDownRunnable = null
                } else {
                    updateTimerView()
                    handler.postDelayed(countDownRunnable, 1000)
                }
            }
            handler.postDelayed(countDownRunnable, 1000)
        }
    }

    /**
     * stops the timer if it is active and sets it to null
     */
    fun stopCountDownTimer() {
        Utils.assertRunningOnMainThread()
        countDownRunnable?.let {
            // The null token asks the handler to drop all of its pending callbacks and messages,
            // not only the countdown.
            handler.removeCallbacksAndMessages(null)
            countDownRunnable = null
            // Stays set until onResume, so a page finishing while paused cannot start a new
            // countdown.
            disableTimer = true
        }
    }

    /**
     * formats the updated time remaining for the next button use and updates the view
     */
    fun updateTimerView() {
        Utils.assertRunningOnMainThread()
        val builder = StringBuilder()
        // Splits the seconds for display: 3725 gives 1 hour, 2 minutes and 5 seconds, shown as
        // "1:02:05"; 75 gives "1:15"; 9 gives ":09".
        val seconds = timeLeft % 60
        val minutes = (timeLeft - seconds) / 60 % 60
        val hours = ((timeLeft - seconds) / 60 - minutes) / 60

        when {
            hours > 0 -> builder.append(String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds))
            minutes > 0 -> builder.append(String.format(Locale.US, "%d:%02d", minutes, seconds))
            else -> builder.append(String.format(Locale.US, ":%02d", seconds))
        }

        webTrafficHeaderPresenter.showCountDown(builder.toString())
    }

    /**
     * Shows the finish button on the last page, otherwise the next button.
     */
    fun updateNextButton() {
        Utils.assertRunningOnMainThread()
        // With three URLs, for example, index 2 shows finish while indices 0 and 1 show next.
        if (currentPageIndex == webTrafficObject.urls.size - 1) {
            webTrafficHeaderPresenter.showFinishButton()
        } else {
            webTrafficHeaderPresenter.showNextButton()
        }
    }

    /**
     * clears the history if requested, updates the footer navigation and starts the
     * countdown to the next button.
     */
    fun pageFinishedLoading() {
        Utils.assertRunningOnMainThread()
        // History is wiped only once, on the first page finish after a new page or the completion
        // URL is opened.
        if (clearHistory) {
            webView.clearHistory()
            clearHistory = false
        }

        // The footer arrows reflect the history after any wipe.
        footerPresenter.enableBackwardNavigation(webView.canGoBack())
        footerPresenter.enableForwardNavigation(webView.canGoForward())

        // Also started by the maximum wait fallback; the guard inside keeps the two starts from
        // doubling the ticks.
        startCountDownTimer()
    }

    fun executeJS() {
        Utils.assertRunningOnMainThread()
        webTrafficObject.run {
            // The scripts are injected as javascript: URLs, in list order.
            if (urls != null && !executedPageIndices.contains(currentPageIndex)) {
                executedPageIndices.add(currentPageIndex)
                val jsStrings = webTrafficObject.urls[currentPageIndex].onPageLoadJS
                DraraTixLog.d("Executing JavaScript")
                jsStrings.forEach {
                    webView.loadUrl("javascript:$it")
                }
            }
        }
    }
    //endregion

    //region FooterContract.Presenter methods
    /**
     * [FooterContract.NavigationPresenter.didTapForward]
     */
    override fun didTapForward() {
        webView.goForward()
    }

    /**
     * [FooterContract.NavigationPresenter.didTapBack]
     */
    override fun didTapBack() {
        webView.goBack()
    }

    /**
     * [FooterContract.URLPresenter.didTapURL]
     */
    override fun didTapURL(url: String) {
        DraraTixLog.d("did tap url $url")
        // Opens the tapped link in the closeable web view rather than in the offer's web view.
        closeableWebViewPresenter.showURL(url)
    }
    //endregion

    //region WebTrafficHeader.NavigationPresenter methods
    /**
     * [WebTrafficHeaderContract.NavigationPresenter.didTapNext]
     */
    override fun didTapNext() {
        // Advances to the next page; clearing timerActive makes openWebPage load the new page's
        // minimum visit time instead of carrying over the old countdown.
        currentPageIndex++
        timerActive = false
        openWebPage(currentPageIndex)
    }
    /**
     * [WebTrafficHeaderContract.NavigationPresenter.didTapClose]
     */
    override fun didTapClose() {
        // After payout, closing simply finishes; before payout, the cancel flow applies.
        if (rewarded) {
            finishActivity()
        } else {
            cancelOffer()
        }
    }
    /**
     * [WebTrafficHeaderContract.NavigationPresenter.didTapFinish]
     */
    override fun didTapFinish() {
        loadThankYouPage()
    }
    //endregion

    //region CloseableWebViewContract.ParentPresenter methods
    /**
     * [CloseableWebViewContract.ParentPresenter.onWebViewShown]
     */
    override fun onWebViewShown() {
        // Pauses and hides the offer web view while the closeable one is shown; onWebViewHidden
        // reverses both steps.
        webView.onPause()
        webTrafficContainer.visibility = View.GONE
    }

    /**
     * [CloseableWebViewContract.ParentPresenter.onWebViewHidden]
     */
    override fun onWebViewHidden() {
        webTrafficContainer.visibility = View.VISIBLE
        webView.onResume()
    }
    //endregion

    override fun onSaveInstanceState(bundle: Bundle) {
        // These three values are read back in setupContentView and are all that this method saves.
        bundle.putBoolean(PAYOUT_COMPLETE, rewarded)
        bundle.putString(RECOVERY_URL, recoveryUrl)
        bundle.putString(THANK_YOU_URL, thankYouUrl)
    }

    override fun onHandleMessageTimeOut() {
        // Called by the handler when the page-ready timer started in loadOffer or
        // requestToPlayerWithOffer runs out before any offer data arrives.
        clientErrorController.sendClientError(
            DraraTixErrorType.HYPRErrorTypeUnspecified,
            "Page load timeout. pageReady was not called.",
            3
        )
        // Lets later back presses reach the cancel flow.
        showCloseButton = true
        activity?.let {
            showNetworkErrorDialog(it)
        }
    }

    //region Setup methods
    fun setOrientation() {
        Utils.assertRunningOnMainThread()
        // Any other value leaves the orientation unchanged.
        when (ad.allowedOrientation) {
            "landscape" -> {
                orientationListener.onSetRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            }
            "portrait" -> {
                orientationListener.onSetRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            }
        }
    }

    @SuppressLint("AddJavascriptInterface")
    fun setupWebViewSettings() {
        Utils.assertRunningOnMainThread()

        //setup webview
        webView.initializeWebViewSettings(activity)

        // Built from containers that setupLayout looked up.
        webChromeClient = DraraTixWebChromeClient(
            fullScreenVideoContainer,
            offerContainer,
            this
        )
        webViewClient.setDraraTixWebViewClientListener(this)
        webView.webChromeClient = webChromeClient
        webView.webViewClient = webViewClient

        // Removing the binding first means the same name is never bound twice if setup runs again
        // on this web view.
        webView.removeJavascriptInterface("AndroidOfferViewerJavascriptInterface")
        webView.addJavascriptInterface(offerJSInterface, "AndroidOfferViewerJavascriptInterface")

        webView.background = ColorDrawable(Color.WHITE)

        //Listen for events from the javascript
        setupJSInterface(offerJSInterface)
    }

    /**
     * [setupJSInterface] assigns a [OnJSEventListener] to the [OfferJSInterface] to handle
     * the various events for when the presentation layer javascript executes certain actions.
     * For example, when rewards are earned, when a close button is pressed, when the
     * recovery url is set in the js.
     */
    fun setupJSInterface(jsInterface: OfferJSInterface) {
        Utils.assertRunningOnMainThread()
        // Web view JavaScript interface methods are called on a background thread, so each event
        // posts its work to the handler; the main-thread assertions inside the posted blocks check
        // this.
        jsInterface.setOnJSEventListener(object : OnJSEventListener {

            override fun pageReady() {
                handler.post {
                    Utils.assertRunningOnMainThread()
                    DraraTixLog.d("PAGE READY")
                    pageReady = true
                    // Offer data is on its way, so the page-ready timeout is cancelled.
                    handler.finishPageReadyTimeout()
                }

            }

            override fun setRecoveryUrl(newRecoveryUrl: String) {
                DraraTixLog.d("Setting recovery URL: $newRecoveryUrl")
                handler.post {
                    recoveryUrl = newRecoveryUrl
                    // The recovery URL is always stored for onSaveInstanceState; it is only loaded
                    // right away after payout, and only when the chrome client consumes a back
                    // press.
                    if (rewarded && webChromeClient.onHandleBackPressed()) {
                        webView.loadUrl(recoveryUrl)
                    }
                }
            }

            override fun closeOfferViewer() {
                DraraTixLog.d("closeOfferViewer()")
                handler.post {
                    Utils.assertRunningOnMainThread()
                    if (rewarded) {
                        finishActivity()
                    } else {
                        cancelOffer()
                    }
                }
            }

            override fun throwBoomerang(jsonStr: String) {
                handler.post {
                    DraraTixLog.d("throwBoomerang")
                    // The timeout is cancelled as soon as data arrives, even if the offer has
                    // since been cancelled.
                    handler.finishPageReadyTimeout()

                    // The offer may already have been cancelled by the time this arrives.
                    if (offerCancelled) {
                        return@post
                    }

                    var webTrafficObject: WebTrafficObject? = null
                    try {
                        webTrafficObject = WebTrafficObject.fromJson(jsonStr)
                    } catch (e: JSONException) {
                        DraraTixLog.e(
                            "Exception deserializing WebTrafficObject from JSON String",
                            e
                        )
                    }

                    // A parse failure leaves the object null; a null object or a missing token,
                    // reward token or viewing id are all handled the same way.
                    if (webTrafficObject == null || TextUtils.isEmpty(webTrafficObject.token) || TextUtils.isEmpty(
                            webTrafficObject.rewardToken
                        ) || TextUtils.isEmpty(webTrafficObject.viewingId)
                    ) {

                        DraraTixLog.e("Error with displaying webtraffic ad.")
                        clientErrorController.sendClientError(
                            DraraTixErrorType.HYPRErrorTypeSDKInternalError,
                            "Error with displaying ad because WebTrafficObject is null.",
                            3
                        )
                        showNetworkErrorDialog(activity)
                    } else {
                        // Clears the catalog frame page before the first offer page loads.
                        webView.loadUrl("about:blank")
                        loadWebTrafficOffer(webTrafficObject)
                        // Stored so that a recreated activity can reload the completion page after
                        // payout.
                        thankYouUrl = webTrafficObject.completionUrl
                    }
                }
            }

            override fun payoutComplete() {
                DraraTixLog.d("Payout completed notification.")
                handler.post {
                    // Dismissing the cancel dialog keeps the user from cancelling an offer that
                    // has already paid out.
                    rewarded = true
                    offerCancelAlertDialog?.takeIf { it.isShowing }?.run { dismiss() }
                }

            }

            override fun offerDidComplete() {
                DraraTixLog.d("Ad completed notification.")
                handler.post {
                    // Lets the next back press finish the activity.
                    dismissedByUser = true
                }

            }

            override fun onError() {
                handler.post {
                    DraraTixLog.d("onError")
                    clientErrorController.sendClientError(
                        DraraTixErrorType.HYPRErrorExitingAd,
                        "AndroidOfferViewerJavascriptInterface onError called.",
                        2
                    )
                    showNetworkErrorDialog(activity)
                }
            }

        })
    }

    /**
     * loadOffer - Loads the offer assigned in the constructor. Also handles the loading
     * of a recovery url if it exists.
     */
    fun loadOffer(forRecoveryUrl: MutableList<String>?) {
        // A recovery list of ["a=1","b=2"] gives catalogFrameUrl followed by "?a=1&b=2"; null
        // keeps the bare URL.
        var url = ad.catalogFrameUrl
        if (forRecoveryUrl != null) {
            url += "?${TextUtils.join("&", forRecoveryUrl)}"
        }
        handler.startPageReadyTimer(offerInitiationTimeoutMs)
        // The catalog frame params are sent as the POST body.
        val postData = catalogFrameParams.getQueryParametersString()
        webView.postUrl(url, postData.toByteArray())
    }

    /**
     * cancelOffer - Cancels the current offer and handles the cancellation alert dialog.
     */
    fun cancelOffer() {
        Utils.assertRunningOnMainThread()
        // If any of the three dialog texts is missing, the offer closes at once with no
        // confirmation.
        if (ad.cancellationDialog?.messageText == null || ad.cancellationDialog.exitText == null || ad.cancellationDialog.continueText == null) {
            webView.loadUrl("about:blank")
            offerCancelled = true
            finishActivity()
        } else if (offerCancelAlertDialog == null) {
            // The exit button's action blanks the page, marks the offer cancelled and finishes the
            // activity.
            val listener = DetachableClickListener.wrap { dialog, _ ->
                dialog.dismiss()
                webView.loadUrl("about:blank")
                offerCancelled = true
                finishActivity()
            }

            offerCancelAlertDialog = AlertDialog.Builder(activity)
                .setMessage(ad.cancellationDialog.messageText)
                .setNegativeButton(ad.cancellationDialog.exitText, listener)
                .setPositiveButton(ad.cancellationDialog.continueText, null)
                .setCancelable(true)
                .create()

            offerCancelAlertDialog?.setOnDismissListener {
                offerCancelAlertDialog = null
            }
            offerCancelAlertDialog?.setCanceledOnTouchOutside(true)
            if (!activity.isFinishing) {
                offerCancelAlertDialog?.show()
            }
            listener.clearOnDetach(offerCancelAlertDialog)
        }
    }

    fun showNetworkErrorDialog(activity: Activity) {
        Utils.assertRunningOnMainThread()

        DraraTixLog.d("Show network error dialog.")

        // Stops the page-ready timeout so it cannot open a second dialog.
        handler.finishPageReadyTimeout()

        webView.loadUrl("about:blank")

        val errorMessage = Utils.getActivityNetworkErrorMsg(activity)

        val listener = DetachableClickListener.wrap { dialog, which ->
            dialog.dismiss()
            finishActivity()
        }

        // The dialog cannot be cancelled, so its Ok button is the only way out and it finishes the
        // activity; each call builds a new dialog and replaces the field.
        networkErrorDialog = AlertDialog.Builder(activity).setMessage(errorMessage)
            .setNegativeButton("Ok", listener)
            .setCancelable(false)
            .create()

        networkErrorDialog?.setCanceledOnTouchOutside(false)
        if (!activity.isFinishing) {
            networkErrorDialog?.show()
        }

        listener.clearOnDetach(networkErrorDialog!!)
    }
    //endregion

    //region onWebViewClient callbacks
    override fun onWebViewClientPageFinished(view: WebView, url: String) {
        Utils.assertRunningOnMainThread()
        DraraTixLog.d("setupWebView - onPageFinished for url - $url")
        if (rewarded) {
            // After payout, any page finish cancels the page-ready timeout.
            handler.finishPageReadyTimeout()
        }
        // While the field holds an error dialog, page-finished events are ignored, so the offer
        // does not carry on behind the dialog.
        networkErrorDialog?.run {
            return // Lets not get over-ambitious and over-write the error dialog.
        }
        handleOnPageFinished(url, false)
    }

    override fun onWebViewClientReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        DraraTixLog.e("onReceivedError called with description - $description for url - $failingUrl")
        showNetworkErrorDialog(activity)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        DraraTixLog.d("onPageStarted for url: $url")
        // The return value is ignored here; shouldOverrideUrlLoading passes the same decision back
        // to the web view client.
        startNewActivityIfApplicable(view, url, false)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return startNewActivityIfApplicable(view, url, false)
    }

    //endregion

    override fun removeNewClosableWebViewAndResumeOffer(resumePresentation: Boolean) {
        DraraTixLog.d("Hiding WebView with closable nav bar.")

        super.removeNewClosableWebViewAndResumeOffer(resumePresentation)

        if (resumePresentation) {
            // After the base class hides the closable web view, the player is told the navigation
            // closed, but only when presentation is to resume.
            webView.loadUrl("javascript: VASTPlayer.requestedNavigationDidClose()")
        }
    }
}
