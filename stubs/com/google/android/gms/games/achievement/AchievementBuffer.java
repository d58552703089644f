// Stand-in for the Games service's AchievementBuffer.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Offers only iteration, with no get or getCount as in Play Games.
 */
public class AchievementBuffer implements Iterable<Achievement> {
    private List<Achievement> achievements;

    AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<Achievement>(achievements);
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    public void close() {
        achievements = new ArrayList<Achievement>();
    }
}
