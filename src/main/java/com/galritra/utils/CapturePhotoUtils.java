/*
 * Writes a bitmap into the shared image collection as a full-quality PNG and returns the new
 * entry's content URI as text. A row holding title, description, type and time is inserted first,
 * and then the bitmap is streamed into it. If any step throws, the inserted row is deleted again
 * and "" is returned.
 */
package com.galritra.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.OutputStream;

/**
 * Stores a bitmap in the device's image library through MediaStore.
 */
public class CapturePhotoUtils {
    private static final String TAG = "CapturePhotoUtils";

    /**
     * Returns the stored image's content URL, or "" when there is no bitmap or it can't be stored.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        if (source == null) {
            return "";
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Seconds, not milliseconds: 5,250 ms since the epoch would be stored as 5.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);

        // Declared before the try so the catch can remove a row that was inserted but never
        // received its image data.
        Uri url = null;
        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = cr.openOutputStream(url);
            try {
                source.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return url.toString();
        } catch (Exception e) {
            Log.e(TAG, "Failed to insert image", e);
            if (url != null) {
                cr.delete(url, null, null);
            }
            return "";
        }
    }
}
