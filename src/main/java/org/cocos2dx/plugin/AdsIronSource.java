/*
 * Adapts the ads plugin interface to IronSourceWrapper. The constructor fetches the wrapper from
 * getSharedWrapper and registers this plugin's context and the plugin itself with it. Most methods
 * then pass their arguments straight through. The generic cacheAds, showAds and hideAds only write
 * a log line.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONObject;

public class AdsIronSource implements InterfaceAds
{
    private IronSourceWrapper ironSourceWrapper = null;
    protected static final String TAG = "AdsIronSource";

    public AdsIronSource(Context context){
        ironSourceWrapper = IronSourceWrapper.getSharedWrapper();
        ironSourceWrapper.setPluginContext(context);
        ironSourceWrapper.setAdsRef(this);

    }

    public void configDeveloperInfo(Hashtable<String, String> devInfo){
        ironSourceWrapper.configDeveloperInfo(devInfo);
    }

    /**
     * Requests take the placement as a JSON object, while showVideo and requestRewards take a
     * placement name string.
     */
    public void requestVideo(JSONObject placement){
        ironSourceWrapper.requestVideo(placement);
    }

    public void showVideo(String placement){
        ironSourceWrapper.showVideo(placement);
    }

    public void requestRewards(String placement){
        ironSourceWrapper.requestRewards(placement); 
    }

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
        return ironSourceWrapper.areOffersAvailable(placement);   
    }

    public void showOfferWall(JSONObject placement){
        
    }

    /**
     * Reports the wrapper's rewarded-video availability; no placement is passed.
     */
    public boolean videoAvailable(){
        return ironSourceWrapper.isRewardedVideoAvailable();
    }

    @Override
    public void setDebugMode(boolean debug) {
        ironSourceWrapper.setDebugMode(debug);
    }

    @Override
    public String getSDKVersion() {
        return ironSourceWrapper.getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return ironSourceWrapper.getPluginVersion();
    }
}
