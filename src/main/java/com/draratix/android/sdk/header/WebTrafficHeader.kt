/*
 * Holds the look of a header (colors, HTML-styled texts, minimum button sizes, header height) and
 * builds it from a JSON object, or from fixed defaults when no JSON is given. The companion's
 * fromJson is the only factory shown. The class is Serializable, so a whole header can be
 * serialized as one value.
 */
package com.draratix.android.sdk.header

import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

/**
 * spinnerColor is the only nullable field, and it is null only when the JSON path finds no
 * spinner_tint_color key.
 */
data class WebTrafficHeader(
    val bgColor: String,
    val titleText: String,
    val nextButtonText: String,
    val finishButtonText: String,
    val countDownText: String,
    val finishButtonMinWidth: Int,
    val finishButtonMinHeight: Int,
    val nextButtonMinWidth: Int,
    val nextButtonMinHeight: Int,
    val nextButtonColor: String,
    val finishButtonColor: String,
    val pageIndicatorColor: String,
    val pageIndicatorSelectedColor: String,
    val minimumHeaderHeight: Int,
    val closeButtonColor: String,
    val chevronColor: String,
    val spinnerColor: String?
) : Serializable {

    /**
     * Maps a JSON object onto a header, or falls back to defaults when no object is given.
     */
    companion object {

        /**
         * Builds a header from the given JSON, or a default header when none is given.
         */
        @Throws(JSONException::class)
        fun fromJson(
            headerJson: JSONObject?
        ): WebTrafficHeader = headerJson?.let {
            // getString, getInt and getJSONObject throw JSONException when a key is missing or has
            // the wrong type, so every key except spinner_tint_color is required. Each size object
            // is read twice, once for width and once for height. The return exits fromJson
            // directly from inside let.
            return WebTrafficHeader(
                bgColor = it.getString("header_background_color"),
                titleText = it.getString("title_text"),
                nextButtonText = it.getString("next_button_text"),
                finishButtonText = it.getString("finish_button_text"),
                countDownText = it.getString("countdown_text"),
                finishButtonMinWidth = it.getJSONObject("finish_button_minimum_size").getInt("width"),
                finishButtonMinHeight = it.getJSONObject("finish_button_minimum_size").getInt("height"),
                nextButtonMinWidth = it.getJSONObject("next_button_minimum_size").getInt("width"),
                nextButtonMinHeight = it.getJSONObject("next_button_minimum_size").getInt("height"),
                nextButtonColor = it.getString("next_button_color"),
                finishButtonColor = it.getString("finish_button_color"),
                pageIndicatorColor = it.getString("page_indicator_color"),
                pageIndicatorSelectedColor = it.getString("page_indicator_color_selected"),
                minimumHeaderHeight = it.getInt("minimum_header_height"),
                closeButtonColor = it.getString("close_button_color"),
                chevronColor = it.getString("chevron_color"),
                spinnerColor = it.optString("spinner_tint_color", null)
            )
        } ?: run {
            // Used only when headerJson is a null reference. Default colors are six hex digits
            // without a leading '#', while the font tags inside the texts do use '#'.
            // countDownText holds one %s placeholder.
            return WebTrafficHeader(
                bgColor = "D9D9D9",
                titleText = "<font color='#3a3a3a'>Some websites</font>",
                nextButtonText = "<font color='#ffffff'>Next</font>",
                finishButtonText = "<font color='#ffffff'>Finish</font>",
                countDownText = "<font color='#5D5D5D'><b>%s</b></font>",
                finishButtonMinWidth = 60,
                finishButtonMinHeight = 20,
                nextButtonMinWidth = 60,
                nextButtonMinHeight = 20,
                nextButtonColor = "527FBD",
                finishButtonColor = "527FBD",
                pageIndicatorColor = "AAAAAA",
                pageIndicatorSelectedColor = "527FBD",
                minimumHeaderHeight = 55,
                closeButtonColor = "5D5D5D",
                chevronColor = "ffffff",
                spinnerColor = "737373"
            )
        }
    }
}
