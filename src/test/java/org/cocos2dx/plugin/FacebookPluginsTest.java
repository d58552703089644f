/*
 * Tests the Facebook user, share and analytics plugins on a launched activity that has the
 * Facebook app package installed. Before each test, a local HttpServer on a free loopback port
 * answers Graph paths and records each path and query, and FacebookSdk.graphUrl is pointed at it.
 * The plugins are also created and configured then, and announced to the game as loaded.
 * Dialog-based calls start a screen activity that the test answers with receiveResult. Each
 * outcome comes back as a code, message and data line, read with Game.result after the looper is
 * idled.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.galritra.Game;
import com.galritra.PlatformActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Game.NativePlatformActivity.class, Game.NativePluginWrapper.class})
public class FacebookPluginsTest {
    private HttpServer graph;
    // Filled from the server's request handler rather than the test thread. The tests call
    // awaitResult to wait for a Graph answer before reading it.
    private final List<String> graphRequests = new ArrayList<String>();
    private PlatformActivity activity;
    private UserFacebook user;
    private ShareFacebook share;

    private static Hashtable<String, String> table(String... keysAndValues) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    /** The Graph service, played on this machine. */
    @Before
    public void startGraphService() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress to build
        // graphUrl.
        graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        graph.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            graphRequests.add(path + "?" + exchange.getRequestURI().getQuery());
            // /me/friends returns one friend, /me returns one user, and any other path returns an
            // error body, which is sent with status 404.
            String body = path.equals("/me/friends") ? "{\"data\":[{\"id\":\"1\",\"name\":\"Bo\"}]}"
                    : path.equals("/me") ? "{\"id\":\"9\",\"name\":\"Ann\"}"
                    : "{\"error\":{\"code\":803,\"message\":\"Unknown path\"}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count. Closing the body stream in
            // try-with-resources ends the exchange.
            exchange.sendResponseHeaders(body.contains("error") ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        graph.start();
        FacebookSdk.graphUrl = "http://127.0.0.1:" + graph.getAddress().getPort();
    }

    @After
    public void stopGraphService() {
        graph.stop(0);
    }

    /** The game loads the Facebook plugins on a device with the Facebook app. */
    private void loadPlugins(Intent launch) {
        // A null intent uses the default launch. Otherwise the given intent is used, which lets a
        // test supply an inbound app link.
        activity = launch == null ? Game.launch() : Game.launch(launch);
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = ShareDialog.FACEBOOK_APP;
        // Registers a package under ShareDialog's app name, so the plugins see the Facebook app as
        // installed.
        shadowOf(activity.getPackageManager()).installPackage(facebookApp);
        // Clearing the current token makes every load start logged out.
        AccessToken.setCurrentAccessToken(null);
        user = new UserFacebook(activity);
        share = new ShareFacebook(activity);
        // Configured before pluginsLoaded, then idled so that any deferred app-link result is
        // posted before the assertions run.
        user.configDeveloperInfo(table());
        Game.pluginsLoaded(activity, new Bundle());
        Game.idle();
    }

    @Before
    public void loadPlugins() {
        // No deferred app link by default. The first test sets one itself and then reloads.
        AppLinkData.serviceDeferredTargetUri = null;
        loadPlugins(null);
    }

    // Idles first so the plugin's queued work can start its screen, then returns the next activity
    // started for a result, or null if there is none.
    private ShadowActivity.IntentForResult nextScreen() {
        Game.idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void answer(ShadowActivity.IntentForResult screen, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        Game.idle();
    }

    // Grants the listed permissions and always declines user_friends, which is why checkPermission
    // on user_friends fails after logIn.
    private static Intent loginAnswer(String token, String... granted) {
        return new Intent().putExtra("access_token", token)
                .putStringArrayListExtra("granted", new ArrayList<String>(Arrays.asList(granted)))
                .putStringArrayListExtra("declined", new ArrayList<String>(Arrays.asList("user_friends")));
    }

    // Logs in with the default permissions and answers as token tok-1 with public_profile and
    // email granted.
    private void logIn() {
        user.login(table());
        answer(nextScreen(), Activity.RESULT_OK, loginAnswer("tok-1", "public_profile", "email"));
    }

    // Polls up to 300 times, 10 ms apart (about 3 s), idling the looper each round until the
    // action has a result. On timeout it returns quietly and leaves the failure to the assertion.
    private static void awaitResult(String action) throws InterruptedException {
        for (int i = 0; i < 300 && Game.result(action) == null; i++) {
            Thread.sleep(10);
            Game.idle();
        }
    }

    @Test
    public void theStartInitialisesTheSdkAndKeepsADeferredAppLink() {
        assertTrue(FacebookSdk.isInitialized());
        // App events are activated for the application at start. With no deferred link set,
        // nothing is posted.
        assertSame(activity.getApplication(), AppEventsLogger.activatedApplication);
        assertNull(Game.posted("FacebookAppLinkData"));

        // A deferred target set before loading is posted under FacebookAppLinkData and also kept
        // for getAppLinkData.
        AppLinkData.serviceDeferredTargetUri = Uri.parse("https://game.example/promo?id=4");
        loadPlugins(null);
        assertEquals("https://game.example/promo?id=4", Game.posted("FacebookAppLinkData"));
        assertEquals("https://game.example/promo?id=4", user.getAppLinkData());

        // An inbound app link is only logged: no deferred link is fetched then.
        AppLinkData.serviceDeferredTargetUri = Uri.parse("https://game.example/other");
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://game.example/inbound");
        Intent inbound = new Intent(Game.context(), org.cocos2dx.lua.FlutterActivity.class).putExtra("al_applink_data", appLink);
        loadPlugins(inbound);
        assertNull(Game.posted("FacebookAppLinkData"));
    }

    @Test
    public void loginGoesThroughTheLoginScreenAndLogoutClearsTheToken() {
        user.login(table());
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(CallbackManager.LOGIN_REQUEST_CODE, screen.requestCode);
        assertEquals(LoginManager.ACTION_LOGIN, screen.intent.getAction());
        // The default login asks for public_profile, email and user_friends, in that order.
        assertEquals(Arrays.asList("public_profile", "email", "user_friends"), screen.intent.getStringArrayListExtra("permissions"));
        answer(screen, Activity.RESULT_OK, loginAnswer("tok-1", "public_profile"));
        assertEquals("0 | login success | tok-1", Game.result("login"));
        assertTrue(user.isLogined());
        assertEquals("tok-1", user.getAccessToken());

        // A second login while a token is present answers at once with code 0. Logout leaves the
        // token as an empty string.
        user.login(table());
        Game.idle();
        assertEquals("0 | Already logged in | ", Game.result("login"));
        user.logout();
        Game.idle();
        assertEquals("0 | Logout success? | ", Game.result("logout"));
        assertFalse(user.isLogined());
        assertEquals("", user.getAccessToken());

        // The permissions parameter is a JSON array string that replaces the defaults. A cancelled
        // login gives code 2, and an OK result with an error extra gives code 1.
        user.login(table("permissions", "[\"email\"]"));
        screen = nextScreen();
        assertEquals(Arrays.asList("email"), screen.intent.getStringArrayListExtra("permissions"));
        answer(screen, Activity.RESULT_CANCELED, null);
        assertEquals("2 | login canceled | ", Game.result("login"));
        user.login(table());
        answer(nextScreen(), Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        assertEquals("1 | login error | ", Game.result("login"));
    }

    @Test
    public void permissionsAreRequestedByValueAndReadFromTheToken() throws Exception {
        logIn();
        // granted is compared as a set, so its order does not matter. declined comes back exactly
        // as the login answer listed it.
        JSONObject permissions = new JSONObject(user.getPermissions());
        assertEquals(new HashSet<String>(Arrays.asList("public_profile", "email")),
                new HashSet<String>(Arrays.asList(permissions.getJSONArray("granted").join(",").replace("\"", "").split(","))));
        assertEquals("[\"user_friends\"]", permissions.getJSONArray("declined").toString());
        assertTrue(user.checkPermission("email"));
        assertFalse(user.checkPermission("user_friends"));

        // requestPermissions uses the JSON object's values, not its keys. A read permission goes
        // out with kind read.
        user.requestPermissions(new JSONObject().put("first", "user_friends"));
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals("read", screen.intent.getStringExtra("kind"));
        assertEquals(Arrays.asList("user_friends"), screen.intent.getStringArrayListExtra("permissions"));
        answer(screen, Activity.RESULT_OK, loginAnswer("tok-2", "public_profile", "email", "user_friends"));
        assertEquals("0 | requestPermissions success | {}", Game.result("requestPermissions"));
        assertTrue(user.checkPermission("user_friends"));

        // publish_actions goes out alone as a publish request, leaving out email (already granted)
        // and the number 3. An object holding only 3 then needs no screen at all.
        user.requestPermissions(new JSONObject().put("a", "publish_actions").put("b", "email").put("n", 3));
        screen = nextScreen();
        assertEquals("publish", screen.intent.getStringExtra("kind"));
        assertEquals(Arrays.asList("publish_actions"), screen.intent.getStringArrayListExtra("permissions"));
        answer(screen, Activity.RESULT_CANCELED, null);
        assertEquals("2 | requestPermissions canceled | {}", Game.result("requestPermissions"));
        user.requestPermissions(new JSONObject().put("n", 3));
        Game.idle();
        assertEquals("0 | Already has permissions | {}", Game.result("requestPermissions"));
    }

    @Test
    public void aGraphQueryGoesToItsPathWithItsFields() throws Exception {
        // Without a token the query fails at once, and the server sees no request, since the first
        // recorded request is the later one.
        user.runQuery(new JSONObject().put("Param1", "me/friends?fields=id,name").put("Param2", "friendsQuery"));
        Game.idle();
        assertEquals("1 | runQuery FAILED | null", Game.result("friendsQuery"));

        logIn();
        Game.calls.clear();
        user.runQuery(new JSONObject().put("Param1", "me/friends?fields=id,name").put("Param2", "friendsQuery"));
        awaitResult("friendsQuery");
        assertEquals("0 | runQuery success | {\"data\":[{\"id\":\"1\",\"name\":\"Bo\"}]}", Game.result("friendsQuery"));
        // The path and query are passed through unchanged, and the token is appended as
        // access_token.
        assertEquals("/me/friends?fields=id,name&access_token=tok-1", graphRequests.get(0));

        // A path the server answers with an error reports FAILED. When Param2 is missing, the
        // result is filed under runQuery.
        user.runQuery(new JSONObject().put("Param1", "nowhere").put("Param2", "badQuery"));
        awaitResult("badQuery");
        assertEquals("1 | runQuery FAILED | null", Game.result("badQuery"));
        user.runQuery(new JSONObject().put("Param1", "me"));
        Game.idle();
        assertEquals("1 | runQuery FAILED | null", Game.result("runQuery"));
    }

    @Test
    public void friendsComeFromTheGraphServiceToTheSharePlugin() throws Exception {
        // While logged out, getFriends fails at once, and the result line names ShareFacebook as
        // the reporting plugin.
        share.getFriends();
        Game.idle();
        assertEquals("1 | getFriends FAILED | null", Game.result("friends"));
        assertTrue(Game.calls.get(Game.calls.size() - 1).startsWith("onResult | org.cocos2dx.plugin.ShareFacebook | "));

        logIn();
        Game.calls.clear();
        share.getFriends();
        awaitResult("friends");
        assertEquals("0 | getFriends success | [{\"id\":\"1\",\"name\":\"Bo\"}]", Game.result("friends"));
        // Friends are fetched with id, name, first and last name and a square picture, limited to
        // 5000. The result holds only the data array.
        assertTrue(graphRequests.get(0).startsWith("/me/friends?fields=id,name,first_name,last_name,picture.type(square)&limit=5000"));
    }

    @Test
    public void aSharedLinkGoesThroughTheShareScreen() {
        // Sharing needs a login, so without a token the share fails at once with no screen.
        share.share(table("link", "https://game.example"));
        Game.idle();
        assertEquals("1 | share FAILURE | null", Game.result("share"));

        logIn();
        share.share(table("link", "https://game.example"));
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(CallbackManager.SHARE_REQUEST_CODE, screen.requestCode);
        assertEquals(ShareDialog.ACTION_SHARE, screen.intent.getAction());
        assertEquals("https://game.example", screen.intent.getStringExtra("href"));
        // An OK result with a postId maps to code 0, a cancel to 2, and an OK result with an error
        // extra to 1.
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("postId", "p-1"));
        assertEquals("0 | share success | null", Game.result("share"));
        share.share(table("link", "https://game.example"));
        answer(nextScreen(), Activity.RESULT_CANCELED, null);
        assertEquals("2 | share cancelled | null", Game.result("share"));
        share.share(table("link", "https://game.example"));
        answer(nextScreen(), Activity.RESULT_OK, new Intent().putExtra("error", "offline"));
        assertEquals("1 | share FAILURE | null", Game.result("share"));
    }

    @Test
    public void invitesAndGameRequestsShowTheirContent() {
        // The invite is sent without a login. Its app link and preview image arrive as intent
        // extras.
        share.sendInvite(table("appLinkURL", "https://game.example/app", "appInvitePreviewImageURL", "https://game.example/i.png"));
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(AppInviteDialog.ACTION_APP_INVITE, screen.intent.getAction());
        assertEquals("https://game.example/app", screen.intent.getStringExtra("app_link_url"));
        assertEquals("https://game.example/i.png", screen.intent.getStringExtra("preview_image_url"));
        answer(screen, Activity.RESULT_OK, new Intent());
        assertEquals("0 | invite success | ", Game.result("invite"));

        // As asserted below, actionType 1 maps to ASKFOR and filters 0 to APP_USERS. The
        // comma-separated recipients become the to list and the suggestions list.
        share.sendRequest(table("title", "Help!", "message", "Send lives", "objectID", "obj-1", "data", "d",
                "actionType", "1", "filters", "0", "recipients", "12,34", "recipientSuggestions", "56"));
        screen = nextScreen();
        assertEquals(CallbackManager.GAME_REQUEST_CODE, screen.requestCode);
        assertEquals(GameRequestDialog.ACTION_GAME_REQUEST, screen.intent.getAction());
        assertEquals("Help!", screen.intent.getStringExtra("title"));
        assertEquals("Send lives", screen.intent.getStringExtra("message"));
        assertEquals("obj-1", screen.intent.getStringExtra("object_id"));
        assertEquals("ASKFOR", screen.intent.getStringExtra("action_type"));
        assertEquals("APP_USERS", screen.intent.getStringExtra("filters"));
        assertEquals(Arrays.asList("12", "34"), screen.intent.getStringArrayListExtra("to"));
        assertEquals(Arrays.asList("56"), screen.intent.getStringArrayListExtra("suggestions"));
        answer(screen, Activity.RESULT_CANCELED, null);
        assertEquals("2 | request cancelled | null", Game.result("request"));

        // Messages are refused outright with code 1.
        share.sendMessage(table());
        Game.idle();
        assertEquals("1 | you can't send messages with the facebook sdk | ", Game.result("message"));
    }

    @Test
    public void anUploadedPhotoReportsItsPostId() throws Exception {
        // Writes a real 2×2 PNG to a temporary file, whose path is passed as Param1. Param2
        // becomes the hashtag.
        java.io.File file = java.io.File.createTempFile("photo", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        share.uploadPhoto(new JSONObject().put("Param1", file.getPath()).put("Param2", "#win"));
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(ShareDialog.ACTION_SHARE, screen.intent.getAction());
        assertEquals("#win", screen.intent.getStringExtra("hashtag"));
        assertEquals(1, screen.intent.getParcelableArrayListExtra("photos").size());
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("postId", "p-5"));
        // A success reports the post id under both id and post_id.
        assertEquals("0 | Facebook UploadPhoto success | {\"id\": \"p-5\", \"post_id\": \"p-5\" }", Game.result("uploadPhoto"));

        share.uploadPhoto(new JSONObject().put("Param1", file.getPath()).put("Param2", "#win"));
        // An error with the graph_error flag gives code 2, and a plain error gives code 1, each
        // carrying the error text.
        answer(nextScreen(), Activity.RESULT_OK, new Intent().putExtra("error", "Graph says no").putExtra("graph_error", true));
        assertEquals("2 | Facebook UploadPhoto failed | Graph says no", Game.result("uploadPhoto"));
        share.uploadPhoto(new JSONObject().put("Param1", file.getPath()).put("Param2", "#win"));
        answer(nextScreen(), Activity.RESULT_OK, new Intent().putExtra("error", "offline"));
        assertEquals("1 | Facebook UploadPhoto failed | offline", Game.result("uploadPhoto"));

        // A later share is reported as a share.
        logIn();
        Game.calls.clear();
        share.share(table("link", "https://game.example"));
        answer(nextScreen(), Activity.RESULT_OK, new Intent().putExtra("postId", "p-6"));
        assertEquals("0 | share success | null", Game.result("share"));
        // The calls were cleared before this share, so no uploadPhoto entry means the share was
        // not reported as an upload.
        assertNull(Game.result("uploadPhoto"));
    }

    @Test
    public void aPurchaseIsLoggedWithItsAmountAndCurrency() throws Exception {
        AnalyticsFacebook analytics = new AnalyticsFacebook(activity);
        // The Param1 amount is logged as a BigDecimal and the Param2 code as a Currency. The last
        // recorded purchase is the one checked.
        analytics.logIAP(new JSONObject().put("Param1", 4.99).put("Param2", "EUR"));
        Object[] purchase = AppEventsLogger.purchases.get(AppEventsLogger.purchases.size() - 1);
        assertEquals(BigDecimal.valueOf(4.99), purchase[0]);
        assertEquals(Currency.getInstance("EUR"), purchase[1]);
    }
}
