package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Ads plugin interface: caching, showing and hiding ads.
 */
public interface InterfaceAds {
    /**
     * Type id for ads plugins.
     */
    public static final int PluginType = 1;

    public void cacheAds(Hashtable<String, String> cpInfo);

    public void showAds(Hashtable<String, String> adsInfo);

    public void hideAds(Hashtable<String, String> adsInfo);

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();
}
