/*
 * Robolectric tests check the Helpshift support plugin, the AppsFlyer and Crittercism plugins and
 * the push messaging service by reading the public static fields of the library classes they call.
 * Helpshift and Crittercism are configured first and installed when Game.pluginsLoaded runs. Their
 * wrappers' static isInited flags are reset by reflection where a test needs the install to happen
 * again. Push tokens and messages enter through PushMessagingService, set up as a Robolectric
 * service, and whatever reaches the game is read through Game.result and Game.posted.
 */
package org.cocos2dx.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.crittercism.app.Crittercism;
import com.galritra.Game;
import com.galritra.PlatformActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Core;
import com.helpshift.support.Support;

import org.cocos2dx.lua.PushMessagingService;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Game.NativePlatformActivity.class, Game.NativePluginWrapper.class})
public class SupportAndAnalyticsPluginsTest {

    // Pairs consecutive arguments as key then value; an odd count throws
    // ArrayIndexOutOfBoundsException.
    private static Hashtable<String, String> table(String... keysAndValues) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    // Configures Helpshift with an api key, domain and app id, then reports the plugins loaded
    // with an empty Bundle. The first test shows that Core holds these values afterwards.
    private static SupportHelpshift installedHelpshift(PlatformActivity activity) {
        SupportHelpshift support = new SupportHelpshift(activity);
        support.configDeveloperInfo(table("apiKey", "key-1", "domain", "game.helpshift.com", "appId", "game_app"));
        Game.pluginsLoaded(activity, new Bundle());
        return support;
    }

    @Test
    public void helpshiftIsInstalledWithTheDeveloperInfoAndGetsEachPushToken() throws Exception {
        PlatformActivity activity = Game.launch();
        // isInited is static, so it is reset here so that installedHelpshift installs again in
        // this test.
        Field inited = HelpshiftWrapper.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.set(null, false);
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        // A token that arrives before Helpshift is installed does not reach Core at once; it is
        // delivered on install, while later tokens go straight through.
        service.onNewToken("early-token");
        assertFalse(Core.deviceTokens.contains("early-token"));
        installedHelpshift(activity);
        assertSame(Support.getInstance(), Core.apiProvider);
        assertEquals("key-1", Core.apiKey);
        assertEquals("game.helpshift.com", Core.domain);
        assertEquals("game_app", Core.appId);
        assertTrue(Core.deviceTokens.contains("early-token"));
        service.onNewToken("late-token");
        assertTrue(Core.deviceTokens.contains("late-token"));
        // The wrapper is shared, so its kept token is cleared to keep it out of later tests.
        HelpshiftWrapper.getSharedWrapper().token = null;
    }

    @Test
    public void helpshiftUsersLogInOnTheMainThreadAndLeaveBreadcrumbs() {
        SupportHelpshift support = installedHelpshift(Game.launch());
        HashMap<String, String> user = new HashMap<String, String>();
        user.put("name", "Ann");
        // Without a userId the login sets no identifier. With one, Support takes the identifier at
        // once, while Core's id, name, email and the Firebase push token follow only after the
        // main thread idles.
        support.login(user);
        assertNull(Support.userIdentifier);

        user.put("userId", "u-7");
        user.put("email", "ann@example.com");
        support.login(user);
        assertEquals("u-7", Support.userIdentifier);
        assertNull(Core.userId);
        Game.idle();
        assertEquals("u-7", Core.userId);
        assertEquals("Ann", Core.userName);
        assertEquals("ann@example.com", Core.userEmail);
        assertTrue(Core.deviceTokens.contains(FirebaseInstanceId.getInstance().getToken()));

        support.leaveBreadCrumb("opened shop");
        assertTrue(Support.breadCrumbs.contains("opened shop"));
        // Unlike login, logout clears Core's user without idling.
        support.logout(new HashMap());
        assertNull(Core.userId);
    }

    @Test
    public void helpshiftScreensShowOnTheCurrentActivity() {
        PlatformActivity activity = Game.launch();
        SupportHelpshift support = new SupportHelpshift(activity);
        HashMap<String, String> options = new HashMap<String, String>();
        options.put("enableContactUs", "ALWAYS");
        support.showFAQs(options);
        support.showFAQSection("s-1", options);
        support.showSingleFAQ("q-2", options);
        support.showConversation(options);
        // Robolectric's getNextStartedActivity takes the most recently started intent, so the four
        // screens are listed newest first. FAQs and conversation carry no id, and each intent
        // carries the options map as its config.
        String[][] expected = {{"conversation", null}, {"singleFaq", "q-2"}, {"faqSection", "s-1"}, {"faqs", null}};
        for (String[] screen : expected) {
            Intent shown = shadowOf(activity).getNextStartedActivity();
            assertEquals(Support.ACTION_SHOW, shown.getAction());
            assertEquals(screen[0], shown.getStringExtra("screen"));
            assertEquals(screen[1], shown.getStringExtra("id"));
            assertEquals(options, shown.getSerializableExtra("config"));
        }
    }

    @Test
    public void theUnreadCountComesFromTheServiceOrReportsItsFailure() {
        SupportHelpshift support = new SupportHelpshift(Game.launch());
        // With 3 unread on the service, the result reports {"count":3}, the game's first recorded
        // call is an onResult from SupportHelpshift, and the plugin's own count then returns 3.
        // With null, the failure carries an empty JSON object.
        Support.remoteUnreadCount = 3;
        support.getNotificationCountFromRemote();
        Game.idle();
        assertEquals("0 | Helpshift succeeded to get Notification Count | {\"count\":3}",
                Game.result("getNotificationCountFromRemote"));
        assertTrue(Game.calls.get(0).startsWith("onResult | org.cocos2dx.plugin.SupportHelpshift | "));
        assertEquals(3, support.getNotificationCount());

        Support.remoteUnreadCount = null;
        support.getNotificationCountFromRemote();
        Game.idle();
        assertEquals("1 | Helpshift failed to get Notification Count | {}", Game.result("getNotificationCountFromRemote"));
    }

    @Test
    public void appsflyerEventsAreLoggedUnderTheirAppsflyerNames() {
        AnalyticsAppsflyer analytics = new AnalyticsAppsflyer(Game.launch());
        // The AppsFlyer instance's event list is cleared first. Five events are logged, but only
        // the four named ones reach AppsFlyer, with their keys renamed and values kept as strings;
        // for example, price "1.99" is sent as af_revenue "1.99".
        AppsFlyerLib.getInstance().events.clear();
        analytics.logEvent("appsflyerPurchase", table("price", "1.99", "quantity", "2", "currency", "EUR", "content", "gems"));
        analytics.logEvent("appsflyerLevelUp", table("score", "40"));
        analytics.logEvent("appsflyerTutComplete", table());
        analytics.logEvent("appsflyerAdWatched", table());
        analytics.logEvent("somethingElse", table("x", "1"));

        assertEquals(4, AppsFlyerLib.getInstance().events.size());
        Object[] purchase = AppsFlyerLib.getInstance().events.get(0);
        assertEquals("af_purchase", purchase[0]);
        Map<String, Object> values = (Map<String, Object>) purchase[1];
        assertEquals("1.99", values.get("af_revenue"));
        assertEquals("2", values.get("af_quantity"));
        assertEquals("gems", values.get("af_content_id"));
        assertEquals("EUR", values.get("af_currency"));
        assertEquals("af_level_achieved", AppsFlyerLib.getInstance().events.get(1)[0]);
        assertEquals("40", ((Map<String, Object>) AppsFlyerLib.getInstance().events.get(1)[1]).get("af_score"));
        assertEquals("af_tutorial_completion", AppsFlyerLib.getInstance().events.get(2)[0]);
        assertEquals("af_ad_view", AppsFlyerLib.getInstance().events.get(3)[0]);
    }

    @Test
    public void crittercismStartsWithItsKeyAndTakesBreadcrumbsAndUserDataOnlyOnceStarted() throws Exception {
        PlatformActivity activity = Game.launch();
        Field inited = CrittercismWrapper.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.set(null, false);
        // The breadcrumb left before Game.pluginsLoaded starts Crittercism is dropped rather than
        // queued, while one left after is recorded.
        CrashReportingCrittercism crashes = new CrashReportingCrittercism(activity);
        crashes.configDeveloperInfo(table("AppKey", "crit-key"));
        crashes.leaveBreadcrumb("before start");
        Game.pluginsLoaded(activity, new Bundle());
        assertEquals("crit-key", Crittercism.appId);
        crashes.leaveBreadcrumb("after start");
        assertFalse(Crittercism.breadcrumbs.contains("before start"));
        assertTrue(Crittercism.breadcrumbs.contains("after start"));

        // The ID key sets the Crittercism username, whereas level is sent as a one-entry JSON
        // object, {"level":"12"}.
        crashes.setUserMetadata("ID", "player-1");
        assertEquals("player-1", Crittercism.username);
        crashes.setUserMetadata("level", "12");
        assertEquals("{\"level\":\"12\"}", Crittercism.metadata.get(Crittercism.metadata.size() - 1).toString());
    }

    @Test
    public void aRequestedCrashThrowsOnItsOwnThreadAfterFiveSeconds() throws Exception {
        CrashReportingCrittercism crashes = new CrashReportingCrittercism(Game.launch());
        final AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The crash is thrown on another thread, so a default uncaught-exception handler captures
        // it; nothing may be caught right after crash returns.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crash.set(error));
        try {
            long start = System.nanoTime();
            crashes.crash();
            assertNull(crash.get());
            // Polls every 50 ms for at most 8 seconds. The crash must come no sooner than 5
            // seconds after the call, and if it never comes, the message check fails on null.
            while (crash.get() == null && System.nanoTime() - start < 8_000_000_000L) {
                Thread.sleep(50);
            }
            assertTrue(System.nanoTime() - start >= 5_000_000_000L);
            assertTrue(crash.get().getMessage().contains("crashed this on purpose"));
        } finally {
            // Restores the previous handler so that uncaught exceptions in other tests are handled
            // as before.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void aPushMessageReachesTheGameAndHelpshiftMessagesReachHelpshift() throws Exception {
        Game.launch();
        new SupportHelpshift(Game.context());
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        // A message with origin helpshift is posted to the game as JSON with all its fields and is
        // also handed to Core. A message without that origin is only posted, so Core's push count
        // stays the same.
        Bundle message = new Bundle();
        message.putString("from", "sender-1");
        message.putString("origin", "helpshift");
        message.putString("issue_id", "42");
        service.onMessageReceived(new RemoteMessage(message));
        Game.idle();
        JSONObject posted = new JSONObject(Game.posted("applicationdidReceivePushNotification"));
        assertEquals("sender-1", posted.getString("from"));
        assertEquals("42", posted.getString("issue_id"));
        assertEquals("42", Core.pushes.get(Core.pushes.size() - 1).get("issue_id"));

        int helpshiftPushes = Core.pushes.size();
        Bundle other = new Bundle();
        other.putString("from", "sender-2");
        other.putString("reward", "gems");
        service.onMessageReceived(new RemoteMessage(other));
        Game.idle();
        assertEquals("gems", new JSONObject(Game.posted("applicationdidReceivePushNotification")).getString("reward"));
        assertEquals(helpshiftPushes, Core.pushes.size());
    }
}
