package com.draratix.android.sdk.api.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a single Image parsed from the "image" key.
 */
public final class ImageWrapper {
    // key for the ImageWrapper JSONObject
    private static final String FIELD_IMAGE = "image";

    /**
     * Populate an ImageWrapper instance from an Image wrapper JSON
     *
     * @param imageWrapperJsonString a JSON string representing the image wrapper data
     * @return an instance of ImageWrapper or null if imageWrapperJsonString is null
     * @throws JSONException if parsing the JSON fails or the image key holds no object
     */
    public static ImageWrapper fromJson(String imageWrapperJsonString) throws JSONException {
        // A null input yields null instead of an exception.
        if (imageWrapperJsonString == null) {
            return null;
        }
        JSONObject imageWrapperJson = new JSONObject(imageWrapperJsonString);
        // The nested object is turned back into a string because Image.fromJson only accepts a
        // string.
        return new ImageWrapper(Image.fromJson(imageWrapperJson.getJSONObject(FIELD_IMAGE).toString()));
    }

    /**
     * Populate a list of ImageWrapper instances from a list of image wrapper JSONs
     *
     * @param json a JSONArray representing the list of image wrapper data
     * @return a list of ImageWrapper instances
     * @throws JSONException if parsing the JSON fails
     */
    public static List<ImageWrapper> fromJsonArray(JSONArray json) throws JSONException {
        List<ImageWrapper> imageList = new ArrayList<>();
        int i;
        // A null array gives an empty list, never null.
        if (json != null) {
            for (i = 0; i < json.length(); i++) {
                // Elements are parsed in order, so the list matches the array order. An element
                // that fails to parse throws and discards the whole list.
                imageList.add(fromJson(json.get(i).toString()));
            }
        }
        return imageList;
    }

    public final Image image;

    public ImageWrapper(Image image) {
        this.image = image;
    }
}
