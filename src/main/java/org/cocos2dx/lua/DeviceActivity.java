/*
 * Checks at startup that Google Play services is usable on the device, and prompts the user or
 * closes the host activity when it is not.
 */
package org.cocos2dx.lua;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class DeviceActivity {

    private AppActivity activity;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "DeviceActivity";

    public void onCreate(Bundle savedInstanceState, AppActivity a) {
        activity=a;
        checkPlayServices();
    }

    /**
     * Returns true only on SUCCESS. A user-recoverable code shows a dialog tagged with request
     * code 9000; any other code logs and finishes the activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                activity.finish();
            }
            return false;
        }
        return true;
    }
}
