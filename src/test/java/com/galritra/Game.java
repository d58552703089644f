/*
 * Stands in for the native game in tests. Robolectric shadows replace the native methods of
 * PlatformActivity, PluginWrapper, HttpClient and Device with recorders that each add one line to
 * the shared calls list, and posted() and result() search that list. launch() installs a fake Play
 * services package, clears the list and the PlatformActivity startup flags, builds the manifest's
 * launcher activity and drains the main looper, so every test starts from the same state. Tests
 * then use idle() or idleFor() to run work posted to the main thread before they assert.
 */
package com.galritra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;


import org.cocos2dx.plugin.PluginWrapper;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's side in tests: shadows of the native methods record what reaches the game, and
 * launch() starts the app the way Android starts its launcher.
 */
public class Game {
    /** One entry per native call: the method name, then its arguments, joined by " | ". */
    public static final List<String> calls = new ArrayList<String>();

    /**
     * Puts " | " between parts only, so record("onAlertView", -2) gives "onAlertView | -2"; a null
     * part is appended as "null".
     */
    static void record(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            line.append(line.length() == 0 ? "" : " | ").append(part);
        }
        calls.add(line.toString());
    }

    /** The data of the last notification posted under this name, or null. */
    public static String posted(String action) {
        String found = null;
        for (String call : calls) {
            // The whole list is scanned and later matches overwrite earlier ones, so the last post
            // wins. The trailing separator in the prefix stops "sendSMS" from matching an action
            // such as "sendSMSx".
            if (call.startsWith("postNotification | " + action + " | ")) {
                found = call.substring(("postNotification | " + action + " | ").length());
            }
        }
        return found;
    }

    /** The last result a plugin sent the game for this action, as "code | msg | data", or null. */
    public static String result(String action) {
        String found = null;
        for (String call : calls) {
            // The limit of 6 keeps any separators inside data in the last part. An onResult line
            // splits into name, plugin, code, action, msg and data, so parts[3] is compared with
            // the action, and shorter lines are skipped.
            String[] parts = call.split(" \\| ", 6);
            if (parts[0].equals("onResult") && parts.length == 6 && parts[3].equals(action)) {
                found = parts[2] + " | " + parts[4] + " | " + parts[5];
            }
        }
        return found;
    }

    /** The game's call once its plugins are loaded (native code is not held to Java's access rules). */
    public static void pluginsLoaded(PlatformActivity activity, android.os.Bundle savedState) {
        activity.onCreated(savedState);
    }

    public static Context context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Registers an enabled package under the Play services name, so the shadow package manager
     * reports it as installed.
     */
    public static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    /** The controller of the activity that launch() started. */
    public static ActivityController<? extends PlatformActivity> controller;

    /** Starts the launcher activity that the manifest names, with Play services installed. */
    public static PlatformActivity launch() {
        return launch(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    public static PlatformActivity launch(Intent intent) {
        installPlayServices();
        // These are static and outlive a single launch, so they are reset to give each launch an
        // empty record and fresh startup flags.
        calls.clear();
        PlatformActivity.splashShown = false;
        PlatformActivity.isReady = false;
        try {
            // The launcher class comes from the intent's component and must extend
            // PlatformActivity, or asSubclass throws. A class that can't be found becomes an
            // AssertionError that fails the test.
            Class<? extends PlatformActivity> launcher =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(PlatformActivity.class);
            // setup() drives the activity through create, start, post-create, resume and visible;
            // idle() then runs whatever those steps posted.
            controller = Robolectric.buildActivity(launcher, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due, for delayed
        // posts.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Implements(value = PlatformActivity.class, isInAndroidSdk = false)
    public static class NativePlatformActivity extends org.robolectric.shadows.ShadowActivity {
        @Implementation
        protected static void postNotification(String action, String data) {
            record("postNotification", action, data);
        }

        @Implementation
        protected static void pauseDirector() {
            record("pauseDirector");
        }

        @Implementation
        protected static void resumeDirector() {
            record("resumeDirector");
        }
    }

    @Implements(value = PluginWrapper.class, isInAndroidSdk = false)
    public static class NativePluginWrapper {
        @Implementation
        protected static void nativeOnResult(String pluginName, int code, String action, String msg, String data) {
            record("onResult", pluginName, code, action, msg, data);
        }
    }

    @Implements(value = HttpClient.class, isInAndroidSdk = false)
    public static class NativeHttpClient {
        @Implementation
        protected static void processRequest(int handler, boolean isOk, int statusCode, byte[] body, String headers) {
            // Bytes are decoded with the default charset, and a null body is recorded as "null".
            record("processRequest", handler, isOk, statusCode, body == null ? null : new String(body), headers);
        }

        @Implementation
        protected static void processFile(int handler, boolean isOk, int statusCode, String headers) {
            // Headers are left out of file results.
            record("processFile", handler, isOk, statusCode);
        }

        @Implementation
        protected static void processFileProgress(int handler, double current, double total) {
            // Casting drops the fraction, so 1.9 of 10.0 is recorded as "1 | 10".
            record("processFileProgress", handler, (long) current, (long) total);
        }
    }

    @Implements(value = Device.class, isInAndroidSdk = false)
    public static class NativeDevice {
        @Implementation
        protected static void onAlertView(int buttonId) {
            record("onAlertView", buttonId);
        }
    }
}
