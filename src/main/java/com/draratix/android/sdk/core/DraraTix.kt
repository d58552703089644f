package com.draratix.android.sdk.core

import android.annotation.SuppressLint
import android.content.Context

import com.draratix.android.sdk.api.data.AssetCacheEntity
import com.draratix.android.sdk.api.data.OfferCacheEntity
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementImpl
import com.draratix.android.sdk.placement.invalidPlacement
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.Utils

/**
 * Interface for SDK initialization and ad placements.
 */
@SuppressLint("StaticFieldLeak")
object DraraTix: DraraTixIf {

    internal var draraTixController: DraraTixController? = null

    internal var tempDraraTixController : DraraTixController? = null

    override fun initialize(
        context: Context,
        distributorId: String?,
        userId: String?,
        initializationListener: DraraTixIf.DraraTixInitializationListener?
    ) {
        // Without a consent status, initialization starts with the status unknown.
        initialize(context, distributorId, userId, ConsentStatus.CONSENT_STATUS_UNKNOWN, initializationListener)
    }

    override fun initialize(
        context: Context,
        distributorId: String?,
        userId: String?,
        consentStatus: ConsentStatus,
        initializationListener: DraraTixIf.DraraTixInitializationListener?
    ) {
        Utils.checkRunningOnMainThread()

        // This returns before the null checks, so null ids are not rejected on unsupported OS
        // versions and no controller is created.
        if (Utils.isBuildVersionUnsupported()) {
            DraraTixLog.e("DraraTix requires Android OS version 5.0 or newer. SDK disabled.")
            return
        }

        if (userId == null) {
            throw IllegalStateException("userId must be non-null.")
        }

        if (distributorId == null) {
            throw IllegalStateException("distributorId must be non-null.")
        }

        // Detaches the listener from any earlier controller before replacing it, so only the new
        // controller holds a listener.
        draraTixController?.initializationListener = null
        draraTixController = DraraTixController(
            context = context.applicationContext,
            distributorId = distributorId,
            userId = userId,
            consentStatus = consentStatus
        )
        draraTixController?.initialize(initializationListener)
    }

    override fun getPlacement(placementName: String?): Placement {
        Utils.checkRunningOnMainThread()
        // A null name, or no controller yet, yields an invalid placement rather than null.
        return placementName?.let { draraTixController?.getPlacement(it) } ?: invalidPlacement(placementName)
    }

    override fun getInitializationState(): DraraTixState {
        // Reports NOT_INITIALIZED until a controller exists, including after the
        // unsupported-version early return.
        return draraTixController?.initializationState ?: DraraTixState.NOT_INITIALIZED
    }

    /**
     * Sets the consent status on the current controller.
     */
    override fun setConsentStatus(consentStatus: ConsentStatus) {
        draraTixController?.setConsentStatus(consentStatus)
    }

    /**
     * Creates a temporary [DraraTixController] that initializes with the given core JS. When the JS update completes,
     * the placements are moved to it and it replaces the current controller. If the update fails, the temporary
     * controller is discarded and the current controller is notified.
     *
     * @param context used to get the application context for the new DraraTixController.
     * @param distributorId passed to the new DraraTixController.
     * @param userId passed to the new DraraTixController.
     * @param listener passed to the new DraraTixController's initialization.
     */
    internal fun initializeWithNewJavascript(context: Context, distributorId: String, userId: String, listener: DraraTixIf.DraraTixInitializationListener?, sharedJSVersion: Int, newCoreJS: String, consentStatus: ConsentStatus) {
        tempDraraTixController = DraraTixController(
            context = context.applicationContext,
            distributorId = distributorId,
            userId = userId,
            consentStatus = consentStatus
        )

        // The current controller keeps serving until the update completes. Both callbacks assume
        // it exists and throw otherwise.
        tempDraraTixController!!.initialize(listener = listener, newCoreJS = newCoreJS, newSharedJSVersion = sharedJSVersion, javascriptUpdateListener = object : DraraTixController.HyprMXJSUpdateListener {
            override fun updateComplete() {
                // Placements must be copied before the swap, because the old controller is only
                // reachable through draraTixController until then.
                copyPlacements(tempDraraTixController!!, draraTixController!!)
                draraTixController = tempDraraTixController
                tempDraraTixController = null
            }

            override fun updateFailed() {
                // On failure the current controller stays in place and keeps its placements.
                tempDraraTixController?.initializationController?.cancelJavascriptExecution()
                tempDraraTixController = null

                draraTixController!!.javascriptUpdateFailed()
            }
        })
    }

    /**
     * Replaces the current DraraTixController with a new one, moves the placements over to it and initializes it.
     *
     * @param applicationContext passed to the new DraraTixController.
     * @param distributorId passed to the new DraraTixController.
     * @param userId passed to the new DraraTixController.
     * @param consentStatus passed to the new DraraTixController.
     * @param listener passed to the new DraraTixController's initialization.
     */
    internal fun sharedJSRollback(applicationContext: Context, distributorId: String, userId: String, consentStatus: ConsentStatus, listener: DraraTixIf.DraraTixInitializationListener?) {
        // Create a new controller.
        tempDraraTixController = DraraTixController(
            context = applicationContext,
            distributorId = distributorId,
            userId = userId,
            consentStatus = consentStatus
        )
        // Same order as a completed update: move placements, swap, and only then initialize the
        // new controller.
        copyPlacements(tempDraraTixController!!, draraTixController!!)
        draraTixController = tempDraraTixController
        tempDraraTixController = null
        draraTixController!!.initialize(listener = listener)
    }

    /**
     * Copy placements from oldController to newController
     */
    private fun copyPlacements(newController : DraraTixController, oldController : DraraTixController) {
        // Placements are shared, not duplicated. They stay in the old set too, and the cast
        // requires the new set to be mutable.
        oldController.placementController.placements.forEach {
            // Point the placement at the new controller.
            it.setPlacementDelegate(newController)
            // Keep the placement in the new controller's placement set.
            (newController.placementController.placements as MutableSet<PlacementImpl>).add(it)
        }
    }

    /**
     * Injects a storage helper into the DraraTix controller before initialization.
     * Use this method instead of `initialize` directly when injecting a storage helper.
     */
    internal fun injectDependenciesForTests(context: Context, distributorId: String, userId: String, storageHelper: StorageHelper) {
        draraTixController = DraraTixController(
            context = context.applicationContext,
            distributorId = distributorId,
            userId = userId,
            storageHelper = storageHelper
        )
        // Dependencies are injected without initializing. Callers initialize separately.
        draraTixController?.injectDependencies()
    }

    /* some wrappers around controller for easier access from tests */

    internal fun rollbackToDefaultJS() {
        draraTixController?.sharedJSRollback()
    }

    internal fun clearCache(context: Context) {
        draraTixController?.cacheController?.clearCache(context)
    }

    /**
     * Returns the current [DraraTixController]'s offerCacheMap.  Use this method instead of accessing
     * [DraraTix.draraTixController] from unit tests.
     */
    internal fun getOfferCacheMap(): Map<String, OfferCacheEntity> {
        // Throws when there is no controller or cache controller, because a null result cannot be
        // cast to the non-null Map type.
        return draraTixController?.cacheController?.offerCacheMap as Map<String, OfferCacheEntity>
    }

    /**
     * Returns the [AssetCacheEntity] corresponding to the provided key.  Use this method instead of accessing
     * [DraraTix.draraTixController] from unit tests.
     */
    internal fun getAssetCacheEntity(key: String): AssetCacheEntity? {
        return draraTixController?.cacheController?.assetCacheMap?.get(key)
    }

    internal fun getSharedJSVersion(): Int? {
        return draraTixController?.platformData?.mobileJSVersion
    }
}
