// Stand-in for the FMOD sound engine's Java side: there is no sound engine here, so starting it does nothing.
package org.fmod;

import android.content.Context;

public class FMOD {
    public static void init(Context context) {
    }
}
