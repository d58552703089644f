// Stand-in for the Fyber SDK's logging switch (called by its obfuscated name).
package com.fyber.utils;

public class a_2 {
    public static boolean logging;

    public static void a(boolean enable) {
        logging = enable;
    }
}
