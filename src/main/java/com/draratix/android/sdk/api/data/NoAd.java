package com.draratix.android.sdk.api.data;

import androidx.annotation.Nullable;

import com.draratix.android.sdk.utility.Utils;

import org.json.JSONObject;

/**
 * The texts and style shown when no ad is available.
 */
public final class NoAd {
    // keys for the NoAd JSONObject
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_TITLE_COLOR = "title_color";
    private static final String FIELD_TITLE_SIZE = "title_size";

    /**
     * Populate a NoAd instance from a JSON Object
     *
     * @param noAdJson a JSONObject that represents no ad data
     * @return an instance of NoAd
     */
    public static NoAd fromJson(JSONObject noAdJson) {
        // noAdJson must be non-null, because optInt is called on it directly. Missing keys leave
        // the strings to Utils.optString, and a missing title_size gives 0.
        String title = Utils.optString(noAdJson, FIELD_TITLE);
        String titleColor = Utils.optString(noAdJson, FIELD_TITLE_COLOR);
        int titleSize = noAdJson.optInt(FIELD_TITLE_SIZE);
        return new NoAd(title, titleColor, titleSize);
    }

    @Nullable public final String title;
    @Nullable public final String titleColor;
    public final int titleSize;

    public NoAd(@Nullable String title, @Nullable String titleColor, int titleSize) {
        this.title = title;
        this.titleColor = titleColor;
        this.titleSize = titleSize;
    }
}
