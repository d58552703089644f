package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Listener to provide a method for leaving breadcrumbs.
 */
public interface InterfaceCrashReporting {
    /**
     * Type id that separates this interface from the other plugin kinds (rating 7, support 9).
     */
    public static final int PluginType = 8;

    /**
     * Set user metadata, can be used for filtering and searching of crashes
     * @param value the value of the metadata
     */
    public void setUserMetadata(String type, String value);

    /**
     * Leave breadcrumbs to help identify and solve fatal/non-fatals
     * @param breadcrumb the breadcrumb string
     */
    public void leaveBreadcrumb(String breadcrumb);

    /**
     * @param debug Open the debug log for plugin.
     */
    public void setDebugMode(boolean debug);

    /**
     * @return the version of plugin
     */
    public String getPluginVersion();

    /**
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
