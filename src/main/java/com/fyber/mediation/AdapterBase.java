package com.fyber.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.SdkCore;
import com.fyber.ads.AdFormat;
import com.fyber.ads.banners.mediation.BannerAd;
import com.fyber.ads.banners.mediation.BannerAdapter;
import com.fyber.ads.banners.mediation.BannerError;
import com.fyber.ads.request.AdRequest;
import com.fyber.ads.interstitials.request.InterstitialRequest;
import com.fyber.ads.interstitials.mediation.InterstitialAdapter;
import com.fyber.ads.videos.mediation.RewardedVideoAdapter;
import com.fyber.ads.videos.mediation.RewardedVideoListener;
import com.fyber.errors.RequestError;
import com.fyber.requests.mediation.cache.RequestCache;
import com.fyber.utils.ConsentUtils;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * Base for a network adapter. Subclasses report the formats they support by returning non-null
 * format adapters, and one request cache is kept per format.
 */
public abstract class AdapterBase {

    private RequestCache<Boolean, RequestError> rewardedVideoRequest;
    private RequestCache<Boolean, RequestError> interstitialRequest;
    private RequestCache<BannerAd, BannerError> bannerRequest;

    /**
     * @param adFormat pass which AdFormat value you want to check
     * @return true if the adapter supports that format, false otherwise
     */
    public final boolean isAvailable(AdFormat adFormat) {
        // A format counts as available when its getter returns non-null. A null format throws
        // NullPointerException from the switch.
        switch (adFormat) {
            case REWARDED_VIDEO: return getRewardedVideoAdapter() != null;
            case INTERSTITIAL: return getInterstitialAdapter() != null;
            case BANNER: return getBannerAdapter() != null;
        }
        return false;
    }

    /**
     * Starts the adapter.
     * @param context the activity passed for the start
     * @param adapterSettings settings for the adapter
     * @return the success of the initialization
     */
    public abstract boolean start(Activity context, Map<String, Object> adapterSettings);

    /**
     * Called when the consent changes. Does nothing by default.
     * @param consent the new consent value
     */
    protected void onConsentChanged(int consent) {

    }

    /**
     * Requests a Rewarded Video Ad, creating the request on first use.
     * @param context the context of the request
     * @param adRequest generic request object
     * @return the pending result of the request
     */
    public final Future<Boolean> requestRewardedVideo(Context context, AdRequest adRequest) {
        // The cache is built once per adapter instance and reused by every later rewarded video
        // request.
        if (rewardedVideoRequest == null) {
            rewardedVideoRequest = SdkCore.getInstance().forAdapter(getRewardedVideoAdapter()).build();
        }
        return rewardedVideoRequest.startRequest(context, adRequest);
    }

    /**
     * Shows a Rewarded Video Ad if the adapter supports that format.
     * @param activity context used for ad display
     * @param listener network's adapter listener
     * @param parameters parameters passed on to the adapter
     */
    public final void showRewardedVideo(Activity activity, RewardedVideoListener listener,
                                        Map<String, String> parameters) {
        // An unsupported format is ignored, and the listener gets no callback from this method.
        if (getRewardedVideoAdapter() != null) {
            getRewardedVideoAdapter().show(activity, listener, parameters);
        }
    }

    /**
     * Requests an Interstitial Ad, creating the request on first use.
     * @param context the context of the request
     * @param adRequest generic request object
     * @return the pending result of the request
    */
    public final Future<Boolean> requestInterstitial(Context context, AdRequest adRequest) {
        if (interstitialRequest == null) {
            interstitialRequest = SdkCore.getInstance().forAdapter(getInterstitialAdapter()).build();
        }
        return interstitialRequest.startRequest(context, adRequest);
    }

    /**
     * Shows an Interstitial Ad if the adapter supports that format.
     * @param activity activity used for ad display
     * @param request the original request that has initiated the show
     */
    public final void showInterstitial(Activity activity, InterstitialRequest request) {
        InterstitialAdapter<? extends AdapterBase> adapter = getInterstitialAdapter();
        if (adapter != null) {
            adapter.show(activity, request);
        }
    }

    /**
     * Requests a Banner AD, creating the request with the given listener on first use.
     * @param context the context of the request
     * @param adRequest generic request object
     * @param requestListener listener for the banner result
     * @return the pending result of the request
     */
    public final Future<Boolean> requestBanner(Context context, AdRequest adRequest,
                                               RequestCache.Listener<BannerAd> requestListener) {
        // The listener is bound only when the cache is first built; listeners passed to later
        // calls are never used.
        if (bannerRequest == null) {
            bannerRequest = SdkCore.getInstance().forAdapter(getBannerAdapter()).withListener(requestListener).build();
        }
        return bannerRequest.startRequest(context, adRequest);
    }

    /**
     * @return RewardedVideoAdapter instance, or null if the TPN does not support that format
     */
    protected abstract RewardedVideoAdapter<? extends AdapterBase> getRewardedVideoAdapter();

    /**
     * @return InterstitialAdapter instance, or null if the TPN does not support that format
     */
    protected abstract InterstitialAdapter<? extends AdapterBase> getInterstitialAdapter();

    /**
     * @return BannerAdapter instance, or null if the TPN does not support that format
     */
    protected abstract BannerAdapter<? extends AdapterBase> getBannerAdapter();

    /**
     * @return adapter name
     */
    public abstract String getAdapterName();

    /**
     * @return adapter version
     */
    public abstract String getAdapterVersion();

    /**
     * Sdk version from the core settings
     */
    protected String getSdkVersion() {
        return SdkCore.getInstance().getSettings().getSdkVersion();
    }

    /**
     * Extracts the value of specified type from the map
     * @param settings map for retrieving the value
     * @param key key of the value
     * @param defaultValueClass the type of the value
     * @param <T> type for the value
     * @return the value, or null if it is missing or of another type
     */
    @SuppressWarnings("unchecked")
    public static <T> T getTypedValue(Map<String, Object> settings, String key, Class<T> defaultValueClass) {
        // The map value is returned only when the requested class is assignable to the value's
        // runtime class; for final types such as Integer or String that means an exact class
        // match. A null or empty map goes straight to the fallback.
        if (settings != null && !settings.isEmpty()) {
            Object value = settings.get(key);
            if (value != null && value.getClass().isAssignableFrom(defaultValueClass)) {
                return (T) value;
            }
        }

        // the consent falls back to the stored value when not in the map
        String gdpr_cons = "gdpr_consent";
        // Only "gdpr_consent" requested as Integer falls back to the stored consent, including
        // when the map holds it under another type. Every other missing or mistyped key yields
        // null.
        if (gdpr_cons.equals(key) && defaultValueClass == Integer.class) {
            return (T) Integer.valueOf(ConsentUtils.getGdprConsent());
        }

        return null;
    }

    public static <T> T getValueOrDefault(Map<String, Object> settings, String key,
                                          T defaultValue, Class<T> defaultValueClass) {
        // The default also replaces a value stored under the wrong type, not only a missing key.
        T value = getTypedValue(settings, key, defaultValueClass);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Returns null for a format until its request method has run once, since the caches are only
     * created there.
     */
    public final RequestCache getRequest(AdFormat adFormat) {
        switch (adFormat) {
            case REWARDED_VIDEO: return rewardedVideoRequest;
            case INTERSTITIAL: return interstitialRequest;
            case BANNER: return bannerRequest;
        }
        return null;
    }
}
