package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Ad plugin that forwards every call to the shared IronSource wrapper, one instance per process.
 */
public class AdsIronSource implements InterfaceAds
{
    private IronSourceWrapper fw = null;
    protected static final String TAG = "AdsIronSource";

    public AdsIronSource(Context context){
        fw = IronSourceWrapper.getSharedWrapper();
        fw.setPluginContext(context);
        // Registers this plugin on the shared wrapper, so the last constructed instance receives
        // callbacks.
        fw.setAdsRef(this);

    }

    public void configDeveloperInfo(Hashtable<String, String> devInfo){
        fw.configDeveloperInfo(devInfo);
    }

    public void requestVideo(JSONObject placement){
        fw.requestVideo(placement);
    }

    public void showVideo(String placement){
        fw.showVideo(placement);
    }

    public void requestRewards(String placement){
        fw.requestRewards(placement); 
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

    public boolean areOffersAvailable(String placement) {
        return fw.areOffersAvailable(placement);   
    }

    /**
     * Does nothing; offer walls are never shown through this method.
     */
    public void showOfferWall(JSONObject placement){
        
    }

    /**
     * Reports whether a rewarded video is ready to play now.
     */
    public boolean videoAvailable(){
        return fw.isRewardedVideoAvailable();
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
