// Stand-in for the Mobile Ads SDK start: it keeps the app id it was started with.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String sApplicationId;

    public static void initialize(Context context, String applicationId) {
        sApplicationId = applicationId;
    }
}
