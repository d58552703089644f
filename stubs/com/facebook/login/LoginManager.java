// Stand-in for the Facebook SDK's LoginManager: the login screen is started for a result, which carries the token it gave.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra("access_token") == null) {
                callback.onError(new FacebookException(data == null ? "No result" : String.valueOf(data.getStringExtra("error"))));
            } else {
                List<String> granted = data.getStringArrayListExtra("granted");
                List<String> declined = data.getStringArrayListExtra("declined");
                AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                        granted == null ? Collections.<String>emptyList() : granted,
                        declined == null ? Collections.<String>emptyList() : declined);
                AccessToken.setCurrentAccessToken(token);
                // This stub's LoginResult is empty, while the SDK's carries the new access token
                // and the granted and declined permissions.
                callback.onSuccess(new LoginResult());
            }
            return true;
        });
    }

    private void logIn(Activity activity, Collection<String> permissions, String kind) {
        // The service keeps the two kinds apart: a login asks for read or for publish permissions.
        for (String permission : permissions) {
            if ((permission.startsWith("publish") || permission.startsWith("manage")) != kind.equals("publish")) {
                throw new FacebookException("A " + kind + " login can't ask for " + permission);
            }
        }
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("kind", kind)
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions)), CallbackManager.LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, "read");
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, "publish");
    }

    /**
     * This stub clears only the token; the SDK also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
