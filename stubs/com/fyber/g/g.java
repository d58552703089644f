// Stand-in for the Fyber SDK's rewarded video requester (called by its obfuscated name); the service answers through the callback.
package com.fyber.g;

import android.content.Context;

public class g {
    /** The last request sent to the service. */
    public static g last;

    public final d_2 callback;
    public i currencyRequester;
    public String placementId;

    private g(d_2 callback) {
        this.callback = callback;
    }

    public static g a(d_2 callback) {
        return new g(callback);
    }

    /** The currency check the SDK runs after a video. */
    public g a(i requester) {
        currencyRequester = requester;
        return this;
    }

    /** The placement. */
    public g a(String placement) {
        placementId = placement;
        return this;
    }

    /** Sends the request. */
    public void a(Context context) {
        last = this;
    }
}
