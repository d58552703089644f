/*
 * Keeps static, process-wide registries of plugins and of per-event lifecycle listeners, and fans
 * activity events out to them. Plugins add themselves to the sets they need, for example from
 * setPluginContext. The dispatch methods are instance methods, so whoever forwards activity events
 * needs an instance; each one calls the matching method on every listener in that event's set.
 * Each set is a LinkedHashSet, so listeners run in registration order and a plugin added twice is
 * kept once. The current activity and saved state are held statically for plugins to read.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class PluginLifeCycleListeners {

    /**
     * Used only by getPlugin's log line.
     */
    private final static String TAG = "AdsChartboost";

    /**
     * All registered plugins, whether or not they listen to any event.
     */
    private static Set<InterfaceLifeCycle> plugins = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onCreateListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onActivityResultListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onStartListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onStopListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onPauseListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onResumeListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onRestartListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onDestroyListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onSaveInstanceStateListeners = new LinkedHashSet<InterfaceLifeCycle>();

    /**
     * Null until setActivity runs; wrappers read it during SDK init and when opening screens.
     */
    private static Activity mActivity;
    private static Bundle savedInstanceStateRef;


    public static void setSavedInstanceState(Bundle savedInstanceState) {
        savedInstanceStateRef = savedInstanceState;
    }

    public static Bundle getSavedInstanceState() {
        return savedInstanceStateRef;
    }


    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    // Plugin
    public static void registerPlugin(InterfaceLifeCycle plugin) {
        plugins.add(plugin);
    }

    /**
     * Returns the live set rather than a copy, so a caller's changes alter the registry itself.
     */
    public static Set<InterfaceLifeCycle> getRegisteredPlugins() {
        return plugins;
    }

    /**
     * Matches the exact trimmed simple class name, such as "HelpshiftWrapper", logs once for each
     * entry checked before a match, and returns null when nothing matches.
     */
    public InterfaceLifeCycle getPlugin(String pluginName) {
        InterfaceLifeCycle curPlugin;
        for (Iterator<InterfaceLifeCycle> it = getRegisteredPlugins().iterator(); it.hasNext();) {
            curPlugin = it.next();
            if (curPlugin.getClass().getSimpleName().toString().trim().equals(pluginName)) {
                return curPlugin;
            } else {
                Log.i(TAG, "No matching plugin");
            }
        }
        return null;
    }

    // OnCreate
    public static void addOnCreateListener(InterfaceLifeCycle plugin) {
        // Adding a plugin that is already present has no effect.
        onCreateListeners.add(plugin);
    }

    public static Set<InterfaceLifeCycle> getOnCreateListeners() {
        return onCreateListeners;
    }

    // OnActivityResult
    public static void addOnActivityResultListener(InterfaceLifeCycle plugin) {
        onActivityResultListeners.add(plugin);
    }

    public static Set<InterfaceLifeCycle> getOnActivityResultListeners() {
        return onActivityResultListeners;
    }

    // OnStart
    public static void addOnStartListener(InterfaceLifeCycle plugin) {
        onStartListeners.add(plugin);
    }

    public static Set<InterfaceLifeCycle> getOnStartListeners() {
        return onStartListeners;
    }

    // OnStop
    public static void addOnStopListener(InterfaceLifeCycle plugin) {
        onStopListeners.add(plugin);
    }

    public static Set<InterfaceLifeCycle> getOnStopListeners() {
        return onStopListeners;
    }

    // OnPause
    public static void addOnPauseListener(InterfaceLifeCycle plugin) {
        onPauseListeners.add(plugin);
    }

    public static Set<InterfaceLifeCycle> getOnPauseListeners() {
        return onPauseListeners;
    }

    // OnResume
    public static void addOnResumeListener(InterfaceLifeCycle plugin) {
        onResumeListeners.add(plugin);
    }

    public static Set<InterfaceLifeCycle> getOnResumeListeners() {
        return onResumeListeners;
    }

    // OnRestart
    public static void addOnRestartListener(InterfaceLifeCycle plugin) {
        onRestartListeners.add(plugin);
    }

    public static Set<InterfaceLifeCycle> getOnRestartListeners() {
        return onRestartListeners;
    }

    // OnDestroy
    public static void addOnDestroyListener(InterfaceLifeCycle plugin) {
        onDestroyListeners.add(plugin);
    }

    public static Set<InterfaceLifeCycle> getOnDestroyListeners() {
        return onDestroyListeners;
    }

    // OnSaveInstanceState
    public static void addOnSaveInstanceStateListener(InterfaceLifeCycle plugin) {
        onSaveInstanceStateListeners.add(plugin);
    }

    public static Set<InterfaceLifeCycle> getOnSaveInstanceStateListeners() {
        return onSaveInstanceStateListeners;
    }

    public void onCreate(Bundle savedInstanceState) {
        InterfaceLifeCycle curPlugin;
        // Iterates the live set, so adding to this set from inside a callback makes the iterator
        // throw ConcurrentModificationException.
        for (Iterator<InterfaceLifeCycle> it = getOnCreateListeners().iterator(); it.hasNext();) {
            curPlugin = it.next();
            curPlugin.onCreate(savedInstanceState);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InterfaceLifeCycle curPlugin;
        for (Iterator<InterfaceLifeCycle> it = getOnActivityResultListeners().iterator(); it.hasNext();) {
            curPlugin = it.next();
            // Return values are ignored, so every listener is called even after one reports the
            // result as handled.
            curPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        InterfaceLifeCycle curPlugin;
        for (Iterator<InterfaceLifeCycle> it = getOnStartListeners().iterator(); it.hasNext();) {
            curPlugin = it.next();
            curPlugin.onStart();
        }
    }

    public void onStop() {
        InterfaceLifeCycle curPlugin;
        for (Iterator<InterfaceLifeCycle> it = getOnStopListeners().iterator(); it.hasNext();) {
            curPlugin = it.next();
            curPlugin.onStop();
        }
    }

    public void onPause() {
        InterfaceLifeCycle curPlugin;
        for (Iterator<InterfaceLifeCycle> it = getOnPauseListeners().iterator(); it.hasNext();) {
            curPlugin = it.next();
            curPlugin.onPause();
        }
    }

    public void onResume() {
        InterfaceLifeCycle curPlugin;
        for (Iterator<InterfaceLifeCycle> it = getOnResumeListeners().iterator(); it.hasNext();) {
            curPlugin = it.next();
            curPlugin.onResume();
        }
    }

    public void onRestart() {
        InterfaceLifeCycle curPlugin;
        for (Iterator<InterfaceLifeCycle> it = getOnRestartListeners().iterator(); it.hasNext();) {
            curPlugin = it.next();
            curPlugin.onRestart();
        }
    }

    public void onDestroy() {
        InterfaceLifeCycle curPlugin;
        for (Iterator<InterfaceLifeCycle> it = getOnDestroyListeners().iterator(); it.hasNext();) {
            curPlugin = it.next();
            curPlugin.onDestroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        InterfaceLifeCycle curPlugin;
        for (Iterator<InterfaceLifeCycle> it = getOnSaveInstanceStateListeners().iterator(); it.hasNext();) {
            curPlugin = it.next();
            curPlugin.onSaveInstanceState(outState);
        }
    }
}
