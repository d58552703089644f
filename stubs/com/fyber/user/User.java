// Stand-in for the Fyber SDK's user-consent setting.
package com.fyber.user;

import android.content.Context;

public class User {
    public static boolean consent;

    public static void setGdprConsent(boolean given, Context context) {
        consent = given;
    }
}
