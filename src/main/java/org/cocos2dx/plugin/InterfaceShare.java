package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Share plugin interface: sharing, friends, invites, requests and messages.
 */
public interface InterfaceShare {
    /**
     * Type id for share plugins.
     */
    public static final int PluginType = 4;

    public void configDeveloperInfo(Hashtable<String, String> cpInfo);

    public void share(Hashtable<String, String> cpInfo);

    public void getFriends();

    public void sendInvite(Hashtable<String, String> cpInfo);

    public void sendRequest(Hashtable<String, String> cpInfo);

    public void sendMessage(Hashtable<String, String> cpInfo);

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();
}
