/*
 * Mediation adapter that reports the Fyber name and SDK version, treats start as an immediate
 * success, and exposes one interstitial request bound to itself, while offering neither rewarded
 * video nor banners.
 */
package com.fyber.mediation.fyber;

import android.app.Activity;

import com.fyber.ads.banners.adapter.IBanner;
import com.fyber.ads.interstitials.adapter.IInterstitialAd;
import com.fyber.ads.interstitials.mediation.InterstitialRequest;
import com.fyber.ads.videos.adapter.IRewardedVideoAd;
import com.fyber.mediation.AdapterBase;

import java.util.Map;

final public class FyberMediationAdapter extends AdapterBase {

    /**
     * Built once per adapter instance and given the adapter itself, so every getInterstitialAd
     * call returns this same request object.
     */
    private InterstitialRequest interstitialAd = new InterstitialRequest(this);

    @Override
    public final boolean start(Activity activity, Map<String, Object> extras) {
        // No setup is done; activity and extras are ignored and start always reports success.
        return true;
    }

    @Override
    public final String getAdapterVersion() {
        return com.fyber.Fyber.version;
    }

    @Override
    public final String getAdapterName() {
        return "Fyber";
    }

    @Override
    public final IInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    // Rewarded video is not offered by this adapter
    @Override
    public final IRewardedVideoAd<FyberMediationAdapter> getRewardedVideoRequest() {
        return null;
    }

    // Banners are not offered by this adapter
    @Override
    public final IBanner<FyberMediationAdapter> getBannerRequest() {
        return null;
    }
}
