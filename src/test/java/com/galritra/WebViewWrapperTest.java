/*
 * Drives a WebViewWrapper inside an activity from Game.launch(). The wrapper adds a WebView to the
 * activity's content view, and findWebView picks it out of the content's children. The tests then
 * check the view's margins and visibility, what it loads, the message it posts to the game when a
 * page finishes, and its removal on cleanup. They also check how its WebViewClient sends links
 * with the fb scheme out to a view intent.
 */
package com.galritra;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Game.NativePlatformActivity.class})
public class WebViewWrapperTest {

    // Scans only the direct children of content and returns the first WebView, or null if there is
    // none. The lookups below depend on the wrapper adding its view straight into the content
    // frame.
    private static WebView findWebView(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                return (WebView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theOverlayShowsLoadsAndGoesAway() {
        PlatformActivity activity = Game.launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first number becomes the left margin and the fourth the bottom margin, as the
        // assertions read them back.
        WebViewWrapper wrapper = new WebViewWrapper(10, 20, 30, 40);
        WebView web = findWebView(content);
        // A new overlay starts GONE, but hide() leaves it INVISIBLE rather than GONE, so it keeps
        // its layout space.
        assertEquals(View.GONE, web.getVisibility());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(40, params.bottomMargin);

        wrapper.show();
        assertEquals(View.VISIBLE, web.getVisibility());
        wrapper.hide();
        assertEquals(View.INVISIBLE, web.getVisibility());

        ShadowWebView shadow = shadowOf(web);
        wrapper.loadURL("https://example.com/page");
        assertEquals("https://example.com/page", shadow.getLastLoadedUrl());
        // The argument is appended verbatim after the hash assignment, so the caller must supply
        // the JavaScript quotes: 'top' becomes javascript:window.location.hash='top'.
        wrapper.jumpToAnchor("'top'");
        assertEquals("javascript:window.location.hash='top'", shadow.getLastLoadedUrl());
        // '#' and '%' are page text, not URL escapes.
        wrapper.loadHTMLString("<p style=\"color:#f00;width:50%\">hi</p>");
        assertEquals("<p style=\"color:#f00;width:50%\">hi</p>", shadow.getLastLoadDataWithBaseURL().data);

        // Firing the client's page-finished callback queues a message, which reaches the game only
        // after the main looper is idled, with an empty payload.
        shadow.getWebViewClient().onPageFinished(web, "https://example.com/page");
        Game.idle();
        assertEquals("", Game.posted("webView_Load_finished"));

        // cleanup detaches the view from the content frame, so the same search now finds nothing.
        wrapper.cleanup();
        assertNull(findWebView(content));
    }

    @Test
    public void facebookLinksOpenOnTheWebWithoutTheApp() {
        PlatformActivity activity = Game.launch();
        new WebViewWrapper(0, 0, 0, 0);
        WebView web = findWebView(activity.findViewById(android.R.id.content));
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com"));
        assertTrue(client.shouldOverrideUrlLoading(web, "fb://page/1234"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.facebook.com/1234", view.getDataString());
    }
}
