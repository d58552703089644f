/*
 * Drives PlatformActivity, launched as FlutterActivity, under Robolectric and checks what it
 * passes on. That covers lifecycle events to registered plugins, shared intents and notification
 * taps, memory warnings, the GPU rating, the renderer-based EGL config, runtime permissions and
 * director calls. The Gpu shadow makes each glClear advance the fake clock by 1 ms, so frame
 * timings are deterministic. Most tests start from Game.launch and read what reached the game
 * through Game.calls or Game.posted, which gives null when nothing with that name arrived.
 */
package com.galritra;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.Settings;

import org.cocos2dx.lua.FlutterActivity;
import org.cocos2dx.plugin.InterfaceLifeCycle;
import org.cocos2dx.plugin.PluginLifeCycleListeners;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Game.NativePlatformActivity.class, Game.NativePluginWrapper.class, PlatformActivityTest.Gpu.class})
public class PlatformActivityTest {

    /** The GPU: each clear takes a millisecond. */
    @Implements(GLES20.class)
    public static class Gpu {
        @Implementation
        protected static void glClear(int mask) {
            // This clock step is the only time a fake frame takes, so timing code that reads
            // Robolectric's clock sees exactly 1 ms per clear.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    /** A plugin that notes each lifecycle event it gets. */
    static class Listener implements InterfaceLifeCycle {
        final String name;
        /**
         * Both listeners share one list, so it shows the interleaved order across plugins.
         */
        final List<String> events;

        Listener(String name, List<String> events) {
            this.name = name;
            this.events = events;
        }

        /**
         * Reads key "k" to prove the saved bundle reached the plugin; a null bundle would throw
         * here.
         */
        public void onCreate(Bundle state) { events.add(name + " create " + state.getString("k")); }
        public void onStart() { events.add(name + " start"); }
        public void onRestart() { events.add(name + " restart"); }
        public void onPause() { events.add(name + " pause"); }
        public void onResume() { events.add(name + " resume"); }
        public void onStop() { events.add(name + " stop"); }
        public void onDestroy() { events.add(name + " destroy"); }
        public void onSaveInstanceState(Bundle outState) { }
        /**
         * Records the request and result codes, e.g. "a result 7 -1" for RESULT_OK, and returns
         * false.
         */
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            events.add(name + " result " + requestCode + " " + resultCode);
            return false;
        }
        public boolean onBackPressed() { return false; }
    }

    // Adds the plugin to seven listener lists; no restart, save-state or back-press listener is
    // registered.
    private static void register(InterfaceLifeCycle plugin) {
        PluginLifeCycleListeners.addOnCreateListener(plugin);
        PluginLifeCycleListeners.addOnStartListener(plugin);
        PluginLifeCycleListeners.addOnResumeListener(plugin);
        PluginLifeCycleListeners.addOnPauseListener(plugin);
        PluginLifeCycleListeners.addOnStopListener(plugin);
        PluginLifeCycleListeners.addOnDestroyListener(plugin);
        PluginLifeCycleListeners.addOnActivityResultListener(plugin);
    }

    @Test
    public void pluginsGetTheLifecycleInRegistrationOrder() {
        Game.installPlayServices();
        List<String> events = new ArrayList<String>();
        register(new Listener("a", events));
        register(new Listener("b", events));
        Bundle saved = new Bundle();
        saved.putString("k", "saved");
        ActivityController<FlutterActivity> controller = Robolectric.buildActivity(FlutterActivity.class).create(saved).start();
        PlatformActivity activity = controller.get();
        // Plugin create events are delivered here from the state PluginLifeCycleListeners kept,
        // which is why they follow the start events in the expected list.
        activity.onCreated(PluginLifeCycleListeners.getSavedInstanceState());
        controller.resume().visible();
        // No resume event has been recorded yet, even though resume() has run.
        assertEquals(List.of("a start", "b start", "a create saved", "b create saved"), events);

        controller.windowFocusChanged(true);
        activity.startActivityForResult(new Intent("some.SCREEN"), 7);
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, null);
        // At every stage the events come in registration order, a before b.
        controller.pause().stop().destroy();
        assertEquals(List.of("a start", "b start", "a create saved", "b create saved", "a resume", "b resume",
                "a result 7 -1", "b result 7 -1", "a pause", "b pause", "a stop", "b stop", "a destroy", "b destroy"),
                events);
    }

    @Test
    public void aStartOutsideTheTaskRootEndsWithoutStartingTheGame() {
        PlatformActivity running = Game.launch();
        ActivityController<FlutterActivity> controller = Robolectric.buildActivity(FlutterActivity.class);
        // Not being the task root makes the new activity finish during create.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
        // getPlatformActivity still returns the first instance, so the finished activity didn't
        // replace it.
        assertSame(running, PlatformActivity.getPlatformActivity());
        controller.destroy();
    }

    @Test
    public void lowMemoryWarnsAtOnceAndTenSecondsAfterTheLastWarning() {
        Game.launch();
        PlatformApplication application = (PlatformApplication) Game.context();
        application.onLowMemory();
        Game.idle();
        // The first low-memory call posts at once, with empty data.
        assertEquals("", Game.posted("applicationDidReceiveMemoryWarning"));
        Game.idleFor(6000);
        application.onLowMemory();
        Game.idleFor(6000);
        // Timeline: the second warning comes at 6 s, so the timer is due at 16 s. At 12 s nothing
        // has been posted yet, and the next 4.5 s reach 16.5 s.
        assertNull(Game.posted("memoryWarningTimerElapsed"));
        Game.idleFor(4500);
        assertEquals("", Game.posted("memoryWarningTimerElapsed"));
    }

    @Test
    public void aSharedTextReachesTheGameAsAnOpenUrlOnce() {
        Intent share = new Intent(Intent.ACTION_SEND).setClass(Game.context(), FlutterActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        Game.launch(share);
        String expected = "{\"openURL\":\"com.galritra:\\/\\/com.galritra?hello\",\"sourceApplication\":\"null\"}";
        assertEquals(expected, Game.posted("applicationopenURL"));
        assertEquals(expected, PlatformActivity.getMetaData());
        // getMetaData hands out the pending data once; a second read gives "{}".
        assertEquals("{}", PlatformActivity.getMetaData());

        // Neither a second delivery of the same share nor a plain VIEW intent sets new metadata.
        Game.controller.newIntent(share);
        Game.controller.newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals("{}", PlatformActivity.getMetaData());
    }

    @Test
    public void aLocalNotificationThatLaunchedTheAppReachesTheGameAndNotificationsAreCleared() {
        Game.launch();
        // Posts an earlier notification so the test can see it cleared when the tap opens the app.
        NotificationWrapper.sendNotification(Game.context(), FlutterActivity.class.getName(), "{}", "earlier", null);
        NotificationManager manager = (NotificationManager) Game.context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());

        Intent tap = new Intent(Game.context(), FlutterActivity.class).putExtra("NOTIFICATION_DATA", "{\"id\":7}");
        Game.launch(tap);
        Game.idleFor(400);
        assertNull(Game.posted("applicationdidReceiveLocalNotification"));
        Game.idleFor(200);
        // Nothing was posted by 400 ms, and it was posted by 600 ms, so delivery is delayed by
        // between 400 and 600 ms after launch. Opening the app this way also clears the earlier
        // notification.
        assertEquals("{\"id\":7}", Game.posted("applicationdidReceiveLocalNotification"));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void gpuRatingIsPostedWhenTheTestCompletesAndCanRunAgain() {
        PlatformActivity activity = Game.launch();
        for (int run = 0; run < 2; run++) {
            // Clearing first means posted sees only this run's event, which shows that the test
            // can start again.
            Game.calls.clear();
            PlatformActivity.beginCalculateGPURating();
            for (int frame = 0; frame < 20; frame++) {
                activity.onDrawFrame(null);
            }
            Game.idle();
            // 25 one-millisecond clears fit in each 25 ms pass.
            assertEquals("{\"score\":25,\"rating\":1}", Game.posted(PlatformActivity.EVENT_GPU_RATING_CALCULATED));
        }
    }

    @Test
    public void theFramerateTestCountsItsTimeFromItsFirstFrame() {
        GPUFramerateTest test = new GPUFramerateTest(1);
        while (!test.getIsTestComplete()) {
            test.run();
        }
        // Frames of 1, 2, ... 19 clears; the 19 ms frame ends the pass.
        assertEquals(19, test.getFinalHeuristic());
        // 1 + 2 + ... + 19 clears at 1 ms each make 190 ms.
        assertEquals(190, test.m_TotalTimeTaken);
    }

    @Test
    public void gpuTiersRiseWithTheScoreAndAreClamped() throws Exception {
        // calculateGPURating is private and static, so it is reached by reflection and invoked
        // with a null receiver.
        Method rating = PlatformActivity.class.getDeclaredMethod("calculateGPURating", int.class);
        rating.setAccessible(true);
        // Pairs of {score, expected rating}: 0 and -50 give 1, 1250 gives 5, and 2500 or more
        // gives 10, while -1 gives 6. A score of 25, as in the rating test above, therefore sits
        // in tier 1.
        int[][] cases = {{-1, 6}, {0, 1}, {1250, 5}, {2500, 10}, {9000, 10}, {-50, 1}};
        for (int[] c : cases) {
            assertEquals("score " + c[0], c[1], rating.invoke(null, c[0]));
        }
    }

    // A GL10 proxy whose glGetString returns the given renderer for any name; every other method
    // returns null.
    private static GL10 gpu(final String renderer) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") ? renderer : null);
    }

    @Test
    public void theFirstRendererIsStoredOnce() {
        PlatformActivity activity = Game.launch();
        activity.getSharedPreferences(PlatformActivity.PLATFORM_PREFS, 0).edit().clear().commit();
        activity.onSurfaceChangeComplete(gpu("Adreno 640"));
        // The second renderer is ignored once one is stored.
        activity.onSurfaceChangeComplete(gpu("Mali-G78"));
        assertEquals("Adreno 640", activity.getSharedPreferences(PlatformActivity.PLATFORM_PREFS, 0)
                .getString(PlatformActivity.SETTINGS_RENDERER, ""));
    }

    // Reads an int field of GLSurfaceView's private config chooser, or -1 when no chooser has been
    // set.
    private static int configField(GLSurfaceView view, String name) throws Exception {
        Field chooserField = GLSurfaceView.class.getDeclaredField("mEGLConfigChooser");
        chooserField.setAccessible(true);
        Object chooser = chooserField.get(view);
        if (chooser == null) {
            return -1;
        }
        Field field = chooser.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(chooser);
    }

    @Test
    public void aStoredTegra3RendererChoosesTheStencilConfig() throws Exception {
        Game.context().getSharedPreferences(PlatformActivity.PLATFORM_PREFS, 0).edit().clear().commit();
        GLSurfaceView plain = Game.launch().onCreateView();
        // With no stored renderer, the new view gets no config chooser.
        assertEquals(-1, configField(plain, "mStencilSize"));

        // Stores the renderer under the same key onSurfaceChangeComplete writes, so the next
        // launch reads it.
        Game.context().getSharedPreferences(PlatformActivity.PLATFORM_PREFS, 0).edit()
                .putString(PlatformActivity.SETTINGS_RENDERER, "NVIDIA Tegra 3").commit();
        GLSurfaceView tegra = Game.launch().onCreateView();
        // Expects 8-bit red and alpha, 16-bit depth and an 8-bit stencil; green and blue aren't
        // checked.
        assertEquals(8, configField(tegra, "mRedSize"));
        assertEquals(8, configField(tegra, "mAlphaSize"));
        assertEquals(16, configField(tegra, "mDepthSize"));
        assertEquals(8, configField(tegra, "mStencilSize"));
    }

    @Test
    public void aGrantedPermissionRunsTheHandlerAtOnce() {
        Game.launch();
        shadowOf((android.app.Application) Game.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final List<String> ran = new ArrayList<String>();
        PlatformActivity.checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, () -> ran.add("ran"));
        assertEquals(Collections.singletonList("ran"), ran);
    }

    @Test
    public void aDeniedStoragePermissionIsRequestedAndTwoPlainDenialsOpenTheSettings() {
        PlatformActivity activity = Game.launch();
        ShadowActivity shadow = shadowOf(activity);
        final List<String> ran = new ArrayList<String>();
        // Without the grant, the handler doesn't run and a request goes out with the storage
        // request code.
        PlatformActivity.checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, () -> ran.add("ran"));
        assertTrue(ran.isEmpty());
        assertEquals(PlatformActivity.MY_PERMISSIONS_REQUEST_WRITE_STORAGE, shadow.getLastRequestedPermission().requestCode);
        // Cleared so that later reads see only activities started by the denial handling.
        shadow.clearNextStartedActivities();

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // A denial after a rationale: asked again later, no settings page.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(1, permissions, denied);
        Game.idle();
        // The handler runs even after a denial, and the game gets a JSON result with code 1 and
        // shouldShowRationale true.
        assertEquals(List.of("ran"), ran);
        assertEquals("{\"result\":\"{\\\"code\\\": 1, \\\"permission\\\":\\\"android.permission.WRITE_EXTERNAL_STORAGE\\\", "
                + "\\\"message\\\":\\\"android.permission.WRITE_EXTERNAL_STORAGE permission denied\\\", "
                + "\\\"shouldShowRationale\\\": true}\"}", Game.posted("onRequestPermissionsResult"));

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(1, permissions, denied);
        assertNull(shadow.getNextStartedActivity());
        // With no rationale, the first denial opens nothing and the second opens the app's details
        // page, so the denials are counted across calls.
        activity.onRequestPermissionsResult(1, permissions, denied);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.galritra", settings.getDataString());
    }

    @Test
    public void directorCallsAndPushReachTheGameOnlyOnceTheViewIsReady() {
        Game.launch();
        PlatformActivity.isReady = false;
        PlatformActivity.pauseDirectorJava();
        PlatformActivity.handlePush("fcm", Collections.singletonMap("k", "v"));
        Game.idle();
        // The expected list further on holds only the second round, so calls made while not ready
        // are dropped, not queued.
        assertTrue(Game.calls.isEmpty());

        PlatformActivity.isReady = true;
        PlatformActivity.pauseDirectorJava();
        PlatformActivity.resumeDirectorJava();
        PlatformActivity.handlePush("fcm", Collections.singletonMap("k", "v"));
        Game.idle();
        assertEquals(List.of("pauseDirector", "resumeDirector",
                "postNotification | applicationdidReceivePushNotification | {\"k\":\"v\",\"from\":\"fcm\"}"), Game.calls);
    }
}
