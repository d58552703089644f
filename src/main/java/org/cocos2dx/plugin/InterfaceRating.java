package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Rating plugin interface, lets the user rate the app
 */
public interface InterfaceRating {
    /**
     * Type id for rating plugins, distinct from crash reporting (8) and support (9).
     */
    public static final int PluginType = 7;

    /**
     * Ask the user to rate the app
     */
    public void rateApp();

    /**
     * @param debug Open the debug log for plugin.
     */
    public void setDebugMode(boolean debug);

    /**
     *
     * @return the version of plugin
     */
    public String getPluginVersion();

    /**
     *
     * @return the version of SDK
     */
    public String getSDKVersion();

    /**
     * Use this method to configure your play, extremely important for purchase, user auth, etc.
     *
     * @param cpInfo Developer info for current plugin.
     */
    public void configDeveloperInfo(Hashtable<String, String> cpInfo);
}
