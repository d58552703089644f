package com.draratix.android.sdk.initialization

import com.draratix.android.sdk.model.ParameterCollectorIf

/**
 * Interface for interacting with the InitializationController
 */
interface InitializationControllerIf {
    /**
     * initialize the draratix webviews and javascript components required for playing ads
     * @param parameterCollector the data collected needed for requests
     * @param delegator the delegate for events to notify having placements ready or failed to intiailize
     * @param version the mobile javascript upgrade version to attempt to use
     */
    fun initialize(parameterCollector: ParameterCollectorIf, delegator: InitializationDelegator, version: Int? = null)

    /**
     * cancels the execution of the initialization javascript
     */
    fun cancelJavascriptExecution()

    /**
     * If a remote javascript upgrade failed, call this to clean up what was being setup
     * @param reason the reason why it failed to get the new javascript
     */
    fun javascriptUpgradeFailed(reason: String)

    /**
     * If an initialization cycle failed to complete. Clean up.
     * @param reason the reason why it failed
     */
    fun initializationFailed(reason: String)


    /**
     * Listener for the initialization events reported by the javascript.
     */
    interface InitializationJSListenerIf {
        /**
         * Called when the javascript has initialized and has placements ready
         * @param placementsJson the placements that initialized
         * @param adCount the number of plamcenets that were initialized
         */
        fun initializationSuccessWithPlacements(placementsJson: String, adCount: Int)

        /**
         * Called when the initialization fails
         * @param errorMessage provides the message
         */
        fun initializationFailed(errorMessage: String)

        /**
         * Asks for mobile javascript in the specified major and minor upgrade.
         * @param baseURL where the new javascript and files are located
         * @param majorVersion the major upgrade to use
         * @param minorVersion the minor upgrade to use for the JS
         */
        fun updateJavascript(baseURL: String, majorVersion: Int, minorVersion: Int)

        /**
         * save the completion endpoint
         * @param endpoint the completion endpoint
         */
        fun setCompletionEndpoint(endpoint: String)

        /**
         * save the duration update endpoint
         * @param endpoint the endpoint to update the view duration
         */
        fun setDurationUpdateEndpoint(endpoint: String)

        /**
         * saves the url used for shares.
         * @param endpoint the endpoint to load to show a share.
         */
        fun setSharingEndpoint(endpoint: String)

        /**
         * saves off the web traffic visit endpoint
         * @param endpoint the endpoint to load web traffic into
         */
        fun setWebTrafficVisitEndpoint(endpoint: String)
    }
}
