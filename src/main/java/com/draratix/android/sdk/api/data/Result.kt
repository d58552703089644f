package com.draratix.android.sdk.api.data

/**
 * Used to return a value or an [Exception].
 */
internal data class Result<T>(val t: T?, val ex: Exception?)
