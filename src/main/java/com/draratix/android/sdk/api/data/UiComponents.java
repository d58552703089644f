/*
 * Groups an optional user-info form and optional no-ad settings parsed from one JSON object. Each
 * part is built by its own fromJson from the matching nested object.
 */
package com.draratix.android.sdk.api.data;

import org.json.JSONException;
import org.json.JSONObject;

public final class UiComponents {
    private static final String FIELD_USER_INFO_FORM = "user_info_form";
    private static final String FIELD_NO_AD = "no_ad";

    public final UserInfoForm userInfoForm;
    public final NoAd noAd;

    /**
     * Null input returns null. An absent key, or one whose value is not an object, leaves that
     * part null.
     */
    public static UiComponents fromJson(final String jsonStr) throws JSONException {
        if (jsonStr == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(jsonStr);

        UserInfoForm userInfoForm = null;
        if (jsonObject.optJSONObject(FIELD_USER_INFO_FORM) != null) {
            userInfoForm = UserInfoForm.fromJson(
                    jsonObject.optJSONObject(FIELD_USER_INFO_FORM));
        }

        NoAd noAd = jsonObject.optJSONObject(FIELD_NO_AD) != null ?
                NoAd.fromJson(jsonObject.optJSONObject(FIELD_NO_AD)) : null;

        return new UiComponents(noAd, userInfoForm);
    }

    /**
     * Package-private. The parameter order (noAd, then userInfoForm) is the reverse of the field
     * order, so check callers when adding parameters.
     */
    UiComponents(NoAd noAd, UserInfoForm userInfoForm) {
        this.userInfoForm = userInfoForm;
        this.noAd = noAd;
    }
}
