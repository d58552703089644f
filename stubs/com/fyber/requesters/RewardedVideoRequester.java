// Stand-in for the Fyber SDK's rewarded video requester; the service answers through the callback.
package com.fyber.requesters;

import android.content.Context;

public class RewardedVideoRequester {
    /** The last request sent to the service. */
    public static RewardedVideoRequester last;

    public final RequestCallback callback;
    public VirtualCurrencyRequester currencyRequester;
    public String placementId;

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    /** The currency check the SDK runs after a video. */
    public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester requester) {
        currencyRequester = requester;
        return this;
    }

    public RewardedVideoRequester withPlacementId(String placement) {
        placementId = placement;
        return this;
    }

    /** Sends the request. */
    public void request(Context context) {
        last = this;
    }
}
