/*
 * Boots an SDK instance around a hidden WebView and routes the WebView's callbacks back into the
 * app. The constructor's default arguments build and wire every collaborator. initialize() picks
 * the core JavaScript (a passed string, a saved file on disk, or the bundled asset) and loads it
 * into the WebView as inline HTML. When the page finishes, it loads the cache journal, clears the
 * cache if the identity or cache version changed, fetches the GAID, and only then starts consent
 * and the script-driven initialization. The script answers through the delegator overrides:
 * success parses placements and publishes shared dependencies, while failure goes to either the
 * JS-update listener or the init listener. All core-JS file reads, writes and deletes run on one
 * shared disk thread, and each caller blocks on its future.
 */
package com.draratix.android.sdk.core

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.analytics.ClientErrorControllerIf
import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.api.data.AssetCacheEntity
import com.draratix.android.sdk.api.data.OfferCacheEntity
import com.draratix.android.sdk.consent.ConsentController
import com.draratix.android.sdk.consent.ConsentControllerIf
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.initialization.InitializationController
import com.draratix.android.sdk.initialization.InitializationControllerIf
import com.draratix.android.sdk.initialization.InitializationDelegator
import com.draratix.android.sdk.model.PlatformData
import com.draratix.android.sdk.model.PreloadedMraidData
import com.draratix.android.sdk.model.PreloadedVastData
import com.draratix.android.sdk.model.QueryParameters
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementController
import com.draratix.android.sdk.placement.PlacementImpl
import com.draratix.android.sdk.preferences.LocalStorageController
import com.draratix.android.sdk.preferences.PreferencesController
import com.draratix.android.sdk.preferences.PreferencesControllerIf
import com.draratix.android.sdk.preload.CacheController
import com.draratix.android.sdk.preload.CacheControllerIf
import com.draratix.android.sdk.preload.MraidController
import com.draratix.android.sdk.preload.PreloadController
import com.draratix.android.sdk.presentation.PresentationController
import com.draratix.android.sdk.presentation.PresentationControllerIf
import com.draratix.android.sdk.utility.BaseThreadPoolExecutor
import com.draratix.android.sdk.utility.CacheSerializer
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.ImageCacheManager
import com.draratix.android.sdk.utility.Utils
import java.io.FileNotFoundException
import java.util.concurrent.Callable
import java.util.concurrent.Future
import org.json.JSONException

/**
 * DraraTixController handles initialization of the SDK, the WebView running the core javascript,
 * and the loading and presentation of placements.
 *
 * [applicationContext] is the context passed by the integrating application
 * [webView] is the WebView that executes the core js of this SDK
 * [storageHelper] is the helper responsible for reading/writing the core js to disk.
 * [platformData] is a container for initialization runtime parameters
 * [errorCaptureController] reports client errors
 * [consentController] manages the consent passed in from the application
 * [placementController] manages and loads placements
 * [presentationController] presents ads
 * [cacheController] manages caching
 */
@Suppress("LongParameterList")
class DraraTixController constructor(
    val applicationContext: Context,
    val distributorId: String,
    val userId: String,
    val webView: WebView = WebView(applicationContext),
    val platformData: PlatformData = PlatformData(applicationContext, distributorId, userId),
    val errorCaptureController: ClientErrorControllerIf = ClientErrorController(platformData = platformData, webView = webView),
    val cacheController: CacheControllerIf = CacheController(Handler(Looper.getMainLooper()), CacheSerializer(
        OfferCacheEntity::class.java,
        applicationContext,
        "draratix_cache_journal_internal_vast"
    ), CacheSerializer(
        AssetCacheEntity::class.java,
        applicationContext,
        "draratix_cache_journal_internal_asset"
    ), errorCaptureController, applicationContext),
    val preloadedVastData: PreloadedVastData = PreloadedVastData(cacheController),
    val initializationController: InitializationControllerIf = InitializationController(
        webView,
        platformData
    ),
    val mraidController: MraidController = MraidController(applicationContext = applicationContext, queryParameters = QueryParameters(platformData)),
    val preferencessController: PreferencesControllerIf = PreferencesController(applicationContext, webView),
    val consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN,
    val consentController: ConsentControllerIf = ConsentController(webView, consentStatus),
    val storageHelper: StorageHelper = StorageHelper(applicationContext),
    val localStorageController: LocalStorageController = LocalStorageController(
        applicationContext,
        webView
    ),
    val preloadedMraidData: PreloadedMraidData = PreloadedMraidData(mraidController),
    val eventController: EventController = EventController(
        webView, platformData, errorCaptureController
    ),
    val placementController: PlacementController = PlacementController(webView, QueryParameters(platformData, preloadedVastData, preloadedMraidData)),
    val imageCacheManager: ImageCacheManager = ImageCacheManager(applicationContext),
    val preloadController: PreloadController = PreloadController(webView, cacheController, mraidController,
        imageCacheManager)
) : InitializationDelegator, PlacementImpl.PlacementDelegator, PresentationController.PresentationDelegator {

    // Set by initialize and nulled right after it fires once, on completion or on a non-update
    // failure; it is also handed on when the script asks for an update or a rollback.
    internal var initializationListener: DraraTixIf.DraraTixInitializationListener? = null
    // A non-null value marks this instance as running freshly supplied JavaScript. In that case
    // initializationComplete saves coreJS to disk, and initializationFailed reports here instead
    // of changing state or notifying initializationListener.
    internal var hyprMXJSUpdateListener: HyprMXJSUpdateListener? = null
    // Holds the exact script embedded in the page; initializationComplete writes it to disk later,
    // so it must be assigned before the page loads.
    lateinit var coreJS: String
    // The three futures are kept as fields, but each is awaited with get() right after it is
    // submitted, so no two are ever pending at once from this class.
    private lateinit var writeJSFuture: Future<Boolean>
    private lateinit var deleteJSFuture: Future<Boolean>
    private lateinit var readJSFuture: Future<String>

    // Assigned only in initialize; showAd and initializationComplete read it, so calling either
    // earlier throws UninitializedPropertyAccessException.
    lateinit var presentationController: PresentationControllerIf
    // Changed only through updateInitializationState, so every transition is logged.
    var initializationState: DraraTixState = DraraTixState.NOT_INITIALIZED
        private set

    /**
     * setting an interface to notify the Application of any state changes within the sdk's core js.
     */
    interface HyprMXJSUpdateListener {

        /**
         * notify the Application that we have updated the js successfully
         */
        fun updateComplete()

        /**
         * notify the Application that we have encountered a critical error while updating the js core.
         */
        fun updateFailed()
    }

    // Each new controller wipes whatever an earlier instance put into DependencyHolder and keeps
    // only the context. The other entries come back only when injectDependencies runs after a
    // successful initialization.
    init {
        DependencyHolder.reset()
        DependencyHolder.setAppContext(applicationContext)
    }

    /**
     * Load the DraraTix javascript either from cached storage or from the default assets folder.
     */
    private fun loadCoreJS(): String {
        // With no saved file, the bundled asset is read synchronously on the calling thread
        // without touching the disk executor.
        if (!storageHelper.isCoreJSFileExist()) {
            DraraTixLog.d("using default core js")
            return applicationContext.assets.open("sdk_core.min.js").bufferedReader().use {
                it.readText()
            }
        }
        // Reading on the single disk thread queues this read behind any pending write or delete of
        // the same file, yet get() below still blocks the caller. A null result from
        // readCoreJSFile falls back to the bundled asset.
        readJSFuture = EXECUTOR_FOR_DISK_IO.submit(Callable {
            storageHelper.readCoreJSFile() ?: run {
                // we found a core js but couldn't read it...
                // try to go forward with the default core js
                DraraTixLog.w("Failed to read core js from disk. Using default core js.")
                return@Callable applicationContext.assets.open("sdk_core.min.js").bufferedReader()
                    .use {
                        it.readText()
                    }
            }
        })
        return readJSFuture.get()
    }

    // Starts initialization: sets INITIALIZING, stores the listeners and presenter, resolves
    // coreJS, configures the WebView and loads the page. Everything after that is driven by
    // onPageFinished and the delegator callbacks. Passing sharedJS skips disk and assets entirely;
    // version is only forwarded to initializationController.
    @TargetApi(19)
    fun initialize(
        listener: DraraTixIf.DraraTixInitializationListener?,
        presentationController: PresentationControllerIf = PresentationController(webView, this, clientErrorController = errorCaptureController),
        sharedJS: String? = null,
        version: Int? = null,
        updateListener: HyprMXJSUpdateListener? = null
    ) {
        // This must happen first so that a ReferenceError logged while the page loads is seen by
        // handleJSError as happening during INITIALIZING.
        updateInitializationState(DraraTixState.INITIALIZING)
        this.presentationController = presentationController
        this.initializationListener = listener
        this.hyprMXJSUpdateListener = updateListener

        // A supplied sharedJS wins over loadCoreJS. A FileNotFoundException reports failure and
        // returns before any WebView setup, so no page is loaded.
        coreJS = try {
            sharedJS ?: loadCoreJS()
        } catch (e: FileNotFoundException) {
            initializationFailed("Shared js file not found")
            return
        }

        with(webView) {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.allowUniversalAccessFromFileURLs = false

            webViewClient = object : WebViewClient() {
                // Set in onPageStarted and subtracted in onPageFinished to log how long the page
                // took to load.
                var startTime: Long = 0
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    DraraTixLog.d("onPageFinished for url - $url")
                    DraraTixLog.d("Time to finish = ${System.currentTimeMillis() - startTime}")

                    // Runs on the main thread, and so does the journal-loaded callback; the
                    // identity and version checks wait until the journal is loaded so that
                    // clearCache acts on the loaded journal.
                    fun cacheInit() {
                        Utils.assertRunningOnMainThread()
                        cacheController.loadCacheJournalFromDisk(applicationContext, object: CacheControllerIf.CacheLoadListener {
                            override fun onCacheJournalLoaded() {
                                Utils.assertRunningOnMainThread()
                                val sharedPref = applicationContext.getSharedPreferences(DRARATIX_PREFS_INTERNAL, Context.MODE_PRIVATE)
                                val prefDistributorId = sharedPref.getString(PREF_DISTRIBUTOR_ID, null)
                                val prefUserId = sharedPref.getString(PREF_USER_ID, null)

                                // On a first run both stored ids are null, so they differ from the
                                // current ids: the cache is cleared and the ids are saved. A later
                                // run with the same ids skips this.
                                if (distributorId != prefDistributorId || userId != prefUserId) {
                                    DraraTixLog.d("Clearing cache because distributor id or user id was changed.")
                                    cacheController.clearCache(applicationContext)

                                    sharedPref.edit().putString(PREF_DISTRIBUTOR_ID, distributorId).putString(
                                        PREF_USER_ID, userId).apply()
                                }

                                // An unset version reads as 0. With DRARATIX_VAST_CACHE_VERSION =
                                // 2 the first check sees 0 != 2, clears the cache and stores 2,
                                // and later runs find 2 == 2 and keep it.
                                val savedVastCacheVersion = sharedPref.getInt(PREF_VAST_CACHE_VERSION, 0)
                                DraraTixLog.d("Saved DRARATIX_VAST_CACHE_VERSION: $savedVastCacheVersion")
                                DraraTixLog.d("Current DRARATIX_VAST_CACHE_VERSION: $DRARATIX_VAST_CACHE_VERSION")
                                if (savedVastCacheVersion != DRARATIX_VAST_CACHE_VERSION) {
                                    cacheController.clearCache(applicationContext)
                                    sharedPref.edit().putInt(PREF_VAST_CACHE_VERSION, DRARATIX_VAST_CACHE_VERSION).apply()
                                }

                                // The ids are written on every initialization, whether or not they
                                // changed.
                                sharedPref.edit().putString(
                                    PREF_DISTRIBUTOR_ID, distributorId).putString(PREF_USER_ID, userId).apply()
                                // Consent setup and the script-side initialization start only
                                // inside the GAID callback. These QueryParameters carry VAST
                                // preload data but no MRAID data, unlike the ones given to
                                // placementController.
                                platformData.initGaid(applicationContext) {
                                    consentController.initialize()
                                    initializationController.initialize(QueryParameters(platformData, preloadedVastData), this@DraraTixController, version)
                                }
                            }
                        })
                    }
                    cacheInit()
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    DraraTixLog.d("onPageStarted")
                    startTime = System.currentTimeMillis()
                }
            }

            DraraTixLog.d("share js: $coreJS")
            // coreJS is pasted raw into the script tag with no escaping, so the script runs during
            // page load and the page events above fire around it.
            val htmlData = """
            <!DOCTYPE html>
            <html lang="en">
            <head>
                <meta charset="UTF-8">
            </head>
            <body>
            <script>$coreJS</script>
            </body>
            </html>
            """

            webChromeClient = object : WebChromeClient() {
                override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                    val message = consoleMessage.message()
                    // Logs the message in 2048-character chunks. For example, a 5000-character
                    // message logs [0,2048), [2048,4096) and [4096,5000).
                    var s = 0
                    while (s < message.length) {
                        val e = minOf(message.length, s + 2048)
                        DraraTixLog.d("DraraTixCore", message.substring(s, e))
                        s += 2048
                    }
                    // Every console message reaches handleJSError, but that method acts only on
                    // messages containing the ReferenceError marker. Returning true marks the
                    // message as handled.
                    handleJSError(message)
                    return true
                }
            }

            // Starting the load triggers onPageStarted and then onPageFinished, which continue
            // initialization asynchronously.
            loadDataWithBaseURL("file://", htmlData, "text/html", "UTF-8", null)
        }
    }

    // When not initialized this still asks placementController; isInitialized only logs a warning
    // here.
    override fun getPlacement(placementName: String): Placement? {
        // only logs a warning when not initialized
        isInitialized()

        return placementController.getPlacement(placementName)
    }

    // Called through InitializationDelegator once the script reports success. In update mode,
    // coreJS is saved on the disk thread and the caller blocks. If the save fails,
    // initializationFailed takes the update branch because the listener is still set, and
    // placements are never parsed.
    override fun initializationComplete(placementsJsonString: String) {
        if (hyprMXJSUpdateListener != null) {
            writeJSFuture = EXECUTOR_FOR_DISK_IO.submit(Callable { storageHelper.writeToCoreJSFile(coreJS) })
            if (writeJSFuture.get()) {
                hyprMXJSUpdateListener!!.updateComplete()
                hyprMXJSUpdateListener = null
            } else {
                initializationFailed("Initialization failed with writing new js to internal storage.")
                return
            }
        }
        // Invalid placement JSON becomes an ordinary failure, leaving the state unchanged from
        // INITIALIZING until initializationFailed runs.
        try {
            placementController.initializePlacements(placementsJsonString, this)
            presentationController.initialize()
        } catch (e: JSONException) {
            initializationFailed(e.toString())
            return
        }
        // Dependencies are published only after placements and the presenter have set up, and
        // before the state turns complete and the listener is told.
        injectDependencies()

        updateInitializationState(DraraTixState.INITIALIZATION_COMPLETE)

        initializationListener?.initializationComplete()
        initializationListener = null
    }

    // Only one branch runs. In update mode only updateFailed fires, so initializationState and
    // initializationListener are left as they were; otherwise the state becomes
    // INITIALIZATION_FAILED and the listener is told once and cleared.
    override fun initializationFailed(reason: String) {
        if (hyprMXJSUpdateListener != null) {
            hyprMXJSUpdateListener!!.updateFailed()
            hyprMXJSUpdateListener = null
        } else {
            updateInitializationState(DraraTixState.INITIALIZATION_FAILED)

            initializationListener?.initializationFailed()
            initializationListener = null
        }
    }

    // The cast requires getPlacement to return a PlacementImpl; a null or any other type throws
    // here before presentation.
    override fun showAd(placementName: String) {
        val placement = getPlacement(placementName) as PlacementImpl

        presentationController.showAd(placement)
    }

    // Unlike showAd, this forwards without going through getPlacement's initialization warning.
    override fun loadAd(placementName: String) {
        placementController.loadAd(placementName)
    }

    // This and the next three overrides only pass endpoints from the script on to eventController.
    override fun onSharingEndpointReceived(sharingEndpoint: String) {
        eventController.setSharingEndpoint(sharingEndpoint)
    }

    override fun onCompletionEndpointReceived(completionEndpoint: String) {
        eventController.setCompletionEndpoint(completionEndpoint)
    }

    override fun onDurationUpdateEndpointReceived(durationUpdateEndpoint: String) {
        eventController.setDurationUpdateEndpoint(durationUpdateEndpoint)
    }

    override fun onWebTrafficVisitEndpointReceived(webTrafficVisitEndpoint: String) {
        eventController.setWebTrafficVisitEndpoint(webTrafficVisitEndpoint)
    }

    // This instance does not reload itself. It hands identity, the current listener, the
    // constructor's consentStatus and the new script with its version to
    // DraraTix.initializeWithNewJavascript.
    override fun onUpdateJavascript(newCoreJS: String, version: Int) {
        DraraTix.initializeWithNewJavascript(
            applicationContext,
            distributorId,
            userId,
            initializationListener,
            version,
            newCoreJS,
            consentStatus)
    }

    // A non-null DraraTix.tempDraraTixController is treated as an upgrade in progress, so the
    // rollback is refused, reported and turned into a failure. Otherwise the saved core JS is
    // deleted on the disk thread, and only a successful delete hands off to
    // DraraTix.sharedJSRollback.
    override fun sharedJSRollback() {
        DraraTixLog.v("Received SDK Rollback Message.")
        if (DraraTix.tempDraraTixController != null) {
            errorCaptureController.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "Rollback requested against upgrade", 3)
            initializationFailed("JS upgrade in progress.")
            return
        }

        deleteJSFuture = EXECUTOR_FOR_DISK_IO.submit(Callable { storageHelper.deleteCoreJSFile() })
        if (deleteJSFuture.get()) {
            DraraTix.sharedJSRollback(applicationContext, distributorId, userId, consentStatus, initializationListener)
        } else {
            errorCaptureController.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "Rollback requested against base SDK", 3)
            initializationFailed("Failed to initialize with default js.")
        }
    }

    // Called only from initializationComplete, after placements and presentation succeeded; it
    // refills what the init block reset.
    internal fun injectDependencies() {
        DependencyHolder.setEventController(eventController)
        DependencyHolder.setClientErrorController(errorCaptureController)
        DependencyHolder.setCacheManager(cacheController)
        DependencyHolder.setMraidPreloadManager(mraidController)
        DependencyHolder.setUserId(userId)
        DependencyHolder.setDistributorId(distributorId)
        DependencyHolder.setPlatformData(platformData)
        DependencyHolder.setPreloadedData(preloadedVastData)
        DependencyHolder.setImageCacheManager(imageCacheManager)
    }

    // Returns true only in INITIALIZATION_COMPLETE; every other state logs the warning and returns
    // false.
    fun isInitialized(): Boolean {
        if (initializationState != DraraTixState.INITIALIZATION_COMPLETE) {
            DraraTixLog.w("DraraTix is not initialized.  Please call DraraTix.initialize and wait for DraraTixInitializationListener.initializationComplete to proceed")
            return false
        }
        return true
    }

    // Acts only on messages containing the ReferenceError marker. During INITIALIZING it also
    // fails initialization, and in every state it logs and reports at most the first 800
    // characters: a 1200-character message sends characters 0 to 799.
    internal fun handleJSError(jsLog: String) {
        if (jsLog.contains("Uncaught ReferenceError:")) {
            if (initializationState == DraraTixState.INITIALIZING) {
                initializationController.initializationFailed("Core threw Uncaught ReferenceError error.")
            }
            DraraTixLog.e("Core threw Uncaught ReferenceError error.")

            errorCaptureController.sendClientError(
                DraraTixErrorType.HYPRErrorCollectionTypeJavaScriptEvaluation,
                jsLog.substring(
                    0,
                    minOf(
                        jsLog.length,
                        800
                    )
                ),
                4
            )
        }
    }

    // Forwards to initializationController, with no local state change.
    internal fun javascriptUpdateFailed() {
        initializationController.javascriptUpgradeFailed("Upgrade failed.")
    }

    // Changes only consentController; the constructor's consentStatus, which is passed on for
    // updates and rollbacks, stays the same.
    internal fun setConsentStatus(consentStatus: ConsentStatus) {
        consentController.setConsent(consentStatus)
    }

    // The only writer of initializationState.
    private fun updateInitializationState(newState: DraraTixState) {
        DraraTixLog.d("Initialization Status transitioning from $initializationState to $newState")
        initializationState = newState
    }

    /**
     * Constants associated with this class
     */
    companion object {
        /**
         * Name of the private SharedPreferences file that holds the ids and cache version checked
         * in onPageFinished.
         */
        const val DRARATIX_PREFS_INTERNAL = "draratix_prefs_internal"
        const val PREF_DISTRIBUTOR_ID = "distributor_id"
        const val PREF_USER_ID = "user_id"
        const val PREF_VAST_CACHE_VERSION = "vast_cache_version"
        /**
         * Stored under PREF_VAST_CACHE_VERSION; any change to this number makes the next
         * initialization clear the cache once and store the new value.
         */
        const val DRARATIX_VAST_CACHE_VERSION = 2
        // single thread used for reading, writing and deleting the core js on disk
        val EXECUTOR_FOR_DISK_IO: BaseThreadPoolExecutor =
            BaseThreadPoolExecutor.newFixedThreadPool("storage_helper_disk_io_thread", 1)
    }
}
