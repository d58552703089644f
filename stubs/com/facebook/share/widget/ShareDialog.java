// Stand-in for the Facebook SDK's ShareDialog: the share screen is started for a result, which says how the share ended.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookGraphResponseException;
import com.facebook.FacebookSdk;
import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

import java.util.function.Function;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String FACEBOOK_APP = "com.facebook.katana";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Links can be shared in the Facebook app or on the web; other content needs the app. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return canShow(ShareLinkContent.class.isAssignableFrom(contentType));
    }

    /** Whether the Facebook app is installed, or, where the web will do, a browser can open Facebook. */
    static boolean canShow(boolean webWillDo) {
        Context context = FacebookSdk.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo(FACEBOOK_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return webWillDo && new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com"))
                    .resolveActivity(packageManager) != null;
        }
    }

    /**
     * How a screen's result reaches its callback: cancelled, an error (a Graph error when the
     * service answered with one), or success built from the result's data.
     */
    static <R> CallbackManager.ResultHandler handler(final FacebookCallback<R> callback, final Function<Intent, R> success) {
        return (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data != null && data.getStringExtra("error") != null) {
                String message = data.getStringExtra("error");
                callback.onError(data.getBooleanExtra("graph_error", false)
                        ? new FacebookGraphResponseException(new GraphResponse(null, new FacebookRequestError()), message)
                        : new FacebookException(message));
            } else {
                callback.onSuccess(success.apply(data == null ? new Intent() : data));
            }
            return true;
        };
    }

    static void start(Activity activity, String action, Bundle params, int requestCode) {
        activity.startActivityForResult(new Intent(action).putExtras(params), requestCode);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(CallbackManager.SHARE_REQUEST_CODE,
                handler(callback, data -> new Sharer.Result(data.getStringExtra("postId"))));
    }

    public void show(ShareContent content) {
        start(activity, ACTION_SHARE, content.toParameters(), CallbackManager.SHARE_REQUEST_CODE);
    }
}
