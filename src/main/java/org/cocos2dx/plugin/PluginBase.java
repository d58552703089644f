/*
 * Shared logging helpers: LogD writes only when the static bDebug flag is set, while LogE always
 * logs and prints the stack trace.
 */
package org.cocos2dx.plugin;

import android.util.Log;

public class PluginBase {
    protected static boolean bDebug = false;

    static protected void LogE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
        e.printStackTrace();
    }

    static protected void LogD(String tag, String msg) {
        if (bDebug)
        {
            Log.d(tag, msg);
        }
    }
}
