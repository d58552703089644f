// Stand-in for the Games service: its signed-in player and achievements, which a test plays.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.List;

public final class Games {
    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();

    /** The service's side: the player who signs in (null: sign-in fails) and the game's achievements. */
    public static Player currentPlayer;
    public static final List<Achievement> serviceAchievements = new ArrayList<Achievement>();
}
