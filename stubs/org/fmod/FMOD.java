// Stand-in for the FMOD sound engine's Java side: it keeps the context the game hands it.
package org.fmod;

import android.content.Context;

public class FMOD {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }
}
