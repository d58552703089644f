/*
 * Holds display settings read from JSON: title text, colour and size, background colour and alpha,
 * four image lists and a footer. fromJson reads each value from an already parsed JSONObject. It
 * hands the image lists to ImageWrapper.fromJsonArray and the footer to Footer's companion
 * factory, then passes everything to the constructor in its parameter order.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.footer.Footer;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoForm {
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_TITLE_COLOR = "title_color";
    private static final String FIELD_BACKGROUND_COLOR = "background_color";
    private static final String FIELD_TITLE_SIZE = "title_size";
    private static final String FIELD_BACKGROUND_ALPHA = "background_alpha";
    private static final String FIELD_BACKGROUND_IMAGE = "background_image";
    private static final String FIELD_SUBMIT_BUTTON_IMAGE = "submit_button_image";
    private static final String FIELD_TITLE_BACKGROUND_IMAGE = "title_background_image";
    private static final String FIELD_TITLE_TRANSITION_IMAGE = "title_transition_image";

    public final String title;
    public final String title_color;
    public final String background_color;
    public final int title_size;
    public final float background_alpha;
    public final List<ImageWrapper> background_image;
    public final List<ImageWrapper> submit_button_image;
    public final List<ImageWrapper> title_background_image;
    public final List<ImageWrapper> title_transition_image;
    public final Footer footer;

    /**
     * Takes an already parsed JSONObject rather than text, unlike the other fromJson methods in
     * this package. UiComponents passes the nested object straight in.
     */
    public static UserInfoForm fromJson(JSONObject jsonObject) throws JSONException {

        String title = Utils.optString(jsonObject, FIELD_TITLE);
        String titleColor = Utils.optString(jsonObject, FIELD_TITLE_COLOR);
        // optInt yields 0 for an absent or non-numeric size.
        int titleSize = jsonObject.optInt(FIELD_TITLE_SIZE);
        String backgroundColor = Utils.optString(jsonObject, FIELD_BACKGROUND_COLOR);
        // optDouble without a fallback returns NaN for an absent or non-numeric alpha, so callers
        // see NaN, not 0, when the key is missing.
        float backgroundAlpha = (float) jsonObject.optDouble(FIELD_BACKGROUND_ALPHA);

        // optJSONArray passes null to fromJsonArray when the key is absent or its value is not an
        // array, so fromJsonArray decides what a missing list becomes.
        List<ImageWrapper> backgroundImage =
                ImageWrapper.fromJsonArray(jsonObject.optJSONArray(FIELD_BACKGROUND_IMAGE));
        List<ImageWrapper> submitButtonImage =
                ImageWrapper.fromJsonArray(jsonObject.optJSONArray(FIELD_SUBMIT_BUTTON_IMAGE));

        List<ImageWrapper> titleBackgroundImage =
                ImageWrapper.fromJsonArray(jsonObject.optJSONArray(FIELD_TITLE_BACKGROUND_IMAGE));
        List<ImageWrapper> titleTransitionImage =
                ImageWrapper.fromJsonArray(jsonObject.optJSONArray(FIELD_TITLE_TRANSITION_IMAGE));

        // The footer key is written as a literal rather than a FIELD_ constant. optJSONObject
        // passes null when the key is absent or its value is not an object.
        Footer footer = Footer.Companion.fromJson(jsonObject.optJSONObject("footer"));

        return new UserInfoForm(
                title,
                titleColor,
                backgroundColor,
                titleSize,
                backgroundAlpha,
                backgroundImage,
                submitButtonImage,
                titleBackgroundImage,
                titleTransitionImage,
                footer);
    }

    /**
     * Fields keep snake_case names. The constructor stores each argument as given, and title_color
     * comes before background_color, as in the call from fromJson.
     */
    public UserInfoForm(String title,
                        String title_color,
                        String background_color,
                        int title_size,
                        float background_alpha,
                        List<ImageWrapper> background_image,
                        List<ImageWrapper> submit_button_image,
                        List<ImageWrapper> title_background_image,
                        List<ImageWrapper> title_transition_image,
                        Footer footer) {
        this.title = title;
        this.title_color = title_color;
        this.background_color = background_color;
        this.title_size = title_size;
        this.background_alpha = background_alpha;
        this.background_image = background_image;
        this.submit_button_image = submit_button_image;
        this.title_background_image = title_background_image;
        this.title_transition_image = title_transition_image;
        this.footer = footer;
    }
}
