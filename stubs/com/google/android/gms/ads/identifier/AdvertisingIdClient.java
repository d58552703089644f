// Stand-in for Play services' advertising id: the device keeps one random id, created on first use.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

/**
 * Unlike Play services, which reads one device-wide id that the user can reset, this stub keeps a
 * random UUID in the calling app's private preferences, so each app sees its own id, and Info has
 * no isLimitAdTrackingEnabled.
 */
public class AdvertisingIdClient {
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status == ConnectionResult.SERVICE_MISSING) {
            throw new GooglePlayServicesNotAvailableException();
        } else if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesRepairableException(status, "Google Play services is not ready");
        }
        SharedPreferences store = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
        String id = store.getString("adid_key", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString("adid_key", id).commit();
        }
        return new Info(id);
    }
}
