package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.draratix.android.sdk.graphics.DraraTixWebViewWithClosableNavBar;
import com.draratix.android.sdk.presentation.ActivityResultListener;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

/**
 * Base class for the viewer controllers. It sets up the root layout of the {@link Activity},
 * manages the {@link DraraTixWebViewWithClosableNavBar} obtained from
 * {@link ActivityDependencyHolder#getWebViewWithClosableNavBar(Activity, DraraTixBaseViewController, WebView)}
 * and reports reward and dismissal to the {@link ActivityResultListener}.
 */
public abstract class DraraTixBaseViewController {
    /** Layout params of the root layout, also used when adding the closable web view. */
    RelativeLayout.LayoutParams rootLayoutParams;
    /**
     * Kept final so subclasses can report orientation requests for the whole life of the
     * controller.
     */
    final OrientationListener orientationListener;
    /** The closable web view currently shown, or {@code null} if there is none. */
    DraraTixWebViewWithClosableNavBar webViewWithClosableNavBar;
    /** Activity executing the current creative. */
    final Activity activity;
    /** A {@link RelativeLayout} encompassing the entire area of the device's screen. */
    RelativeLayout rootLayout;
    /** Passed to {@link ActivityResultListener#onAdDismissed} when the ad is dismissed. */
    boolean dismissedByUser;
    /** {@code true} if the user should be given a reward for viewing the ad. */
    boolean rewarded;
    /**
     * Receives reward and dismissal, either from notifyListenerIfFinished or from destroyViewer,
     * whichever runs first.
     */
    private final ActivityResultListener adListener;
    /** Set once {@link #finishActivity()} has been called. */
    private boolean finishRequested;
    protected long sessionId;
    /**
     * Set once the listener has been told of dismissal, so destroyViewer does not report a second
     * time.
     */
    private boolean dismissHandled;

    DraraTixBaseViewController(
            Activity activity,
            OrientationListener orientationListener,
            ActivityResultListener listener,
            long sessionId) {
        // The main-thread assertion runs before any field is assigned.
        Utils.assertRunningOnMainThread();

        this.activity = activity;
        this.orientationListener = orientationListener;
        adListener = listener;
        this.sessionId = sessionId;
    }

    /**
     * Resets the shared dependencies and sets a black, full screen {@link #rootLayout} as the
     * content view of the activity.
     */
    void setupContentView() {
        // Shared dependencies are reset before the new layout is built, so nothing from an earlier
        // viewer carries over.
        ActivityDependencyHolder.INSTANCE.resetInstanceFields();

        // The braces below only scope the layout setup; they do not depend on the assertion.
        Utils.assertRunningOnMainThread(); { // NOSONAR
            rootLayout = new RelativeLayout(activity);
            rootLayout.setBackgroundColor(Color.BLACK);
            rootLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            activity.setContentView(rootLayout, rootLayoutParams);
        }
    }

    /**
     * Returns the activity.
     *
     * @return an {@link Activity}
     */
    final Activity getActivity() {
        return activity;
    }

    /**
     * Returns the view that is the contentView of the Activity.
     *
     * @return an {@link ViewGroup}
     */
    final ViewGroup getRootLayout() {
        Utils.assertRunningOnMainThread();
        return rootLayout;
    }

    /** Returns the {@link OrientationListener}. */
    final OrientationListener getOrientationListener() {
        return orientationListener;
    }

    /**
     * Removes the visible closable web view if it has no page loaded or shows a blank page.
     **/
    void onResume() {
        // A page opened in a new activity leaves this view on about:blank, so returning to the
        // activity drops the empty overlay.
        if (null != webViewWithClosableNavBar
                && webViewWithClosableNavBar.getVisibility() == View.VISIBLE) {
            String webViewURL = webViewWithClosableNavBar.getWebView().getUrl();
            if (null == webViewURL || "about:blank".equals(webViewURL)) {
                // Close current view and resume state
                removeNewClosableWebViewAndResumeOffer(true);
            }
        }
    }

    /**
     * This is here to call finish on the activity. It can be overridden to change the behavior.
     */
    protected void finishActivity() {
        Utils.assertRunningOnMainThread();
        // Set before finish() so a later notifyListenerIfFinished reports the result.
        finishRequested = true;
        activity.finish();
    }

    /** @see #webViewWithClosableNavBar */
    final DraraTixWebViewWithClosableNavBar getWebViewWithClosableNavBar() {
        return webViewWithClosableNavBar;
    }

    /**
     * Notifies the listener of reward and dismissal if {@link #finishRequested} is {@code true}.
     */
    void notifyListenerIfFinished() {
        if (finishRequested) {

            // Reward is always reported before dismissal.
            if (rewarded) {
                adListener.onAdRewarded();
            }

            adListener.onAdDismissed(dismissedByUser);
            // Marks the dismissal as reported so destroyViewer skips its own report.
            dismissHandled = true;
        }
    }

    abstract ViewGroup getWebViewContainer();

    /**
     * Pause hook, to be implemented by subclass.
     */
    abstract void onPause();

    /**
     * Back press hook, to be implemented by subclass.
     */
    abstract void onBackPressed();

    /**
     * Save-state hook, to be implemented by subclass.
     *
     * @param outState - a {@link Bundle}
     */
    abstract void onSaveInstanceState(Bundle outState);

    void onOrientationRequested(int requestedOrientation) {}

    /**
     * Stop hook, may be implemented by subclass.
     */
    void onStop() {}

    void onOrientationChanged(int orientation) {}

    void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Helper method called when cleaning up an activity.
     */
    void destroyViewer() {
        // Covers teardown without finishActivity; the listener gets reward and dismissal exactly
        // once overall.
        if (!dismissHandled) {
            if (rewarded) {
                adListener.onAdRewarded();
            }

            adListener.onAdDismissed(dismissedByUser);
        }

        // A null token removes every pending callback and message on the shared handler.
        ActivityDependencyHolder.INSTANCE.getHandler().removeCallbacksAndMessages(null);

        ActivityDependencyHolder.INSTANCE.resetInstanceFields();
        // Passes false: the viewer is going away, so there is nothing to resume.
        removeNewClosableWebViewAndResumeOffer(false);
    }

    /**
     * Given a url string, open up a new activity with this url.
     *
     * @param view            - WebView from which to navigate
     * @param url             - Url to navigate to
     * @param inOfferActivity - whether the WebView should load a blank page once the url was
     *                        opened
     * @return True if the url was opened in a new activity, false otherwise.
     */
    public boolean startNewActivityIfApplicable(
                    WebView view,
                    String url,
                    boolean inOfferActivity) {

        boolean clicked = Utils.openUrlInNewActivity(activity, url, this);
        if (clicked && inOfferActivity) {
            // Clears the original page so the closable view shows blank when the user returns,
            // which onResume then removes.
            view.loadUrl("about:blank");
        }

        return clicked;
    }


    /**
     * Adds a new closable web view to the web view container if there is none yet.
     */
    public boolean addNewClosableWebView() {
        // Only one closable web view exists at a time; a second call keeps the current one and
        // returns false.
        if (null == webViewWithClosableNavBar) {
            DraraTixLog.d("addNewClosableWebView");

            webViewWithClosableNavBar =
                    ActivityDependencyHolder.INSTANCE.getWebViewWithClosableNavBar(
                            activity,
                            this,
                            new WebView(activity)
                    );

            // The id is set before the view is added to the container.
            webViewWithClosableNavBar.setId(750);

            ViewGroup container = getWebViewContainer();
            Utils.assertRunningOnMainThread();
            // Reuses the root layout params, so the closable view fills its container.
            container.addView(webViewWithClosableNavBar, rootLayoutParams);

            return true;
        } else {
            DraraTixLog.d("webViewWithClosableNavBar is not null for addNewClosableWebView");

            return false;
        }
    }

    /**
     * Hides and removes the closable web view, if there is one.
     */
    public void removeNewClosableWebViewAndResumeOffer(boolean resumeBaseView) {
        if (null != webViewWithClosableNavBar) {
            DraraTixLog.d("removeNewClosableWebViewAndResumeOffer");

            // Hidden first, then detached from the container, its web view removed, and finally
            // all references cleared.
            webViewWithClosableNavBar.setVisibility(View.GONE);

            getWebViewContainer().removeView(webViewWithClosableNavBar);
            webViewWithClosableNavBar.removeWebView();
            webViewWithClosableNavBar = null;
            // Keeps the shared holder from handing out the removed view.
            ActivityDependencyHolder.INSTANCE.setDraraTixWebViewWithClosableNavBar(null);

        } else {
            DraraTixLog.d("webViewWithClosableNavBar null for removeNewClosableWebViewAndResumeOffer");
        }
    }

    interface OrientationListener {
        void onSetRequestedOrientation(int orientation);
    }
}
