/*
 * Exposes Google Play social features by forwarding calls to GooglePlayWrapper. The constructor
 * gets the wrapper through getInstance, gives it the context and passes this object with
 * setSocialRef. Developer info, submitting, showing and resetting achievements, debug mode and
 * version queries are delegated. submitScore and showLeaderboard do nothing, so scores and
 * leaderboards are not reached through this class.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

public class SocialGooglePlay implements InterfaceSocial{

    private boolean debug = false;
    private GooglePlayWrapper googlePlayWrapper = null;

    public SocialGooglePlay(Context context) {

        googlePlayWrapper = GooglePlayWrapper.getInstance();
        googlePlayWrapper.setPluginContext(context);
        googlePlayWrapper.setSocialRef(this);
    }

    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        googlePlayWrapper.configDeveloperInfo(devInfo);
    }

    @Override
    public void submitScore(String leaderboardId, long score) {

    }

    @Override
    public void showLeaderboard(String leaderboardId) {

    }

    @Override
    public void submitAchievement(Hashtable<String, String> devInfo) { googlePlayWrapper.submitAchievement(devInfo);
    }

    @Override
    public void showAchievements() {
        googlePlayWrapper.showAchievements();
    }

    @Override
    public void resetAchievements() {
        googlePlayWrapper.resetAchievements();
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
