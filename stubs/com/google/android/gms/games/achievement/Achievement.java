// Stand-in for the Games service's Achievement.
package com.google.android.gms.games.achievement;

/**
 * Has no STATE_HIDDEN, which Play Games also defines.
 */
public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final String name;
    int state;

    public Achievement(String achievementId, String name, int state) {
        this.achievementId = achievementId;
        this.name = name;
        this.state = state;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }
}
