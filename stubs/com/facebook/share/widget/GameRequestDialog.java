// Stand-in for the Facebook SDK's GameRequestDialog: the request screen is started for a result.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";

    /**
     * This stub's result carries no request id or recipients, unlike the Facebook SDK's, which
     * gives both.
     */
    public static final class Result {
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(CallbackManager.GAME_REQUEST_CODE, ShareDialog.handler(callback, data -> new Result()));
    }

    public void show(GameRequestContent content) {
        ShareDialog.start(activity, ACTION_GAME_REQUEST, content.toParameters(), CallbackManager.GAME_REQUEST_CODE);
    }
}
