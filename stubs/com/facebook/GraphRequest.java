// Stand-in for the Facebook SDK's GraphRequest: a GET to the Graph service at FacebookSdk.graphUrl, answered on the main looper.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private String graphPath;
    private Bundle parameters = new Bundle();
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", response -> callback.onCompleted(
                response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response));
    }

    public final void setGraphPath(String path) {
        graphPath = path;
    }

    public final void setParameters(Bundle params) {
        parameters = params;
    }

    private GraphResponse execute() {
        Uri.Builder url = Uri.parse(FacebookSdk.graphUrl).buildUpon().appendEncodedPath(graphPath);
        for (String key : parameters.keySet()) {
            url.appendQueryParameter(key, parameters.getString(key));
        }
        // A null access token throws here in this stub, while the SDK sends the request without a
        // user token.
        url.appendQueryParameter("access_token", accessToken.getToken());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            JSONObject error = json.optJSONObject("error");
            if (error != null || status >= 400) {
                // This stub's error carries no code or message, unlike the SDK's, which describes
                // the failure.
                return new GraphResponse(null, new FacebookRequestError());
            }
            return new GraphResponse(json, null);
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError());
        }
    }

    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final GraphResponse response = execute();
            main.post(() -> callback.onCompleted(response));
        }).start();
    }
}
