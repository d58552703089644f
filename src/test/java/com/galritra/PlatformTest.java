/*
 * Checks Platform's photo saving, image sharing and advertising-id lookup under Robolectric with
 * native graphics, so Bitmap encoding writes real PNG files. The game receives the save result as
 * a JSON string nested in the "result" field of another JSON object, and savedResult unwraps it.
 * Where a test needs the storage path to go ahead without a prompt, it grants the permission on
 * the application.
 */
package com.galritra;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Game.NativePlatformActivity.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformTest {

    private static String photo() throws Exception {
        File file = File.createTempFile("shot", ".png");
        // A 4×4 bitmap is enough; NATIVE graphics mode makes compress write real PNG bytes.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static JSONObject savedResult() throws Exception {
        // Parses twice: the posted text is an object whose "result" field is itself JSON text.
        return new JSONObject(new JSONObject(Game.posted("onSavePhotoToLibraryResult")).getString("result"));
    }

    @Test
    public void aSavedPhotoIsStoredInTheLibraryAndReported() throws Exception {
        Game.launch();
        shadowOf((Application) Game.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String path = photo();
        // Returns true when the request is taken; the outcome is read only after Game.idle.
        assertTrue(Platform.savePhotoToLibrary(path));
        Game.idle();
        JSONObject result = savedResult();
        assertEquals(0, result.getInt("code"));
        assertEquals(path, result.getString("imagePath"));
        // The resultUrl is a content URI under the external images collection.
        assertTrue(result.getString("resultUrl").startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        Platform.savePhotoToLibrary(path + ".missing");
        Game.idle();
        assertEquals(0, savedResult().getInt("code"));
        // A missing file still reports code 0, so only the empty resultUrl shows the save failed.
        assertEquals("", savedResult().getString("resultUrl"));
    }

    @Test
    public void aDeniedPhotoSaveReportsCodeOne() throws Exception {
        PlatformActivity activity = Game.launch();
        Platform.savePhotoToLibrary(photo());
        // Without the grant, nothing is posted until the permission result arrives.
        assertNull(Game.posted("onSavePhotoToLibraryResult"));
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        Game.idle();
        assertEquals(1, savedResult().getInt("code"));
        assertEquals("", savedResult().getString("resultUrl"));
    }

    @Test
    public void aSharedImageOpensTheChooser() throws Exception {
        PlatformActivity activity = Game.launch();
        shadowOf((Application) Game.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(Platform.shareImage(photo(), "look"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for result with request code 600001, wrapping the ACTION_SEND
        // intent as its EXTRA_INTENT.
        assertEquals(600001, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent share = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("look", share.getStringExtra(Intent.EXTRA_TEXT));
        // The stream extra is the image's media-store URI; the test after this one shows that a
        // refused insert stops the share.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** A media store that takes no image. */
    public static class FullMediaStore extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        /**
         * Returning null makes every insert fail, as for a store that can't take the image.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void anImageTheMediaStoreRefusesIsNotShared() throws Exception {
        PlatformActivity activity = Game.launch();
        shadowOf((Application) Game.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered under the media store authority, so Platform's insert reaches this provider.
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        assertTrue(Platform.shareImage(photo(), "look"));
        // shareImage still returns true, but no chooser is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void theAdvertisingIdComesFromPlayServicesOffTheMainThread() throws Exception {
        Game.launch();
        // The worker writes the results through AtomicReference, and join makes them visible to
        // the test thread.
        final AtomicReference<String> first = new AtomicReference<String>();
        final AtomicReference<String> second = new AtomicReference<String>();
        Thread worker = new Thread(() -> {
            first.set(Platform.getAdvertiserIdentifier());
            second.set(Device.getAdvertiserIdentifier());
        });
        worker.start();
        worker.join();
        // 36 characters of lowercase hex digits and hyphens, the text form of a UUID.
        assertTrue(first.get().matches("[0-9a-f-]{36}"));
        assertEquals(first.get(), second.get());
        // Play services refuse the main thread.
        assertEquals("", Platform.getAdvertiserIdentifier());

        // With the Play services package removed, the lookup gives "" even off the main thread.
        shadowOf(Game.context().getPackageManager()).removePackage("com.google.android.gms");
        worker = new Thread(() -> first.set(Platform.getAdvertiserIdentifier()));
        worker.start();
        worker.join();
        assertEquals("", first.get());
    }
}
