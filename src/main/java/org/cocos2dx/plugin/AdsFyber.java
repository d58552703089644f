/*
 * Adapts the process-wide Fyber wrapper to the ads plugin interface. The constructor gives the
 * wrapper the context and this object. The video, reward, offer-wall, debug and version calls are
 * then passed to it unchanged, while the cache, show and hide ad calls stay local and only log.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Ad plugin that forwards every call to the shared Fyber wrapper, one instance per process.
 */
public class AdsFyber implements InterfaceAds
{
    /**
     * Set once in the constructor and used by every forwarding method.
     */
    private FyberWrapper fw = null;
    protected static final String TAG = "AdsFyber";

    /**
     * Every new AdsFyber calls these setters again on the same shared wrapper, so the wrapper's
     * context and ads reference are whatever was handed to it last.
     */
    public AdsFyber(Context context){
        fw = FyberWrapper.getSharedWrapper();
        fw.setPluginContext(context);
        fw.setAdsRef(this);
    }

    public void configDeveloperInfo(Hashtable<String, String> devInfo){
        fw.configDeveloperInfo(devInfo);
    }

    public void requestVideo(JSONObject params){
        fw.requestVideo(params);
    }

    public void showVideo(String placement){
        fw.showVideo(placement);
    }

    public void requestRewards(String currency){
        fw.requestRewards(currency);
    }

    public void showOfferWall(JSONObject params){
        fw.showOfferWall(params);
    }

    public boolean areOffersAvailable(String placement) {
        return fw.areOffersAvailable(placement);
    }

    /**
     * The generic banner-style calls are not supported and only log.
     */
    @Override
    public void cacheAds(Hashtable<String, String> cpInfo) {
        Log.i(TAG, "cacheAds not available");
    }

    @Override
    public void showAds(Hashtable<String, String> adsInfo) {
        Log.i(TAG, "showAds not available");
    }

    @Override
    public void hideAds(Hashtable<String, String> adsInfo) {
        Log.i(TAG, "hideAds not available");
    }

    @Override
    public void setDebugMode(boolean debug) {
        fw.setDebugMode(debug);
    }

    @Override
    public String getSDKVersion() {
        return fw.getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return fw.getPluginVersion();
    }
}
