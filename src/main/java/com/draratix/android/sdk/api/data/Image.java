/*
 * Parses an image JSON string into an Image holding a URL, size, position, tiling flag and scale.
 * url, width, height, x, y and scale are required and make fromJson throw JSONException when
 * missing; tiled is optional.
 */
package com.draratix.android.sdk.api.data;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class Image {
    // keys for the image JSONObject
    private static final String FIELD_URL = "url";
    private static final String FIELD_WIDTH = "width";
    private static final String FIELD_HEIGHT = "height";
    private static final String FIELD_X = "x";
    private static final String FIELD_Y = "y";
    private static final String FIELD_TILED = "tiled";
    private static final String FIELD_SCALE = "scale";

    /**
     * Populate an Image instance from an Image JSON
     *
     * @param imageJsonString a JSON string representing the image data
     * @return an instance of Image
     * @throws JSONException if parsing the JSON fails
     */
    public static Image fromJson(String imageJsonString) throws JSONException {
        JSONObject imageJson = new JSONObject(imageJsonString);
        String url = imageJson.getString(FIELD_URL);
        int width = imageJson.getInt(FIELD_WIDTH);
        int height = imageJson.getInt(FIELD_HEIGHT);
        int x = imageJson.getInt(FIELD_X);
        int y = imageJson.getInt(FIELD_Y);
        // The image is tiled only when the value is exactly 1; a missing key, 0 or 2 all give
        // false.
        boolean tiled = (imageJson.optInt(FIELD_TILED, 0) == 1);
        float scale = (float) imageJson.getDouble(FIELD_SCALE);
        return new Image(url, width, height, x, y, tiled, scale);
    }

    @Nullable public final String url;
    public final int width;
    public final int height;
    public final int x;
    public final int y;
    public final boolean tiled;
    public final float scale;
    /**
     * Always low; this value is not read from the JSON.
     */
    public final String density = "low";

    public final float getScale() {
        // Zero, negative or NaN scales read as 1, so 0 gives 1f while 1.5 stays 1.5; the raw scale
        // field keeps the parsed value.
        return this.scale > 0 ? this.scale : 1f;
    }

    public Image(@Nullable String url, int width, int height, int x, int y, boolean tiled, float scale) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.tiled = tiled;
        this.scale = scale;
    }
}
