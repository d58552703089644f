/*
 * Declares what a social plugin must accept for leaderboard scores and achievements, plus debug
 * and version queries; its type id 6 sets it apart from the other plugin interfaces.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Social plugin interface: leaderboards and achievements.
 */
public interface InterfaceSocial {
    /**
     * Type id for social plugins.
     */
    public static final int PluginType = 6;

    public void submitScore(String leaderboardId, long score);

    public void showLeaderboard(String leaderboardId);

    public void submitAchievement(Hashtable<String, String> achInfo);

    public void showAchievements();

    public void resetAchievements();

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();
}
