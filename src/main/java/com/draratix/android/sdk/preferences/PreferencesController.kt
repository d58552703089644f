package com.draratix.android.sdk.preferences

import android.content.Context
import android.content.SharedPreferences
import android.os.StrictMode
import android.preference.PreferenceManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.draratix.android.sdk.utility.executeJavascript
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class PreferencesController(appContext: Context, val webView: WebView) : SharedPreferences.OnSharedPreferenceChangeListener, PreferencesControllerIf {
    companion object {
        const val JSCONTROLLER = "HYPRSharedDataController"
    }

    // Written on the JavaScript bridge thread and read on the main thread.
    internal val keysToMonitor: MutableMap<String, String> = ConcurrentHashMap()

    init {
        webView.addJavascriptInterface(this, JSCONTROLLER)
    }

    internal val preferences: SharedPreferences = runWithDiskReadsPermitted {
        PreferenceManager.getDefaultSharedPreferences(appContext)
    }

    init {
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Returns a JSON string of the form {"value": ...}, where the value is
     * null, a String, a Boolean, or a Number.  Javascript in the
     * HTML will need to do the conversion if more precision is desired on what type
     * is returned.
     */
    @JavascriptInterface
    override fun getSharedValue(key: String): String {
        val jsonObject = JSONObject()
        jsonObject.put("value",
            when (preferences.all[key]) {
                is Boolean -> {
                    runWithDiskReadsPermitted {
                        preferences.getBoolean(key, false)
                    }
                }
                is String -> {
                    runWithDiskReadsPermitted {
                        preferences.getString(key, "")
                    }
                }
                is Int -> {
                    runWithDiskReadsPermitted {
                        preferences.getInt(key, 0)
                    }
                }
                is Float -> {
                    runWithDiskReadsPermitted {
                        preferences.getFloat(key, 0f)
                    }
                }
                is Long -> {
                    runWithDiskReadsPermitted {
                        preferences.getLong(key, 0L)
                    }
                }
                else -> {
                    null
                }
            }
        )
        return jsonObject.toString()
    }

    @JavascriptInterface
    override fun monitorSharedValue(listener: String, key: String) {
        keysToMonitor[key] = listener
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        if (key != null && preferences != null && keysToMonitor.containsKey(key)) {
            val value = preferences.all[key]
            val jsonObject = JSONObject()
            jsonObject.put("key", key)
            jsonObject.put("value", value)
            // Escape for embedding inside a single-quoted Javascript string literal
            val json = jsonObject.toString().replace("\\", "\\\\").replace("'", "\\'")
            webView.executeJavascript(
                "${keysToMonitor[key]}.onValueChanged('$json');"
            )
        }
    }

    /**
     * @return The value of the code block - particularly essential to keep this generic when
     * reading shared preferences values in a strict mode environment.  This needs to be done since
     * disk reads are not allowed in the main thread.
     */
    private fun <T> runWithDiskReadsPermitted(block: () -> T): T {
        return if (BuildConfig.BUILD_TYPE == "debug") {
            val oldThreadPolicy = StrictMode.getThreadPolicy()
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder(oldThreadPolicy).permitDiskReads().build())
            val diskRead = block()
            StrictMode.setThreadPolicy(oldThreadPolicy)
            diskRead
        } else {
            block()
        }
    }
}
