// Stand-in for the Facebook SDK's AppInviteDialog: the invite screen is started for a result.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final String ACTION_APP_INVITE = "com.facebook.APP_INVITE";

    /**
     * This stub's result carries none of the returned data, unlike the Facebook SDK's, which gives
     * it as a Bundle.
     */
    public static final class Result {
    }

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow() {
        return ShareDialog.canShow(true);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(CallbackManager.APP_INVITE_REQUEST_CODE,
                ShareDialog.handler(callback, data -> new Result()));
    }

    public void show(AppInviteContent content) {
        ShareDialog.start(activity, ACTION_APP_INVITE, content.toParameters(), CallbackManager.APP_INVITE_REQUEST_CODE);
    }
}
