package com.fyber.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.SdkCore;
import com.fyber.ads.AdFormat;
import com.fyber.ads.banners.mediation.BannerAd;
import com.fyber.ads.request.AdRequest;
import com.fyber.ads.interstitials.request.InterstitialRequest;
import com.fyber.ads.videos.mediation.RewardedVideoError;
import com.fyber.ads.videos.mediation.RewardedVideoListener;
import com.fyber.requests.mediation.cache.RequestCache;
import com.fyber.mediation.builtin.BuiltInAdapter;
import com.fyber.utils.Logger;
import com.fyber.utils.MapUtils;
import com.fyber.utils.SettingsProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Binds the core code to the network adapters.
 */
public final class MediationCoordinator {

    /**
     * Single shared instance; the adapter map and start flag live as long as the class is loaded.
     */
    public static final MediationCoordinator INSTANCE = new MediationCoordinator();
    private boolean started = false;

    private Map<String, AdapterBase> adapters = new HashMap<>();

    /**
     * Lowercasing with Locale.ENGLISH keeps keys independent of the device locale, so lookups
     * match whatever case callers use.
     */
    private MediationCoordinator() {
        // the built-in adapter is always registered
        adapters.put("Fyber".toLowerCase(Locale.ENGLISH),
                new BuiltInAdapter());
    }

    /**
     * Forwards to every registered adapter, including the built-in one. Adapters that don't
     * override the hook ignore it.
     */
    public final void notifyConsentChanged(int consent) {
        if (MapUtils.isNotEmpty(adapters)) {
            for (AdapterBase adapter : adapters.values()) {
                adapter.onConsentChanged(consent);
            }
        }
    }

    /**
     * Starts the generated adapters once per session and waits for the result.
     * @param context the activity passed to the adapters
     * @param settingsProvider Provider of the SDK level settings.
     * @return false if starting the adapters failed, true otherwise (also when already started)
     */
    public final boolean startAdapters(final Activity context, final SettingsProvider settingsProvider)
            throws InterruptedException, ExecutionException {

        // The flag is set before the work runs, so every later call returns true at once, even
        // after a failed start, and a second call never starts the adapters again.
        if (started) {
            return true;
        }
        started = true;

        final Future<Boolean> started = SdkCore.getInstance().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    // The starter class is looked up by name at runtime, so the build must keep it
                    // and its static getAdaptersCount and startAdapters methods under these exact
                    // names.
                    final Class<?> starter = Class.forName(
                            "com.fyber.mediation.MediationAdapterStarter");
                    if ((int) starter.getMethod("getAdaptersCount").invoke(null) > 0) {
                        // Settings are loaded in a separate task and handed over as a Future, so
                        // the adapters receive them without this call loading them first. A
                        // missing provider gives an empty map.
                        Future<Map<String, Object>> futureSettings = SdkCore.getInstance().submit(
                                new Callable<Map<String, Object>>() {
                                    @Override
                                    public Map<String, Object> call() {
                                        if (settingsProvider != null) {
                                            return settingsProvider.getSettings();
                                        } else {
                                            return new HashMap<>();
                                        }
                                    }
                                }
                        );

                        Map<String, AdapterBase> startedAdapters = (Map<String, AdapterBase>)
                                starter.getMethod("startAdapters", Activity.class, Future.class)
                                        .invoke(null, context, futureSettings);

                        if (!startedAdapters.isEmpty()) {
                            for (Map.Entry<String, AdapterBase> entry : startedAdapters.entrySet()) {
                                // Keys are lowercased like every lookup here. A started adapter
                                // whose name matches an existing key, including the built-in one,
                                // replaces it.
                                adapters.put(entry.getKey().toLowerCase(Locale.ENGLISH), entry.getValue());
                            }
                        }
                    } else {
                        Logger.log("MediationCoordinator", "No mediation adapters to start");
                    }
                } catch (ClassNotFoundException e) {
                    Logger.log("MediationCoordinator",
                            "There was an issue starting mediation for this session");
                    Logger.log("MediationCoordinator",
                            "MediationAdapterStarter class was not found." +
                            " (if you're currently not using mediation, disregard this message)\n" +
                            "It could mean that there's a proguard entry missing - \"-keep class com.fyber.mediation.MediationAdapterStarter { *;}\"\n" +
                            "Or the annotation processor did not run at compile time.");
                    return false;
                } catch (Exception e) {
                    Logger.log("MediationCoordinator",
                            "There was an issue starting mediation for this session - " + e.getMessage());
                    Logger.log("MediationCoordinator",
                            "Make sure you're currently using 'fyber-annotations-compiler' 1.5.+ \n" +
                            "and that you have following proguard entry - \"-keep class com.fyber.mediation.MediationAdapterStarter { *;}\"");
                    return false;
                }

                Logger.log("MediationCoordinator", "Finished sending \"start\" to all the adapters");
                return true;
            }
        });
        // Blocks the caller until the start task has finished and returns its result.
        return started.get();
    }

    /**
     * Checks whether the network's adapter supports the given format
     * @param networkName name of the network
     * @param adFormat for which format to check
     * @return true if available, false otherwise
     */
    public final boolean isAvailable(String networkName, AdFormat adFormat) {
        AdapterBase adapter = adapters.get(networkName.toLowerCase(Locale.ENGLISH));
        if (adapter != null) {
            return adapter.isAvailable(adFormat);
        }
        return false;
    }

    /**
     * If there is an adapter for the specified network, the rewarded video request is sent,
     * otherwise report failure
     * @return the pending result of the request, false if there is no adapter
     */
    public final Future<Boolean> requestAd(Context context, AdRequest adRequest) {
        String networkName = adRequest.getNetworkName().toLowerCase(Locale.ENGLISH);
        AdapterBase adapter = adapters.get(networkName);
        if (adapter != null) {
            return adapter.requestRewardedVideo(context, adRequest);
        }
        // An unknown network still yields a Future, one that completes with false, so callers read
        // it like any request result.
        return falseFuture();
    }

    /**
     * Shows the ad if it is available, otherwise send proper error callback
     */
    public final void showRewardedVideo(Activity activity,
                                        String networkName,
                                        Map<String, String> parameters,
                                        RewardedVideoListener listener) {

        String lowerCaseName = networkName.toLowerCase(Locale.ENGLISH);
        if (isAvailable(lowerCaseName, AdFormat.REWARDED_VIDEO)) {
            adapters.get(lowerCaseName).showRewardedVideo(activity, listener, parameters);
        } else {
            // The error reports the name as the caller passed it, and an empty version string when
            // no adapter is registered.
            listener.onError(networkName, getAdapterVersion(networkName),
                    RewardedVideoError.AdapterNotIntegrated, parameters);
        }
    }

    /**
     * If there is an adapter for the specified network, the request is sent,
     * otherwise report failure
     * @return the pending result of the request, false if there is no adapter
     */
    public final Future<Boolean> requestInterstitial(Context context, AdRequest adRequest) {
        String networkName = adRequest.getNetworkName().toLowerCase(Locale.ENGLISH);
        AdapterBase adapter = adapters.get(networkName);
        if (adapter != null) {
            return adapter.requestInterstitial(context, adRequest);
        }
        return falseFuture();
    }

    /**
     * Shows the ad if it is available
     * @return true if the ad was handed to the adapter, false otherwise
     */
    public final boolean showInterstitial(Activity activity,
                               InterstitialRequest interstitialRequest) {
        // Returns false without showing when the request carries no ad request or the network's
        // adapter lacks the interstitial format.
        AdRequest adRequest = interstitialRequest.getAdRequest();
        if (adRequest != null) {
            String networkName = adRequest.getNetworkName().toLowerCase(Locale.ENGLISH);
            if (isAvailable(networkName, AdFormat.INTERSTITIAL)) {
                adapters.get(networkName).showInterstitial(activity, interstitialRequest);
                return true;
            }
        }
        return false;
    }

    /**
     * If there is an adapter for the specified network, the request is sent,
     * otherwise report failure
     * @return the pending result of the request, false if there is no adapter
     */
    public final Future<Boolean> requestBanner(Context context, AdRequest adRequest,
                                               RequestCache.Listener<BannerAd> listener) {
        String networkName = adRequest.getNetworkName().toLowerCase(Locale.ENGLISH);
        AdapterBase adapter = adapters.get(networkName);
        if (adapter != null) {
            return adapter.requestBanner(context, adRequest, listener);
        }
        return falseFuture();
    }

    public final String getAdapterVersion(String networkName) {
        AdapterBase adapter = adapters.get(networkName.toLowerCase(Locale.ENGLISH));
        if (adapter != null) {
            return adapter.getAdapterVersion();
        }
        return "";
    }

    /**
     * Null for an unknown network, an unsupported format, or a format whose request has not been
     * made yet.
     */
    public final RequestCache getAdapterRequest(String networkName, AdFormat adFormat) {
        if (isAvailable(networkName, adFormat)) {
            AdapterBase adapter = adapters.get(networkName.toLowerCase(Locale.ENGLISH));
            return adapter.getRequest(adFormat);
        }
        return null;
    }
	
	/**
	 * Completes with false on the SDK executor; get() returns false once that task has run.
	 */
	private Future<Boolean> falseFuture() {
        return SdkCore.getInstance().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        });
    }
}
