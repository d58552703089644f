// Stand-in for the Fyber SDK's virtual currency requester; the service answers through the callback.
package com.fyber.requesters;

import android.content.Context;

public class VirtualCurrencyRequester {
    /** The last request sent to the service. */
    public static VirtualCurrencyRequester last;

    public final VirtualCurrencyCallback callback;
    public boolean showToast;
    public String currencyId;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        this.callback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    /** Whether the SDK shows a toast for earned coins. */
    public VirtualCurrencyRequester notifyUserOnReward(boolean toast) {
        showToast = toast;
        return this;
    }

    /** The currency to check. */
    public VirtualCurrencyRequester forCurrencyId(String currency) {
        currencyId = currency;
        return this;
    }

    /** Sends the request. */
    public void request(Context context) {
        last = this;
    }
}
