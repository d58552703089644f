// Stand-in for the Fyber SDK's virtual currency requester (called by its obfuscated name); the service answers through the callback.
package com.fyber.g;

import android.content.Context;

public class i {
    /** The last request sent to the service. */
    public static i last;

    public final h callback;
    public boolean showToast;
    public String currencyId;

    private i(h callback) {
        this.callback = callback;
    }

    public static i a(h callback) {
        return new i(callback);
    }

    /** Whether the SDK shows a toast for earned coins. */
    public i a(boolean toast) {
        showToast = toast;
        return this;
    }

    /** The currency to check. */
    public i b(String currency) {
        currencyId = currency;
        return this;
    }

    /** Sends the request. */
    public void a(Context context) {
        last = this;
    }
}
