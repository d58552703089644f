package org.cocos2dx.plugin;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Joins the plugins to the game: work for the UI goes to the main thread, and plugin results go
 * to the game on the GL thread.
 */
public class PluginWrapper {
    private static Context sContext = null;
    private static GLSurfaceView sGLSurfaceView = null;
    private static Handler sMainThreadHandler = null;

    public static void init(Context context) {
        sContext = context;
        sMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static void setGLSurfaceView(GLSurfaceView view) {
        sGLSurfaceView = view;
    }

    public static void runOnMainThread(Runnable r) {
        sMainThreadHandler.post(r);
    }

    /**
     * Hands a plugin's result to the game; the plugin is named by its class, or not at all when
     * ref is null.
     */
    public static void onResult(final Object ref, final int code, final String action, final String msg, final String data) {
        final String pluginName = ref == null ? null : ref.getClass().getName();
        ((Cocos2dxActivity) sContext).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnResult(pluginName, code, action, msg, data);
            }
        });
    }

    private static native void nativeOnResult(String pluginName, int code, String action, String msg, String data);
}
