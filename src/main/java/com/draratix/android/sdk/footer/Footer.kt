/*
 * Turns a footer JSON object into a serializable Footer with text, background color, minimum
 * height and up to two icons. A null object gives a footer with only navOnly set, so callers
 * always get a Footer instance.
 */
package com.draratix.android.sdk.footer

import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

/**
 * Model class for footer.
 */
class Footer(
        val text: String? = null,
        bgColorString: String? = null,
        val minHeight: Int = 0,
        val icon1: Image? = null,
        val icon2: Image? = null,
        val navOnly: Boolean = false
                    ) : Serializable {

    /**
     * Starts as the constructor's bgColorString and can be reassigned later.
     */
    var bgColor: String? = bgColorString

    companion object {
        const val FIELD_FOOTER = "footer"

        /**
         * Parses footer json object and returns instance of Footer Json object.
         */
        fun fromJson(json: JSONObject?): Footer {
            if (json != null) {
                var icon1 : Image? = null
                var icon2 : Image? = null

                // The "images" array is optional. Each element must be a JSONObject that wraps the
                // image under Image.FIELD_IMAGE, or the cast throws ClassCastException. Only
                // elements 0 and 1 are read; any further elements are ignored.
                if(json.has("images")) {
                    val images: JSONArray = json.getJSONArray("images")
                    if (images.length() > 0) {
                        icon1 = Image.fromJSON((images.get(0) as JSONObject).optJSONObject(Image.FIELD_IMAGE))
                    }
                    if (images.length() > 1) {
                        icon2 = Image.fromJSON((images.get(1) as JSONObject).optJSONObject(Image.FIELD_IMAGE))
                    }
                }
                // Missing fields fall back to optString and optInt defaults, so "min_height"
                // becomes 51 when it is absent.
                return Footer(json.optString("text"),
                        json.optString("background_color"),
                        json.optInt("min_height", 51),
                        icon1,
                        icon2)
            }
            // A null object still yields a Footer, with navOnly true and every other value at its
            // default.
            return Footer(navOnly = true)
        }
    }
}
