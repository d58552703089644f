// Stand-in for the Fyber SDK's user-consent setting (called by its obfuscated name).
package com.fyber.h;

import android.content.Context;

public class a_2 {
    public static boolean consent;

    public static void a(boolean given, Context context) {
        consent = given;
    }
}
