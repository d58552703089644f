/*
 * Checks that ImageWrapper.fromJson throws JSONException both for an empty object and when "image"
 * holds a string rather than a JSON object.
 */
package com.draratix.android.sdk.api.data;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class ImageWrapperTest {

    @Test
    public void aWrapperWithoutAnImageObjectFailsAsJson() {
        assertThrows(JSONException.class, () -> ImageWrapper.fromJson("{}"));
        assertThrows(JSONException.class, () -> ImageWrapper.fromJson("{\"image\":\"none\"}"));
    }
}
