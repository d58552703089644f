// Stand-in for the Fyber SDK's offer wall requester; the service answers through the callback.
package com.fyber.requesters;

import android.content.Context;

public class OfferWallRequester {
    /** The last request sent to the service. */
    public static OfferWallRequester last;

    public final RequestCallback callback;
    public boolean hideNonVirtualCurrencyOffers;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    /** Whether offers that pay no virtual currency are hidden. */
    public OfferWallRequester hideNonVirtualCurrencyOffers(boolean hide) {
        hideNonVirtualCurrencyOffers = hide;
        return this;
    }

    /** Sends the request. */
    public void request(Context context) {
        last = this;
    }
}
