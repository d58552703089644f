// Stand-in for the cocos2d-x engine's activity: shows the GL view, keeps the context, runs GL work on the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        sContext = this;
        FrameLayout frame = new FrameLayout(this);
        frame.addView(onCreateView());
        setContentView(frame);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public static Context getContext() {
        return sContext;
    }

    /** There is no GL thread here: the work runs on the main looper. */
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Called by the renderer once the surface has its size. */
    public void onSurfaceChangeComplete(GL10 gl) {
    }

    /** Called by the renderer for each frame. */
    public void onDrawFrame(GL10 gl) {
    }
}
