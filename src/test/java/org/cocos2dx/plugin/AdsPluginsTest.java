/*
 * Exercises the IronSource and Fyber ad plugins through the SDK classes' static fields, which
 * record what the plugins passed in. configDeveloperInfo starts each SDK at most once, guarded by
 * the wrapper class's static isInited flag. notStarted clears that flag by reflection so a test
 * can watch a fresh start; later calls with other keys are ignored. SDK callbacks are invoked by
 * hand here, turned into JSON strings posted to the game, and read back with Game.posted once the
 * main looper is idled. Shown videos and offer walls are checked as started activities with their
 * request codes.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;

import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RewardedVideoRequester;
import com.galritra.Game;
import com.galritra.PlatformActivity;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Hashtable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Game.NativePlatformActivity.class})
public class AdsPluginsTest {

    // Takes alternating key and value arguments, so table("appKey", "is-key") gives
    // {appKey=is-key}. An empty call gives an empty table, and an odd count throws on the last key
    // when it reads past the end.
    private static Hashtable<String, String> table(String... keysAndValues) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    /** A fresh process: the wrapper has not started its SDK yet. */
    private static void notStarted(Class<?> wrapper) throws Exception {
        // Sets the static isInited field to false through reflection, hence the null target. This
        // bypasses the wrapper's once-only start guard.
        Field inited = wrapper.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.set(null, false);
    }

    @Test
    public void ironSourceStartsForRewardedVideoWithTheKeyAndUser() throws Exception {
        PlatformActivity activity = Game.launch();
        // Reset after launch, so that the configDeveloperInfo call below is the one that performs
        // the start.
        notStarted(IronSourceWrapper.class);
        AdsIronSource ads = new AdsIronSource(activity);
        ads.configDeveloperInfo(table("appKey", "is-key", "userId", "player-1"));
        assertEquals("is-key", IronSource.appKey);
        assertEquals("player-1", IronSource.userId);
        // Only the rewarded-video ad unit is started, with the shared IronSourceWrapper registered
        // as its listener.
        assertEquals(Collections.singletonList(IronSource.AD_UNIT.REWARDED_VIDEO), IronSource.adUnits);
        assertSame(IronSourceWrapper.getSharedWrapper(), IronSource.rewardedVideoListener);
        // The SDK is already started, so a second config with a new key leaves the recorded key
        // unchanged.
        ads.configDeveloperInfo(table("appKey", "other"));
        assertEquals("is-key", IronSource.appKey);

        // IronSource.resumed follows the activity lifecycle. It is false after pause and true
        // again once the activity is resumed, visible and focused.
        Game.controller.pause();
        assertFalse(IronSource.resumed);
        Game.controller.resume().visible().windowFocusChanged(true);
        assertTrue(IronSource.resumed);
    }

    @Test
    public void withoutAUserIdIronSourceUsesTheAdvertisingId() throws Exception {
        final AdsIronSource ads = new AdsIronSource(Game.launch());
        notStarted(IronSourceWrapper.class);
        // The config runs on a separate thread that is joined before the check. Without a userId,
        // the plugin fills in an advertising id, checked here only as 36 hex digits and dashes.
        Thread game = new Thread(() -> ads.configDeveloperInfo(table("appKey", "is-key")));
        game.start();
        game.join();
        assertTrue(IronSource.userId.matches("[0-9a-f-]{36}"));
    }

    @Test
    public void ironSourceVideoEventsReachTheGameWithTheirPlacement() {
        PlatformActivity activity = Game.launch();
        AdsIronSource ads = new AdsIronSource(activity);
        ads.configDeveloperInfo(table("appKey", "is-key", "userId", "player-1"));
        // Placement 5, registered under the name Home, supplies the id that the status messages
        // report.
        Placement home = new Placement(5);
        IronSource.placements.put("Home", home);

        // areOffersAvailable follows the listener's availability callback. videoAvailable reads
        // the SDK flag that is set directly a few lines below.
        IronSource.rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        assertTrue(ads.areOffersAvailable("Home"));
        IronSource.rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
        assertFalse(ads.areOffersAvailable("Home"));
        IronSource.rewardedVideoAvailable = true;
        assertTrue(ads.videoAvailable());

        // Showing a video starts an activity that carries the placement name as an extra.
        ads.showVideo("Home");
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(IronSource.ACTION_SHOW_REWARDED_VIDEO, shown.getAction());
        assertEquals("Home", shown.getStringExtra("placement"));
        // Statuses posted under fyberStatusChange are 0 for opened, 3 for show failed, 2 for
        // rewarded and 1 for closed. Opened and failed report the shown placement's id 5, rewarded
        // reports the id of the placement it is given, and closed reports unknown.
        IronSource.rewardedVideoListener.onRewardedVideoAdOpened();
        assertEquals("{\"status\": 0, \"placementId\": \"5\"}", Game.posted("fyberStatusChange"));
        IronSource.rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError());
        assertEquals("{\"status\": 3, \"placementId\": \"5\"}", Game.posted("fyberStatusChange"));
        IronSource.rewardedVideoListener.onRewardedVideoAdRewarded(home);
        assertEquals("{\"status\": 2, \"placementid\": \"5\"}", Game.posted("fyberStatusChange"));
        IronSource.rewardedVideoListener.onRewardedVideoAdClosed();
        assertEquals("{\"status\": 1, \"placementid\": \"unknown\"}", Game.posted("fyberStatusChange"));

        // On the IronSource plugin, requestRewards posts fyberVCResponse with status 0 at once,
        // with no looper idle in between.
        ads.requestRewards("Home");
        assertEquals("{\"status\": 0}", Game.posted("fyberVCResponse"));
    }

    @Test
    public void fyberStartsOnceWithItsKeysAndNeedsAUser() throws Exception {
        AdsFyber ads = new AdsFyber(Game.launch());
        notStarted(FyberWrapper.class);
        // With the shared userId cleared, a config that carries no userId must not start the SDK,
        // so the start counter stays where it was.
        FyberWrapper.getSharedWrapper().userId = null;
        int starts = com.fyber.Fyber.starts;
        ads.configDeveloperInfo(table("appId", "fy-app", "secToken", "tok"));
        assertEquals(starts, com.fyber.Fyber.starts);

        notStarted(FyberWrapper.class);
        // With a user given, the SDK starts once with the app id, user and security token, and
        // toastOn set to TRUE switches on the wrapper's flag.
        ads.configDeveloperInfo(table("appId", "fy-app", "secToken", "tok", "userId", "player-1", "toastOn", "TRUE"));
        assertEquals(starts + 1, com.fyber.Fyber.starts);
        assertEquals("fy-app", com.fyber.Fyber.startedAppId);
        assertEquals("player-1", com.fyber.Fyber.startedUserId);
        assertEquals("tok", com.fyber.Fyber.startedSecurityToken);
        assertTrue(FyberWrapper.getSharedWrapper().toastOn);
        // Once started, a new app id and user are ignored, and the counter stays one above its
        // value at the start of the test.
        ads.configDeveloperInfo(table("appId", "other", "userId", "player-2"));
        assertEquals(starts + 1, com.fyber.Fyber.starts);
    }

    // Returns an OK result for the started intent with the engagement status as an extra, then
    // idles so that the plugin's posted message arrives.
    private static void videoResult(PlatformActivity activity, ShadowActivity.IntentForResult started, String status) {
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", status));
        Game.idle();
    }

    @Test
    public void fyberVideosAreOfferedShownAndTheirEndReported() throws Exception {
        PlatformActivity activity = Game.launch();
        AdsFyber ads = new AdsFyber(activity);
        // Each end's index plus one is the status expected below: CLOSE_FINISHED gives 1,
        // CLOSE_ABORTED gives 2 and ERROR gives 3.
        String[] ends = {"CLOSE_FINISHED", "CLOSE_ABORTED", "ERROR"};
        for (int end = 0; end < ends.length; end++) {
            // Param1 is the placement and Param2 the currency id. The request only reaches the
            // requester after Game.idle, so its last fields are read after idling.
            ads.requestVideo(new JSONObject().put("Param1", "p1").put("Param2", "coins"));
            Game.idle();
            assertEquals("p1", RewardedVideoRequester.last.placementId);
            assertEquals("coins", RewardedVideoRequester.last.currencyRequester.currencyId);
            // An available ad intent marks the placement available and posts areOffersAvailable
            // true with isFromShowingVideo false.
            RewardedVideoRequester.last.callback.onAdAvailable(new Intent("com.fyber.VIDEO"));
            Game.idle();
            assertTrue(ads.areOffersAvailable("p1"));
            assertEquals("{\"areOffersAvailable\":\"true\", \"placementId\":\"p1\", \"isFromShowingVideo\":\"false\"}",
                    Game.posted("FyberBrandEngageClientAreOffersAvailable"));

            Game.calls.clear();
            // Two shows in a row start the video activity only once and lead to a single game
            // call. Once shown, the placement no longer counts as available.
            ads.showVideo("p1");
            ads.showVideo("p1");
            Game.idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // The video is started for a result with request code 8796, distinct from the offer
            // wall's 8795 checked in a later test.
            assertEquals(8796, started.requestCode);
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            assertEquals(1, Game.calls.size());
            assertEquals("com.fyber.VIDEO", started.intent.getAction());
            assertFalse(ads.areOffersAvailable("p1"));
            videoResult(activity, started, ends[end]);
            assertEquals("{\"status\":" + (end + 1) + ", \"placementId\":\"p1\"}", Game.posted("FyberBrandEngageClientDidChangeStatus"));
        }

        // Showing after the loop, with no video loaded, posts status 3 for the placement.
        ads.showVideo("p1");
        Game.idle();
        assertEquals("{\"status\":3, \"placementId\":\"p1\"}", Game.posted("FyberBrandEngageClientDidChangeStatus"));
        ads.requestVideo(new JSONObject().put("Param1", "p2").put("Param2", "coins"));
        Game.idle();
        // onAdNotAvailable posts areOffersAvailable false for p2, the placement that was
        // requested.
        RewardedVideoRequester.last.callback.onAdNotAvailable(com.fyber.ads.AdFormat.REWARDED_VIDEO);
        Game.idle();
        assertEquals("{\"areOffersAvailable\":\"false\", \"placementId\":\"p2\", \"isFromShowingVideo\":\"false\"}",
                Game.posted("FyberBrandEngageClientAreOffersAvailable"));
    }

    @Test
    public void aFyberVideoTheUserBacksOutOfLetsTheNextOneBeRequested() throws Exception {
        PlatformActivity activity = Game.launch();
        AdsFyber ads = new AdsFyber(activity);
        ads.requestVideo(new JSONObject().put("Param1", "p1").put("Param2", "coins"));
        Game.idle();
        RewardedVideoRequester.last.callback.onAdAvailable(new Intent("com.fyber.VIDEO"));
        Game.idle();
        ads.showVideo("p1");
        Game.idle();
        // A cancelled result with no data still ends the shown video, and the following
        // requestVideo reaches the requester with placement p2.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Game.idle();
        ads.requestVideo(new JSONObject().put("Param1", "p2").put("Param2", "coins"));
        Game.idle();
        assertEquals("p2", RewardedVideoRequester.last.placementId);
    }

    @Test
    public void fyberRewardsReportTheCoinsOrTheError() throws Exception {
        AdsFyber ads = new AdsFyber(Game.launch());
        // requestRewards asks for the named currency. A success posts the delta with six decimals,
        // so 25 becomes 25.000000, along with the currency id, currency name and transaction id.
        ads.requestRewards("coins");
        assertEquals("coins", com.fyber.requesters.VirtualCurrencyRequester.last.currencyId);
        com.fyber.requesters.VirtualCurrencyRequester.last.callback.onSuccess(new com.fyber.currency.VirtualCurrencyResponse(25, "tx-9", "coins", "Coins"));
        Game.idle();
        assertEquals("{\"deltaOfCoins\":25.000000, \"currencyId\":\"coins\", \"currencyName\":\"Coins\", \"latestTransactionId\":\"tx-9\"}",
                Game.posted("FyberVCDidReceiveDeltaOfCoinsResponse"));
        // An error response posts its message under FyberVCDidReceiveFailedWithError.
        com.fyber.requesters.VirtualCurrencyRequester.last.callback.onError(new com.fyber.currency.VirtualCurrencyErrorResponse("server down"));
        Game.idle();
        assertEquals("{ \"errorMessage\":\"server down\" }", Game.posted("FyberVCDidReceiveFailedWithError"));

        // The check the SDK runs after a video goes through the requester the video request carried.
        ads.requestVideo(new JSONObject().put("Param1", "p1").put("Param2", "gold"));
        Game.idle();
        // A request error on the currency requester attached to the video request posts the same
        // failure message. A request error on the video requester itself leaves p1 unavailable.
        RewardedVideoRequester.last.currencyRequester.callback.onRequestError(new com.fyber.requesters.RequestError("timeout"));
        Game.idle();
        assertEquals("{ \"errorMessage\":\"timeout\" }", Game.posted("FyberVCDidReceiveFailedWithError"));
        RewardedVideoRequester.last.callback.onRequestError(new com.fyber.requesters.RequestError("timeout"));
        Game.idle();
        assertFalse(ads.areOffersAvailable("p1"));
    }

    @Test
    public void theFyberOfferWallOpensWhenAvailable() throws Exception {
        PlatformActivity activity = Game.launch();
        AdsFyber ads = new AdsFyber(activity);
        // Param2 false is passed on as hideNonVirtualCurrencyOffers false. Nothing is posted until
        // the wall reports that it is available.
        ads.showOfferWall(new JSONObject().put("Param1", true).put("Param2", false));
        assertFalse(OfferWallRequester.last.hideNonVirtualCurrencyOffers);
        assertNull(Game.posted("FyberOfferwallClosed"));
        // Availability posts status 0 under FyberOfferwallClosed and starts the wall for a result
        // with request code 8795.
        OfferWallRequester.last.callback.onAdAvailable(new Intent("com.fyber.OFFER_WALL"));
        Game.idle();
        assertEquals("{\"status\":0}", Game.posted("FyberOfferwallClosed"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8795, started.requestCode);
        assertEquals("com.fyber.OFFER_WALL", started.intent.getAction());
    }
}
