/*
 * Connects the cocos2dx user and social plugins to Google Play Games sign-in and achievements
 * through a shared GameHelper. configDeveloperInfo, or the onCreate lifecycle callback, posts
 * creation of the helper to the main thread. Most later calls dereference mHelper, so one of them
 * must have run and its posted task must have completed first. Sign-in outcomes arrive through the
 * GameHelperListener callbacks; a successful sign-in loads achievements into a cached list that
 * submitAchievement checks and updates before unlocking on the server. Results return to the game
 * through PluginWrapper.onResult using the static user and social references, and start, stop and
 * activity results are forwarded to the helper on the main thread.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.example.games.basegameutils.GameHelper;
import com.galritra.PlatformActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GooglePlayWrapper implements InterfaceLifeCycle, GameHelper.GameHelperListener {
    protected static final String TAG = "GooglePlayWrapper";

    /**
     * Lazily created by getInstance and shared by every caller afterwards.
     */
    private static GooglePlayWrapper mAdapter = null;
    private boolean debug = false;
    private static boolean isInited = false;
    private static boolean isLoggedIn = false;
    protected GameHelper mHelper;
    protected boolean mDebugLog = false;
    public final static int CLIENT_GAMES = 1;
    public final static int CLIENT_PLUS = 2;
    public final static int CLIENT_ALL = 11;
    /**
     * Passed to the GameHelper constructor as its client selection. It is read only when the
     * helper is built in onCreate, so setting it after the helper exists has no effect.
     */
    protected int mRequestedClients = CLIENT_GAMES;
    /**
     * Request code for the achievements screen started in showAchievements; its result comes back
     * through onActivityResult, which forwards it to the helper.
     */
    protected final static int REQUEST_ACHIEVEMENTS = 10001;

    private static UserGooglePlay userGooglePlayRef = null;
    private static SocialGooglePlay socialGooglePlayRef = null;
    private static ShareGooglePlay shareGooglePlayRef = null;

    /**
     * Null until the first achievements load; after that the same list object is cleared and
     * refilled. Reads in findAchievement iterate over a snapshot of it.
     */
    private volatile List<AchievementDetail> achievements = null;

    /**
     * Local copy of one achievement: its id and whether it counts as unlocked. submitAchievement
     * uses the flag to skip repeat unlocks; toString prints it as "{id, true}".
     */
    private class AchievementDetail {
        protected String achivementID;
        protected boolean unlocked;

        @Override
        public String toString() {
            return "{" + achivementID + ", " + Boolean.valueOf(unlocked).toString() + "}";
        }
    }

    protected GooglePlayWrapper() {
    }

    public static GooglePlayWrapper getInstance() {
        if (mAdapter == null) {
            mAdapter = new GooglePlayWrapper();
        }
        return mAdapter;
    }

    protected void setRequestedClients(int requestedClients) {
        mRequestedClients = requestedClients;
    }

    /**
     * Subscribes this wrapper to each lifecycle event it overrides except onBackPressed, so
     * onCreate, onStart, onStop and onActivityResult reach the helper. The context argument is not
     * stored.
     */
    public void setPluginContext(Context context) {
        PluginLifeCycleListeners.registerPlugin(this);
        PluginLifeCycleListeners.addOnDestroyListener(this);
        PluginLifeCycleListeners.addOnStartListener(this);
        PluginLifeCycleListeners.addOnStopListener(this);
        PluginLifeCycleListeners.addOnPauseListener(this);
        PluginLifeCycleListeners.addOnResumeListener(this);
        PluginLifeCycleListeners.addOnRestartListener(this);
        PluginLifeCycleListeners.addOnActivityResultListener(this);
        PluginLifeCycleListeners.addOnCreateListener(this);
        PluginLifeCycleListeners.addOnSaveInstanceStateListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The null check runs on the calling thread, but the helper is only built later by the
        // posted task. setup(this) makes this wrapper the listener that receives onSignInSucceeded
        // and onSignInFailed.
        if (mHelper == null) {
            PluginWrapper.runOnMainThread(new Runnable() {
                public void run() {
                    mHelper = new GameHelper(PluginLifeCycleListeners.getActivity(), mRequestedClients);
                    mHelper.enableDebugLog(mDebugLog);
                    mHelper.setup(GooglePlayWrapper.this);

                }
            });
        }
    }

    /* Set Reference the GooglePlay Code */
    public void setUserRef(UserGooglePlay userRef) {
        userGooglePlayRef = userRef;
    }

    public void setSocialRef(SocialGooglePlay socialRef) {
        socialGooglePlayRef = socialRef;
    }

    public void setShareRef(ShareGooglePlay shareRef) {
        shareGooglePlayRef = shareRef;
    }

    /**
     * Initialize Google Play
     */
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        // Runs once; later calls return before touching anything.
        if (isInited) {
            return;
        }

        if (devInfo != null && devInfo.containsKey("requestedClients")) {
            try {
                // Parsed before onCreate below, so the helper is built with this value. For
                // example, "3" sets mRequestedClients to 3, while "abc" logs an error and keeps
                // CLIENT_GAMES.
                setRequestedClients(Integer.parseInt(devInfo
                        .get("requestedClients")));
            } catch (NumberFormatException e) {
                Log.e(TAG,
                        "requestedClients should be an integer, ignoring");
            }
        }

        // Uses the saved state held by the lifecycle dispatcher; onCreate itself ignores the
        // bundle.
        onCreate(PluginLifeCycleListeners.getSavedInstanceState());

        isInited = true;
    }

    /**
     * Login / Logout / User Profile
     */
    public void login(Hashtable<String, String> cpInfo) {
        Log.i(TAG, "login");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The outcome is not returned here; it arrives later through onSignInSucceeded or
                // onSignInFailed.
                mHelper.beginUserInitiatedSignIn();
            }
        });
    }

    public void logout() {
        // The flag is cleared immediately, while the helper's sign-out is only queued on the main
        // thread.
        isLoggedIn = false;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mHelper.signOut();
            }
        });
    }

    public void getProfile() {
        String userDetails;
        // Runs on the calling thread. When connected, the payload is a JSON object built with
        // quoted strings; for example, id "p1" and name "Player" give {"id":"p1",
        // "name":"Player"}. When not connected, it reports failure with an empty payload.
        GoogleApiClient apiClient = getApiClient();

        if (apiClient.isConnected()) {
            String id = Games.Players.getCurrentPlayerId(apiClient);
            String displayName = Games.Players.getCurrentPlayer(apiClient).getDisplayName();
            userDetails = "{\"id\":" + JSONObject.quote(id) + ", \"name\":" + JSONObject.quote(displayName) + "}";

            PluginWrapper.onResult(userGooglePlayRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "profile", "getProfile success", userDetails);
        } else {
            PluginWrapper.onResult(userGooglePlayRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "profile", "getProfile failed", "");
        }
    }

    public boolean isLogined() {
        // Reads the helper's sign-in state directly, so it is correct only once the helper exists.
        return isSignedIn();
    }

    /**
     * Achievements / Leaderboards
     */

    public void loadAchievements() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The second argument forces a fresh load from the server rather than cached data.
                // The callback fills the shared list and then notifies the social plugin.
                Games.Achievements.load(mHelper.getApiClient(), true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() { /* On Achievements Load callback */
                            @Override
                            public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
                                AchievementBuffer buf = loadAchievementsResult.getAchievements();

                                // The list is created once and emptied on each load, so it holds
                                // the latest state only. It is safe to read from the game thread.
                                if (achievements == null) {
                                    achievements = new CopyOnWriteArrayList<AchievementDetail>();
                                }
                                achievements.clear();

                                // The id and state are copied out of each Achievement before
                                // buf.close below, because those objects are backed by the buffer.
                                for (Achievement ach : buf) {
                                    Log.i(TAG, "State:" + ach.getName());
                                    AchievementDetail detail = new AchievementDetail();
                                    detail.achivementID = ach.getAchievementId();
                                    // Any state other than STATE_UNLOCKED, such as revealed or
                                    // hidden, is stored as locked.
                                    if (ach.getState() == Achievement.STATE_UNLOCKED) {
                                        detail.unlocked = true;
                                    }
                                    else {
                                        detail.unlocked = false;
                                    }

                                    achievements.add(detail);
                                    System.out.println(detail);
                                }

                                buf.close();

                                // Posted once the loaded state is in place, so submits made
                                // after it find their achievements.
                                if (socialGooglePlayRef != null) {
                                    PluginWrapper.onResult(socialGooglePlayRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "achievements", "Achievements loaded", "");
                                }
                                else {
                                    Log.i(TAG, "socialGooglePlay not initialized, so no 'cheevo callback");
                                }
                            }
                        }
                );
            }
        });
    }


    /**
     * Linear search by exact id; returns null both before the first load and when the id is
     * absent.
     */
    private AchievementDetail findAchievement(String achievementId) {
        if (achievements != null) {
            for (AchievementDetail detail : achievements)
            {
                if (detail.achivementID.equals(achievementId)) {
                    return detail;
                }
            }
        }

        return null;
    }

    public void submitScore(String identifier, long score) {
        // Always reports failure on the "score" channel without contacting Google Play.
        PluginWrapper.onResult(socialGooglePlayRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "score", "Submit score not implemented", "");
    }

    public void showLeaderboard(String identifier) {
        // Always reports failure on the "leaderboard" channel without contacting Google Play.
        PluginWrapper.onResult(socialGooglePlayRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "leaderboard", "Show leaderboard not implemented", "");
    }

    public void submitAchievement(Hashtable<String, String> achInfo) {
        if (achInfo.containsKey("identifier")) {
            final String identifier = achInfo.get("identifier");
            final AchievementDetail detail = findAchievement(identifier);

            // An already-unlocked achievement produces no callback at all; one not loaded or
            // unknown reports status 1. The local flag is set before the server call and cleared
            // again when that call fails, so a later submit retries it.
            if (detail == null) {
                PluginWrapper.onResult(socialGooglePlayRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "achievements", "Achievement not loaded", "");
            } else if (!detail.unlocked) {
                detail.unlocked = true;
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        // The connection is checked when the posted task runs on the main thread,
                        // not when submitAchievement is called.
                        if (mHelper.getApiClient().isConnected()) {
                            ResultCallback<Achievements.UpdateAchievementResult> cb = new ResultCallback<Achievements.UpdateAchievementResult>() {
                                @Override
                                public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
                                    String message;
                                    int statusCode;
                                    // STATUS_ACHIEVEMENT_UNLOCKED and STATUS_OK both report
                                    // success. Any other status code reports failure and marks the
                                    // achievement locked again.
                                    if (updateAchievementResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED) {
                                        statusCode = PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED;
                                        message = "Achievement unlocked";
                                    } else if (updateAchievementResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                                        statusCode = PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED;
                                        message = "Achievement operation success";
                                    } else {
                                        statusCode = PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED;
                                        message = "Achievement operation failed";
                                        detail.unlocked = false;
                                    }

                                    PluginWrapper.onResult(socialGooglePlayRef, statusCode, "achievements", message, "");
                                }
                            };

                            // unlockImmediate waits for the server, so the callback carries the
                            // server's answer rather than a locally queued result.
                            Games.Achievements.unlockImmediate(mHelper.getApiClient(), identifier).setResultCallback(cb);
                        } else {
                            detail.unlocked = false;
                            PluginWrapper.onResult(socialGooglePlayRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "achievements", "Achievement operation failed", "");
                        }
                    }
                });
            }
        } else {
            PluginWrapper.onResult(socialGooglePlayRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "achievements", "Identifier not specified", "");
        }
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    public void showAchievements() {
        // When not signed in, this only logs; no result is sent to the game.
        if (isSignedIn()) {
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Activity mainActivity = PluginLifeCycleListeners.getActivity();
                    mainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()),
                            REQUEST_ACHIEVEMENTS);
                }
            });

        } else {
            /* Not logged in, let the game know */

            Log.i(TAG, "Not logged in, can't show achievements");
        }
    }

    public void resetAchievements() {
        // Always reports failure on the "achievements" channel without contacting Google Play.
        PluginWrapper.onResult(socialGooglePlayRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "achievements", "I'm pretty sure you can't reset cheevo's on google play", "");
    }

    @Override
    public boolean onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // A reconnect-required result notifies the game and clears the flag, then signs out on the
        // calling thread rather than the main thread; a SecurityException there is only logged.
        // The result is still forwarded to the helper below in every case.
        if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            PlatformActivity.postNotificationJava("social2NotifyLogout", "");
            isLoggedIn = false;

            // THe user is no longer logged in, so sign the user out
            try {
                mHelper.signOut();
            } catch (SecurityException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                mHelper.onActivityResult(requestCode, resultCode, data);

            }
        });

        // Always returns false, after queuing the forward to the helper.
        return false;
    }

    /**
     * Lifecycle
     */
    @Override
    public void onStart() {
        // Uses the activity current when the task runs, which may differ from the one current at
        // posting.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mHelper.onStart(PluginLifeCycleListeners.getActivity());
            }
        });
    }

    @Override
    public void onStop() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mHelper.onStop();
            }
        });
    }

    /* Unsupported Lifecycle actions */

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * GooglePlay Interface
     */
    protected GoogleApiClient getApiClient() {
        // These protected accessors call the helper on the calling thread, while the action
        // methods below post their work to the main thread.
        return mHelper.getApiClient();
    }

    protected boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    protected void beginUserInitiatedSignIn() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mHelper.beginUserInitiatedSignIn();
            }
        });
    }

    protected void signOut() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mHelper.signOut();
            }
        });
    }

    protected void showAlert(final String message) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mHelper.makeSimpleDialog(message).show();
            }
        });
    }

    protected void showAlert(final String title, final String message) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mHelper.makeSimpleDialog(title, message).show();
            }
        });
    }

    protected void enableDebugLog(final boolean enabled) {
        // The flag is kept so a helper built later in onCreate picks it up; an existing helper is
        // updated on the main thread.
        mDebugLog = enabled;
        if (mHelper != null) {
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mHelper.enableDebugLog(enabled);
                }
            });
        }
    }

    protected String getInvitationId() {
        return mHelper.getInvitationId();
    }

    protected void reconnectClient() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mHelper.reconnectClient();
            }
        });
    }

    protected boolean hasSignInError() {
        return mHelper.hasSignInError();
    }

    protected GameHelper.SignInFailureReason getSignInError() {
        return mHelper.getSignInError();
    }


    @Override
    public void onSignInFailed() {
        // Sign-in failure is reported on the user plugin's "login" channel with an empty payload.
        PluginWrapper.onResult(userGooglePlayRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "login", "Login failed", "");
    }

    /**
     * Achievements are reloaded on each sign-in, which replaces the cached list.
     */
    @Override
    public void onSignInSucceeded() {
        // loadAchievements only queues work, so the login success below reaches the game before
        // the achievements are loaded and before the "achievements" result.
        loadAchievements();
        PluginWrapper.onResult(userGooglePlayRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "login", "Login succeeded", "");
    }

    /**
     * Unsupported Actions
     */
    public String getPluginVersion() {
        // Constant strings returned to the plugin layer.
        return "1.0.0";
    }

    public String getSDKVersion() {
        return "4.3.23 (1069729-030)";
    }

    /* X Not Supported */
    public String getSessionID() {
        // Always returns null.
        return null;
    }

}
