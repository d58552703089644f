package com.draratix.android.sdk.core

import android.content.Context

import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.Utils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class StorageHelper(
    private val appContext: Context,
    internalFilesDirectory: String = appContext.filesDir.absolutePath
) {
    /**
     * By default the core JS lives at <filesDir>/draraTix_js/draraTix_sdk_core.js.
     */
    private val jsDirectory = "$internalFilesDirectory/draraTix_js"
    private val coreJSFileName = "draraTix_sdk_core.js"
    private var coreJSFilePath: String

    init {
        // Create the JS directory if it does not exists
        val directoryFile = File(jsDirectory)
        if (!directoryFile.exists()) {
            // The mkdirs result is ignored, so a failure here only shows up on a later write.
            directoryFile.mkdirs()
        }

        coreJSFilePath = "$jsDirectory/$coreJSFileName"
    }

    /**
     * Saves the Javascript content to a file.
     * @param content The content to write to the file.
     */
    @Throws(IOException::class)
    fun writeToCoreJSFile(content: String): Boolean {
        // Must run off the main thread.
        Utils.assertRunningOnBackgroundThread()
        return writeToFile(coreJSFilePath, content)
    }

    @Throws(IOException::class)
    private fun writeToFile(path: String, content: String): Boolean {
        var fileOutputStream: FileOutputStream? = null
        try {
            // Opening without append truncates, so each write replaces the whole previous file.
            fileOutputStream = FileOutputStream(File(path))
            // Kotlin's toByteArray encodes as UTF-8.
            fileOutputStream.write(content.toByteArray())
            fileOutputStream.flush()
            return true
        } catch (e: IOException) {
            // A write failure returns false instead of throwing, though close in finally can still
            // throw.
            DraraTixLog.e("Failed writing to file.")
        } finally {
            fileOutputStream?.close()
        }
        return false
    }

    /**
     * @return true if File exists
     */
    fun isCoreJSFileExist() : Boolean {
        return File(coreJSFilePath).exists()
    }

    /**
     * Reads the content of core Javascript file.
     * @return The content read from the file as a String. null if fails reading from the file
     */
    @Throws(IOException::class)
    fun readCoreJSFile(): String? {
        Utils.assertRunningOnBackgroundThread()
        return readFromFile(coreJSFilePath)
    }

    /**
     * Reads the whole file at the given path, or returns null if the file is not found.
     */
    @Throws(IOException::class)
    private fun readFromFile(path: String): String? {
        try {
            // Only a missing file yields null. Other IOExceptions propagate to the caller.
            File(path).bufferedReader().use { inputBuffer ->
                return inputBuffer.readText()
            }
        } catch (e: FileNotFoundException) {
            DraraTixLog.e("Error reading file for path $path", e)
        }
        return null
    }

    /**
     * Delete the core JS File from the internal storage
     */
    fun deleteCoreJSFile(): Boolean {
        Utils.assertRunningOnBackgroundThread()
        var success = false
        try {
            // delete returns false when the file is already absent.
            success = File(coreJSFilePath).delete()
        } catch (e: SecurityException) {
            DraraTixLog.e("Failed to delete core JS file", e)
        }
        return success
    }
}
