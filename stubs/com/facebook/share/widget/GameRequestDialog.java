// Stand-in for the Facebook SDK's GameRequestDialog: the request screen is started for a result.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";

    public static final class Result {
        private final String requestId;
        private final List<String> to;

        Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(CallbackManager.GAME_REQUEST_CODE, ShareDialog.handler(callback, data -> {
            ArrayList<String> to = data.getStringArrayListExtra("to");
            return new Result(data.getStringExtra("request"), to == null ? new ArrayList<String>() : to);
        }));
    }

    public void show(GameRequestContent content) {
        ShareDialog.start(activity, ACTION_GAME_REQUEST, content.toParameters(), CallbackManager.GAME_REQUEST_CODE);
    }
}
