// Stand-in for the Games service's Achievements API, answered from the service's achievements.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

public class Achievements {
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    public interface UpdateAchievementResult extends Result {
    }

    private static Status status(GoogleApiClient client, int code) {
        return new Status(client.isConnected() ? code : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
    }

    /**
     * forceReload is ignored, and each load copies the service list as it stands, while in Play
     * Games false may answer from cache.
     */
    public PendingResult<LoadAchievementsResult> load(final GoogleApiClient client, boolean forceReload) {
        final AchievementBuffer buffer = new AchievementBuffer(Games.serviceAchievements);
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            public AchievementBuffer getAchievements() {
                return buffer;
            }

            public Status getStatus() {
                return status(client, GamesStatusCodes.STATUS_OK);
            }
        });
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(final GoogleApiClient client, final String id) {
        int code = GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN;
        for (Achievement achievement : Games.serviceAchievements) {
            if (achievement.getAchievementId().equals(id)) {
                code = achievement.state == Achievement.STATE_UNLOCKED ? GamesStatusCodes.STATUS_OK
                        : GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED;
                if (client.isConnected()) {
                    achievement.state = Achievement.STATE_UNLOCKED;
                }
            }
        }
        final Status status = status(client, code);
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
            public Status getStatus() {
                return status;
            }
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_VIEW_ACHIEVEMENTS);
    }
}
