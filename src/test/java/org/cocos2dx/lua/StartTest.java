/*
 * Checks what happens when the launcher activity starts. Game.launch() must yield a
 * FlutterActivity that is registered as both the platform activity and the Cocos2dx context, with
 * the GL surface as the first child of the first content frame. Plugin results must be forwarded
 * to the game, and the splash layout must be hidden after a few seconds. The second test builds
 * the activity directly and expects a recoverable error dialog while the activity keeps running.
 */
package org.cocos2dx.lua;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.galritra.Game;
import com.galritra.PlatformActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Game.NativePlatformActivity.class, Game.NativePluginWrapper.class})
public class StartTest {

    @Test
    public void launcherStartsTheGameWithSplash() {
        PlatformActivity activity = Game.launch();

        assertTrue(activity instanceof FlutterActivity);
        assertSame(activity, PlatformActivity.getPlatformActivity());
        assertSame(activity, Cocos2dxActivity.getContext());
        assertTrue(PlatformActivity.isReady);
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup frame = (ViewGroup) content.getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // With play services present, no dialog of any kind may have been shown during start-up.
        assertNull("Play services present: no dialog", ShadowDialog.getLatestDialog());

        // PluginWrapper was initialised with the activity: a result reaches the game.
        org.cocos2dx.plugin.PluginWrapper.onResult(null, 0, "start", "msg", "data");
        Game.idle();
        assertTrue(Game.calls.contains("onResult | null | 0 | start | msg | data"));

        assertEquals(View.VISIBLE, PlatformActivity.splashLayout.getVisibility());
        // The splash is still VISIBLE right after launch. Advancing 3200 ms of virtual time is
        // enough for it to turn GONE.
        Game.idleFor(3200);
        assertEquals(View.GONE, PlatformActivity.splashLayout.getVisibility());
    }

    @Test
    public void missingPlayServicesShowsTheRecoverableErrorDialog() {
        // Built with Robolectric directly instead of Game.launch(). A recoverable error must show
        // its dialog and must not finish the activity.
        FlutterActivity activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
