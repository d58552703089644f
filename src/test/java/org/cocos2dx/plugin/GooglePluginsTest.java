/*
 * Robolectric tests drive the Google Play plugins as the game would: sign-in and profile through
 * UserGooglePlay, achievements through SocialGooglePlay, the store review through RatingReview and
 * analytics through AnalyticsFirebase. Before each test, the activity is launched, the static
 * Games fields are seeded with player p-1 and one revealed achievement, and GooglePlayWrapper's
 * static state is reset so that configuration starts from scratch. Sign-in is simulated by taking
 * the intent the plugin started for a result and answering it through the activity's shadow.
 * Outcomes are checked as the "code | message | payload" strings Game.result returns, with 0 for
 * success and 1 for failure in every assertion here.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.galritra.Game;
import com.galritra.PlatformActivity;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.play.core.review.ReviewManager;
import com.google.example.games.basegameutils.GameHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Hashtable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Game.NativePlatformActivity.class, Game.NativePluginWrapper.class})
public class GooglePluginsTest {
    private PlatformActivity activity;
    private UserGooglePlay user;
    private SocialGooglePlay social;

    // Pairs consecutive arguments as key then value, so table("a", "1", "b", "2") gives {a=1,
    // b=2}. An odd count throws ArrayIndexOutOfBoundsException on the last key, and a null
    // argument throws NullPointerException in Hashtable.put.
    private static Hashtable<String, String> table(String... keysAndValues) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    /** A fresh process: the Google plugins are not configured yet. */
    private static void freshWrapper() throws Exception {
        // isInited is private and static, so it is opened by reflection and set with a null
        // target. mHelper is cleared too, so the next configDeveloperInfo builds a new helper, as
        // the first test checks.
        Field inited = GooglePlayWrapper.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.set(null, false);
        GooglePlayWrapper.getInstance().mHelper = null;
    }

    /** The game loads the Google plugins and configures them. */
    @Before
    public void loadPlugins() throws Exception {
        activity = Game.launch();
        Games.currentPlayer = new Player("p-1", "Ann");
        // serviceAchievements is static and outlives a test, so it is cleared first; the tests
        // then rely on ach-1 being entry 0.
        Games.serviceAchievements.clear();
        Games.serviceAchievements.add(new Achievement("ach-1", "First win", Achievement.STATE_REVEALED));
        user = new UserGooglePlay(activity);
        social = new SocialGooglePlay(activity);
        // The reset comes after the plugins are constructed and before configDeveloperInfo, so
        // this configuration takes the first-time path. The idle lets the helper, which appears
        // only once the main thread runs, exist before the test body starts.
        freshWrapper();
        user.configDeveloperInfo(table("requestedClients", "3"));
        Game.idle();
    }

    // Asks for sign-in with no options and returns the most recent activity started for a result.
    // If none was started, this is null and callers fail on .intent.
    private ShadowActivity.IntentForResult signInScreen() {
        user.login(table());
        Game.idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void signIn() {
        ShadowActivity.IntentForResult screen = signInScreen();
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
        Game.idle();
    }

    @Test
    public void theGameHelperIsBuiltForTheRequestedClientsOnTheMainThread() throws Exception {
        freshWrapper();
        user.configDeveloperInfo(table("requestedClients", "3"));
        // The helper is still null before the idle and is built for 3 clients after it. A second
        // configuration asking for 1 leaves it at 3, because the wrapper already counts as
        // initialised.
        assertNull(GooglePlayWrapper.getInstance().mHelper);
        Game.idle();
        assertEquals(3, GooglePlayWrapper.getInstance().mHelper.requestedClients);
        user.configDeveloperInfo(table("requestedClients", "1"));
        Game.idle();
        assertEquals(3, GooglePlayWrapper.getInstance().mHelper.requestedClients);
    }

    @Test
    public void signInGoesThroughTheSignInScreenAndFollowsTheActivity() {
        ShadowActivity.IntentForResult screen = signInScreen();
        assertEquals(GameHelper.ACTION_SIGN_IN, screen.intent.getAction());
        // Until the screen answers, the user is not logged in. After RESULT_OK, both the login and
        // the achievements load report success.
        assertFalse(user.isLogined());
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
        Game.idle();
        assertTrue(user.isLogined());
        assertEquals("0 | Login succeeded | ", Game.result("login"));
        assertEquals("0 | Achievements loaded | ", Game.result("achievements"));

        // GameHelper connects and disconnects with the activity.
        Game.controller.pause().stop();
        Game.idle();
        assertFalse(user.isLogined());
        Game.controller.start();
        Game.idle();
        assertTrue(user.isLogined());

        user.logout();
        Game.idle();
        assertFalse(user.isLogined());
    }

    @Test
    public void aCancelledOrRefusedSignInFails() {
        shadowOf(activity).receiveResult(signInScreen().intent, Activity.RESULT_CANCELED, null);
        Game.idle();
        assertEquals("1 | Login failed | ", Game.result("login"));

        // The calls are cleared so the next check reads only what the second attempt reports. With
        // no current player, even RESULT_OK must end in failure.
        Game.calls.clear();
        Games.currentPlayer = null;
        shadowOf(activity).receiveResult(signInScreen().intent, Activity.RESULT_OK, null);
        Game.idle();
        assertEquals("1 | Login failed | ", Game.result("login"));
        assertFalse(user.isLogined());
    }

    @Test
    public void theProfileIsTheSignedInPlayers() {
        // Before sign-in the profile request fails; afterwards, the payload is the seeded player's
        // id and name as JSON.
        user.getProfile();
        Game.idle();
        assertEquals("1 | getProfile failed | ", Game.result("profile"));
        signIn();
        user.getProfile();
        Game.idle();
        assertEquals("0 | getProfile success | {\"id\":\"p-1\", \"name\":\"Ann\"}", Game.result("profile"));
    }

    @Test
    public void achievementsUnlockShowAndAchievementsScreenLogoutSignsOut() {
        signIn();
        social.submitAchievement(table("identifier", "ach-1"));
        Game.idle();
        assertEquals("0 | Achievement unlocked | ", Game.result("achievements"));
        assertEquals(Achievement.STATE_UNLOCKED, Games.serviceAchievements.get(0).getState());
        // An empty table has no identifier and is refused. The reset check looks only at the
        // failure code.
        social.submitAchievement(table());
        Game.idle();
        assertEquals("1 | Identifier not specified | ", Game.result("achievements"));
        social.resetAchievements();
        Game.idle();
        assertTrue(Game.result("achievements").startsWith("1 | "));

        social.showAchievements();
        Game.idle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GooglePlayWrapper.REQUEST_ACHIEVEMENTS, screen.requestCode);
        assertEquals(Achievements.ACTION_VIEW_ACHIEVEMENTS, screen.intent.getAction());
        // The achievements screen answers this when the player signed out there.
        shadowOf(activity).receiveResult(screen.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        Game.idle();
        // The sign-out on that screen reaches the game as a social2NotifyLogout post with an empty
        // payload, and the user plugin also reports being signed out.
        assertEquals("", Game.posted("social2NotifyLogout"));
        assertFalse(user.isLogined());
    }

    @Test
    public void achievementsAreReportedLoadedOnceTheirStateHasArrived() {
        // Unlike signIn, this does not idle fully. The main looper runs one task at a time and
        // stops as soon as an achievements result is recorded, so the submit comes at the earliest
        // moment the game could send it; the cap of 50 tasks ends the loop if no result ever
        // arrives.
        shadowOf(activity).receiveResult(signInScreen().intent, Activity.RESULT_OK, null);
        // The game submits as soon as it hears that the achievements are loaded.
        for (int task = 0; task < 50 && Game.result("achievements") == null; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        social.submitAchievement(table("identifier", "ach-1"));
        Game.idle();
        assertEquals("0 | Achievement unlocked | ", Game.result("achievements"));
    }

    @Test
    public void anUnlockTheServiceRefusesIsTriedAgain() {
        signIn();
        // Removing ach-1 from the service makes the unlock fail with code 1. Once it is put back,
        // the same submit succeeds, so a failed unlock leaves nothing that blocks another attempt.
        Achievement first = Games.serviceAchievements.remove(0);
        social.submitAchievement(table("identifier", "ach-1"));
        Game.idle();
        assertEquals("1 | Achievement operation failed | ", Game.result("achievements"));
        Games.serviceAchievements.add(first);
        social.submitAchievement(table("identifier", "ach-1"));
        Game.idle();
        assertEquals("0 | Achievement unlocked | ", Game.result("achievements"));
    }

    @Test
    public void rateAppLaunchesTheStoresReviewFlowOnlyWhenTheStoreAnswers() {
        RatingReview rating = new RatingReview(activity);
        // With no store package installed, rateApp starts no activity. Once a package named
        // ReviewManager.STORE_PACKAGE exists, the review intent is started with that action and
        // aimed at that package.
        rating.rateApp();
        Game.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo store = new PackageInfo();
        store.packageName = ReviewManager.STORE_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(store);
        rating.rateApp();
        Game.idle();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewManager.ACTION_REVIEW, review.getAction());
        assertEquals(ReviewManager.STORE_PACKAGE, review.getPackage());
    }

    @Test
    public void analyticsReachFirebaseWithTheirValues() {
        AnalyticsFirebase analytics = new AnalyticsFirebase(activity);
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
        analytics.logEvent("level_up", table("v", "2", "l", "3", "name", "forest"));
        // The last recorded Firebase event is a pair of name and Bundle. The string values "2" and
        // "3" are expected there as ints, while "forest" stays a string.
        Object[] event = firebase.events.get(firebase.events.size() - 1);
        assertEquals("level_up", event[0]);
        Bundle params = (Bundle) event[1];
        assertEquals(2, params.getInt("v"));
        assertEquals(3, params.getInt("l"));
        assertEquals("forest", params.getString("name"));

        // trackLoadEvent takes the guid from its JSON as the user id, and setUserIdentifier
        // replaces it. trackAdvertiserID turns the object's key into attribution_network and its
        // value into attribution_url.
        analytics.trackLoadEvent("{\"guid\":\"g-1\",\"other\":1}");
        assertEquals("g-1", firebase.userId);
        analytics.setUserIdentifier("u-2");
        assertEquals("u-2", firebase.userId);
        analytics.trackAdvertiserID("{\"adnet\":\"https://track.example/1\"}");
        assertEquals("adnet", firebase.userProperties.get("attribution_network"));
        assertEquals("https://track.example/1", firebase.userProperties.get("attribution_url"));
    }
}
