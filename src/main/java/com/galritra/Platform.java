/*
 * Static helpers that callers use for platform services: the advertising identifier, saving an
 * image file to the gallery, and sharing an image. savePhotoToLibrary and shareImage first ask
 * PlatformActivity for the storage-write permission and do their work inside its callback. Their
 * true return only means the request began. savePhotoToLibrary reports its outcome through
 * postNotificationJava; shareImage reports nothing.
 */
package com.galritra;

import android.Manifest;
import android.content.Intent;
import android.content.ReceiverCallNotAllowedException;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.galritra.utils.CapturePhotoUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Platform
{
    private static final String TAG = "Platform";

    public static boolean isAmazon()
    {
        // Always false here, so any store-specific branch a caller keys on this never runs.
        return false;
    }

    public static String getAdvertiserIdentifier() {
        try {
            // getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread;
            // that case lands in the final catch and also yields an empty string.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(PlatformActivity.getActivity());
            return adInfo != null ? adInfo.getId() : "";

        }

        catch (GooglePlayServicesRepairableException e) {
            Log.i(TAG, "Google Play services is not currently available.");
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.i(TAG, "Google Play services is not available.");
        } catch (IOException e) {
            Log.i(TAG, "Google Play services is not supported.");
        } catch (ReceiverCallNotAllowedException e) {
            Log.i(TAG, "Google Play services is not supported from a Receiver");
        } catch (Exception e) {
            Log.i(TAG, "Unexpected error while retrieving AIF.");
        }


        return "";
    }

    public static boolean savePhotoToLibrary(final String fImagePath)
    {
        Log.i(TAG, "savePhotoToLibrary");
        Log.i(TAG, fImagePath);

        PlatformActivity.checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PlatformActivity.PermissionResultHandler() {
            @Override
            public void onResult() {

                // The handler receives no status, so the permission is read again here to decide
                // what happens.
                int permissionStatus = ContextCompat.checkSelfPermission(PlatformActivity.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Log.i(TAG, "savePhotoToLibrary Platform Java Callback permissionStatus = " +  String.valueOf(permissionStatus));


                String resultUrl = "";

                if(permissionStatus== PackageManager.PERMISSION_GRANTED){
                    Bitmap bitmap = BitmapFactory.decodeFile(fImagePath);
                    resultUrl = CapturePhotoUtils.insertImage(PlatformActivity.getActivity().getContentResolver(), bitmap, "Splash-" + UUID.randomUUID().toString() + ".png", "A Splashcam Snapshot.");
                }

                // Code 0 means the permission was granted and 1 that it was not; it says nothing
                // about whether the insert produced a URL.
                int code = ( permissionStatus== PackageManager.PERMISSION_GRANTED) ? 0 : 1;

                JSONObject obj = new JSONObject();
                try {
                    // The "result" field holds JSON text built by hand, with quote escaping the
                    // paths. The posted object is thus {"result":"{\"code\": 0, \"imagePath\":
                    // \"...\", \"resultUrl\": \"...\"}"}.
                    obj.put("result", "{\"code\": " + String.valueOf(code) + ", \"imagePath\": " + JSONObject.quote(fImagePath) + ", \"resultUrl\": " + JSONObject.quote(resultUrl) + "}" );
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PlatformActivity.postNotificationJava("onSavePhotoToLibraryResult", obj.toString());
            }
        });

        // Returns before the permission callback runs; the real outcome arrives later as
        // onSavePhotoToLibraryResult.
        return true;

    }



    /**
     * Returns true at once; nothing is reported back, and a denied permission, a missing file or a
     * failed insert ends quietly.
     */
    public static boolean shareImage(final String fImagePath, final String fMessage)
    {
        Log.i(TAG, "shareImage");
        //Check for Permission First
        PlatformActivity.checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PlatformActivity.PermissionResultHandler() {
            @Override
            public void onResult() {
                // The callback gives no status, so the permission is checked again, and a denial
                // simply does nothing.
                if(ContextCompat.checkSelfPermission (PlatformActivity.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    try {
                        //Convert image file into a Uri, called "urlImage"
                        String insertedImage = MediaStore.Images.Media.insertImage(PlatformActivity.getActivity().getContentResolver(), fImagePath, "", "");
                        // A failed insert gives null: there is nothing to share.
                        if (insertedImage == null) {
                            return;
                        }
                        Uri urlImage = Uri.parse(insertedImage);

                        //Now share
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, fMessage);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, urlImage);
                        // Lets the receiving app read the MediaStore URI given in EXTRA_STREAM.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // The chooser's result goes to the activity's onActivityResult under
                        // request code 600001.
                        PlatformActivity.getActivity().startActivityForResult(Intent.createChooser(shareIntent, "Share Image"), 600001);

                    } catch (FileNotFoundException e) {
                        // insertImage throws this when the file at fImagePath can't be opened; it
                        // is only logged.
                        Log.i(TAG, e.toString());
                    }
                }
            }
        });

        return true;
    }
}
