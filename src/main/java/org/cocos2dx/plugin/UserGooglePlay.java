/*
 * Exposes Google Play sign-in by forwarding calls to GooglePlayWrapper. The constructor gets the
 * wrapper through getInstance, gives it the context and passes this object with setUserRef. The
 * wrapper answers login, logout, profile requests, login state, session id, debug mode and version
 * strings, so this class keeps no sign-in state of its own.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

public class UserGooglePlay implements InterfaceUser {

    private boolean debug = false;
    private GooglePlayWrapper googlePlayWrapper = null;

    public UserGooglePlay(Context context) {

        googlePlayWrapper = GooglePlayWrapper.getInstance();
        googlePlayWrapper.setPluginContext(context);
        googlePlayWrapper.setUserRef(this);
    }

    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        googlePlayWrapper.configDeveloperInfo(devInfo);
    }

    @Override
    public void login(Hashtable<String, String> keyValue) {
        googlePlayWrapper.login(keyValue);
    }

    /**
     * The result comes from the wrapper at call time and is not cached here.
     */
    @Override
    public boolean isLogined(){
        return googlePlayWrapper.isLogined();
    }

    @Override
    public void logout() {
        googlePlayWrapper.logout();
    }

    @Override
    public String getSessionID() {
        return googlePlayWrapper.getSessionID();
    }

    @Override
    public void getProfile(){
        googlePlayWrapper.getProfile();
    }

    @Override
    public void setDebugMode(boolean debug) {
        googlePlayWrapper.setDebugMode(debug);
    }

    @Override
    public String getSDKVersion() {
        return googlePlayWrapper.getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return googlePlayWrapper.getPluginVersion();
    }
}
