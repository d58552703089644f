// Stand-in for the Facebook SDK's entry point; graphUrl says where the Graph service is.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** Where Graph requests go. */
    public static String graphUrl = "https://graph.facebook.com";

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
