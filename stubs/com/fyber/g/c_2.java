// Stand-in for the Fyber SDK's offer wall requester (called by its obfuscated name); the service answers through the callback.
package com.fyber.g;

import android.content.Context;

public class c_2 {
    /** The last request sent to the service. */
    public static c_2 last;

    public final d_2 callback;
    public boolean hideNonVirtualCurrencyOffers;

    private c_2(d_2 callback) {
        this.callback = callback;
    }

    public static c_2 a(d_2 callback) {
        return new c_2(callback);
    }

    /** Whether offers that pay no virtual currency are hidden. */
    public c_2 a(boolean hide) {
        hideNonVirtualCurrencyOffers = hide;
        return this;
    }

    /** Sends the request. */
    public void a(Context context) {
        last = this;
    }
}
