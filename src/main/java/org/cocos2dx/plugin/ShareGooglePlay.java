/*
 * Implements the share plugin interface with no behavior: every method returns at once, and the
 * two version getters return null, so callers reading versions must handle null.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public class ShareGooglePlay implements InterfaceShare {
    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {

    }

    @Override
    public void share(Hashtable<String, String> cpInfo) {

    }

    @Override
    public void getFriends() {

    }

    @Override
    public void sendInvite(Hashtable<String, String> cpInfo) {

    }

    @Override
    public void sendRequest(Hashtable<String, String> cpInfo) {

    }

    @Override
    public void sendMessage(Hashtable<String, String> cpInfo) {

    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public String getSDKVersion() {
        // Returns null rather than a version string; getPluginVersion does the same.
        return null;
    }

    @Override
    public String getPluginVersion() {
        return null;
    }
}
