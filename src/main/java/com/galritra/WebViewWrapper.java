package com.galritra;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The wrapper class
 */
public class WebViewWrapper
{
    protected String TAG = "WebViewWrapper";

    private class WrapperJavaScriptInterface
    {
    }
    
    private class WrapperClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url)
        {
            // The test runs on a lowercased copy, but the substring below is cut from the original
            // url. Returning true stops the WebView from loading the link itself; false lets it
            // load normally.
            if (url.toLowerCase().contains("fb://")){
                if (Device.canOpenURL(url)){
                    Device.openURL(url);
                } else {
                    Device.openURL("http://www.facebook.com/"+url.substring(url.indexOf("/",6) + 1));
                }
                return true;
            }
        
            return false;
        }

        @Override
        public void onPageFinished(final WebView view, String url)
        {
    
            // Transparency and the software layer are set again on the UI thread each time a page
            // finishes.
            Runnable task = new Runnable() {
                public void run() {
                    view.setBackgroundColor(Color.TRANSPARENT);
                    try {
                        // setLayerType is looked up by reflection so older API levels without it keep working
                        Method method = view.getClass().getMethod("setLayerType", int.class, Paint.class);
                        method.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
                    } catch (NoSuchMethodException e) {
                    } catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }catch (IllegalAccessException e){
                        e.printStackTrace();
                    }catch (InvocationTargetException e){
                        e.printStackTrace();
                    }
                }
            };
            PlatformActivity.getActivity().runOnUiThread(task);


            // Posted on every onPageFinished call with an empty payload, so listeners cannot tell
            // which URL finished.
            PlatformActivity.postNotificationJava("webView_Load_finished", "");

            super.onPageFinished(view, url);
        }
    }

    /**
     * Assigned only inside the constructor's UI task. Later calls made from the same thread run in
     * the order they were posted, so they see it already set.
     */
    private WebView _webView;

    /**
     * Constructor.
     * @param marginLeft, marginTop, marginRight, marginBottom Margins of the wrapper area in device pixels.
     */
    public WebViewWrapper(final int marginLeft, final int marginTop, final int marginRight, final int marginBottom)
    {
        // Margins shrink a view that otherwise fills the parent. Margins of 0, 100, 0, 50 give
        // full width, starting 100 px down and ending 50 px above the bottom.
        Runnable task = new Runnable() {
            public void run() {
                _webView = new WebView(PlatformActivity.getActivity().getBaseContext());

                _webView.setWebViewClient(new WrapperClient());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
                // No gravity leaves the margins measured from the top-left corner.
                lp.gravity = Gravity.NO_GRAVITY;

                _webView.setBackgroundColor(Color.TRANSPARENT);

                _webView.setVerticalScrollBarEnabled(false);
                _webView.setHorizontalScrollBarEnabled(false);

                _webView.setVisibility(View.GONE);
                _webView.getSettings().setDefaultFontSize(20);

                PlatformActivity.getActivity().addContentView(_webView, lp);
            }
        };
        PlatformActivity.getActivity().runOnUiThread(task);
    }

    public void cleanup(){
        Runnable task = new Runnable() {
            public void run() {
                // Removes the view only if it is a direct child of the content frame where
                // addContentView placed it, then destroys it. The WebView cannot be used after
                // destroy, so this must be the last call on the wrapper.
                ViewGroup parent = PlatformActivity.getActivity().findViewById(android.R.id.content);
                for(int i=0; i<parent.getChildCount(); i++) {
                    if( parent.getChildAt(i) == _webView ) {
                        parent.removeView(_webView);
                        break;
                    }
                }
                _webView.removeAllViews();
                _webView.destroy();
            }
        };
        PlatformActivity.getActivity().runOnUiThread(task);
    }

    public void show(){
        Runnable task = new Runnable() {
            public void run() {
                _webView.setVisibility(View.VISIBLE);
            }
        };
        PlatformActivity.getActivity().runOnUiThread(task);
    }

    public void hide(){
        Runnable task = new Runnable() {
            public void run() {
                // INVISIBLE keeps the view's layout space, unlike the GONE state it starts in.
                _webView.setVisibility(View.INVISIBLE);
            }
        };
        PlatformActivity.getActivity().runOnUiThread(task);

    }

    /**
     * Loads a URL.
     * @param url
     */
    public void loadURL(final String url)
    {
        Runnable task = new Runnable() {
            public void run() {
                _webView.loadUrl(url);
            }
        };
        PlatformActivity.getActivity().runOnUiThread(task);
    }

    /**
     * Loads a string of HTML and renders it immediately.
     * @param HTMLString
     */
    public void loadHTMLString(final String HTMLString)
    {
        Log.i(TAG, "WebViewWrapper.loadHTMLString()");
        Runnable task = new Runnable() {
            public void run() {
                // The string is page data with no base URL, taken as it is ('#' and '%' included).
                _webView.loadDataWithBaseURL(null, HTMLString, "text/html", "UTF-8", null);
            }
        };

        PlatformActivity.getActivity().runOnUiThread(task);
    }

    /**
     * Scrolls the loaded page to the given anchor by setting the location hash.
     * @param anchor
     */
    public void jumpToAnchor(final String anchor)
    {
        Log.i(TAG, "WebViewWrapper.loadHTMLString()");
        Runnable task = new Runnable() {
            public void run() {
                // The anchor is joined to the script unchanged and evaluated as JavaScript, so
                // passing a quoted name such as 'intro' sets the hash to #intro.
                _webView.loadUrl("javascript:window.location.hash="+anchor);
            }
        };

        PlatformActivity.getActivity().runOnUiThread(task);
    }
}
