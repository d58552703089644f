/*
 * Holds a named tracking URL, with an optional integer offset that defaults to null.
 */
package com.draratix.android.sdk.api.data

internal data class TrackingPixel(val name: String, val url: String, val offset: Int? = null)
