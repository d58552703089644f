// Stand-in for the Fyber SDK's logging switch.
package com.fyber.utils;

public class FyberLogger {
    public static boolean logging;

    public static void enableLogging(boolean enable) {
        logging = enable;
    }
}
