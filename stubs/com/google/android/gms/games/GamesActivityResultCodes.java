// Stand-in for the result codes that the Games service's screens answer with.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    /** The player signed out on a Games screen, so the client must connect again. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
