/*
 * Connects a plugin layer to the Facebook Android SDK through one shared object that hears
 * activity lifecycle events. setPluginContext registers the object for those events. onCreate then
 * starts the SDK and builds one CallbackManager, on which the login, share and game-request
 * callbacks are registered, so it must run before login, share, sendRequest or onActivityResult.
 * The public methods start SDK flows that return later through onActivityResult into that manager,
 * or through async Graph callbacks. Each outcome is passed to PluginWrapper.onResult, addressed to
 * the static user or share reference, with a method name and a payload string. The
 * callbackForLogin flag, set by login or requestPermissions, decides how the shared login callback
 * labels its result.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookGraphResponseException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.galritra.PlatformActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements InterfaceLifeCycle so lifecycle and activity-result events reach this object once
 * setPluginContext has registered it; most hooks are empty, and the work is done in onCreate and
 * onActivityResult.
 */
public class FacebookWrapper implements InterfaceLifeCycle {
    /**
     * These targets are static, so every instance shares them; userRef receives the login, logout,
     * permission and runQuery results.
     */
    private static UserFacebook userRef;
    /**
     * shareRef receives the results for share, request, friends, invite, message and uploadPhoto.
     */
    private static ShareFacebook shareRef;
    private static AnalyticsFacebook analyticsRef;
    private Context context;
    protected static final String TAG = "FacebookWrapper";
    /**
     * Set by configDeveloperInfo or at the end of onCreate; only configDeveloperInfo reads it, to
     * return early.
     */
    private static boolean isInited;
    private boolean debug = false;
    /**
     * Lazily created singleton returned by getSharedWrapper.
     */
    private static FacebookWrapper mAdapter = null;
    /**
     * Created on first use by logIAP from context, so logIAP relies on setPluginContext having
     * stored a context.
     */
    private AppEventsLogger logger;
    /**
     * Shared by every callback registration in this class; onActivityResult forwards to it, so it
     * must exist (onCreate has run) before any activity result arrives.
     */
    private CallbackManager callbackManager;
    /**
     * Built once in onCreate and reused by share; uploadPhoto also registers its own callback on
     * it.
     */
    ShareDialog shareDialog;
    /**
     * Kept in a field so share can register it again after uploadPhoto has registered a different
     * callback.
     */
    FacebookCallback<Sharer.Result> shareCallback;
    /**
     * Built in onCreate; sendRequest shows content on it, so sendRequest needs onCreate to have
     * run first.
     */
    GameRequestDialog requestDialog;
    /**
     * Static string form of the deferred app link target; null until the deferred fetch delivers a
     * target URI.
     */
    private static String appLinkData;

    /**
     * Protected so callers normally obtain the instance through getSharedWrapper.
     */
    protected FacebookWrapper() {
    }

    /**
     * Only the first call with a non-null context stores it and registers the listeners; later
     * calls are ignored, so a plugin is never registered twice. A call with null leaves the guard
     * open, so the next call still registers.
     */
    public void setPluginContext(Context context) {
        if (this.context == null) {
            this.context = context;
            PluginLifeCycleListeners.registerPlugin(this);
            PluginLifeCycleListeners.addOnDestroyListener(this);
            PluginLifeCycleListeners.addOnStartListener(this);
            PluginLifeCycleListeners.addOnStopListener(this);
            PluginLifeCycleListeners.addOnPauseListener(this);
            PluginLifeCycleListeners.addOnResumeListener(this);
            PluginLifeCycleListeners.addOnRestartListener(this);
            PluginLifeCycleListeners.addOnActivityResultListener(this);
            PluginLifeCycleListeners.addOnCreateListener(this);
            PluginLifeCycleListeners.addOnSaveInstanceStateListener(this);
        }
    }

    /**
     * Each setter overwrites a static field, so the new reference applies to all instances.
     */
    public void setUserRef(UserFacebook ref) {
        userRef = ref;
    }

    public void setShareRef(ShareFacebook ref) {
        shareRef = ref;
    }

    public void setAnalyticsRef(AnalyticsFacebook ref) {
        analyticsRef = ref;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FacebookWrapper getSharedWrapper() {
        if (mAdapter == null) {
            mAdapter = new FacebookWrapper();
        }
        return mAdapter;
    }

    /**
     * The cpInfo table is not read; the method only marks the wrapper as initialized, and it
     * returns at once if onCreate or an earlier call has already done so.
     */
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        if (isInited) {
            return;
        }
        isInited = true;
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package com.facebook.katana is
     * absent, which leaves result false; if no exception is thrown, result becomes true.
     */
    private boolean isNativeAppInstalled() {
        boolean result = false;
        try {
            PluginLifeCycleListeners.getActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Order matters here: the SDK is initialized before activateApp, the login manager and the
     * dialogs use it, and callbackManager is created before any registerCallback call that takes
     * it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        // Facebook init
        FacebookSdk.sdkInitialize(PluginLifeCycleListeners.getActivity().getApplicationContext());

        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(PluginLifeCycleListeners.getActivity().getApplication());

        // An App Link in the launching intent is only logged; appLinkData is filled only by the
        // deferred fetch in the else branch.
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(PluginLifeCycleListeners.getActivity(), PluginLifeCycleListeners.getActivity().getIntent());
        if (targetUrl != null) {
            Log.i(TAG, "App Link Target URL: " + targetUrl.toString());
        } else {
            // The handler runs when the SDK finishes the fetch, not during onCreate. A null result
            // or null target stores nothing, and getAppLinkData then keeps returning "".
            AppLinkData.fetchDeferredAppLinkData(PluginLifeCycleListeners.getActivity(),
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            Log.i(TAG, "onDeferredAppLinkDataFetched");
                            if (appLinkData != null) {
                                Uri deferredTargetUri = appLinkData.getTargetUri();
                                if (deferredTargetUri != null) {
                                    Log.i(TAG, "Data: " + deferredTargetUri.toString());
                                    // Stored for later polling through getAppLinkData, and also
                                    // pushed at once as a FacebookAppLinkData notification.
                                    FacebookWrapper.appLinkData = deferredTargetUri.toString();
                                    PlatformActivity.postNotificationJava("FacebookAppLinkData", deferredTargetUri.toString());
                                }
                            }
                        }
                    });
        }

        callbackManager = CallbackManager.Factory.create();

        // One callback serves both login and requestPermissions. callbackForLogin is read when the
        // SDK reports back, so after requestPermissions has set it false, a success is reported as
        // "requestPermissions" with payload "{}" instead of the token.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i(TAG, "LoginResult onSuccess");
                        if (callbackForLogin) {
                            // On success the payload is the token string of the current access
                            // token.
                            AccessToken accessToken = AccessToken.getCurrentAccessToken();
                            PluginWrapper.onResult(userRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "login", "login success", accessToken.getToken());
                        } else {
                            PluginWrapper.onResult(userRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "requestPermissions", "requestPermissions success", "{}");
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "LoginResult onCancel");
                        if (callbackForLogin) {
                            PluginWrapper.onResult(userRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_CANCELLED, "login", "login canceled", "");
                        } else {
                            PluginWrapper.onResult(userRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_CANCELLED, "requestPermissions", "requestPermissions canceled", "{}");
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.i(TAG, "LoginResult onError");
                        if (callbackForLogin) {
                            PluginWrapper.onResult(userRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "login", "login error", "");
                        } else {
                            PluginWrapper.onResult(userRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "requestPermissions", "requestPermissions error", "{}");
                        }
                    }
                });

        shareDialog = new ShareDialog(PluginLifeCycleListeners.getActivity());
        // The assignment inside the call keeps a reference to this callback in shareCallback for
        // share to register again later.
        shareDialog.registerCallback(callbackManager, shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "share", "share success", null);
            }

            @Override
            public void onCancel() {
                PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_CANCELLED, "share", "share cancelled", null);
            }

            @Override
            public void onError(FacebookException error) {
                PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "share", "share FAILURE", null);
            }
        });

        // Game request outcomes go to shareRef under the method name "request", each with a null
        // payload.
        requestDialog = new GameRequestDialog(PluginLifeCycleListeners.getActivity());
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "request", "request success", null);
            }

            @Override
            public void onCancel() {
                PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_CANCELLED, "request", "request cancelled", null);
            }

            @Override
            public void onError(FacebookException error) {
                PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "request", "request FAILURE", null);
            }
        });

        // Marks the wrapper initialized so a later configDeveloperInfo call returns early.
        FacebookWrapper.isInited = true;
    }

    /**
     * Maps "no deferred link yet" (null) to "", so callers always receive a string.
     */
    public String getAppLinkData() {
        return (FacebookWrapper.appLinkData != null) ? FacebookWrapper.appLinkData : "";
    }

    /**
     * Parses a JSON array string into a list, e.g. "[\"email\",\"user_friends\"]" gives [email,
     * user_friends]. Null input gives the three default read permissions. On malformed JSON the
     * stack trace is printed and the method returns whatever was added before the failure,
     * possibly an empty list.
     */
    private List convertPermissions(String permissions) {
        List readPermissions = new ArrayList();
        if (permissions != null) {
            try {
                JSONArray jsonPermissions = new JSONArray(permissions);
                for (int i = 0; i < jsonPermissions.length(); i++) {
                    readPermissions.add(jsonPermissions.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String[] tmpPermissions = {"public_profile", "email", "user_friends"};
            // Arrays.asList returns a fixed-size list backed by the array; the list is only passed
            // to the SDK.
            readPermissions = Arrays.asList(tmpPermissions);
        }
        return readPermissions;
    }

    /**
     * Written by login (true) and requestPermissions (false) and read later in the shared login
     * callback, so the most recent of those two calls decides how the pending result is labeled.
     */
    private boolean callbackForLogin = true;

    /**
     * With a current access token this reports success at once with an empty payload and opens no
     * dialog. Otherwise the "permissions" entry (or the defaults when it is absent) starts a
     * read-permission login, whose outcome arrives through the callback registered in onCreate.
     * param must not be null.
     */
    public void login(Hashtable<String, String> param) {
        Log.i(TAG, "login");
        callbackForLogin = true;
        if (isLogined()) {
            PluginWrapper.onResult(userRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "login", "Already logged in", "");
        } else {
            List<String> readPermissions = convertPermissions(param.get("permissions"));

            LoginManager.getInstance().logInWithReadPermissions(PluginLifeCycleListeners.getActivity(), readPermissions);
        }
    }

    /**
     * Runs on the main thread through PluginWrapper, and reports success right after logOut
     * returns.
     */
    public void logout() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logOut();
                PluginWrapper.onResult(userRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "logout", "Logout success?", "");
            }
        });
    }

    public void getProfile() {
        Log.i(TAG, "no longer used");
    }

    /**
     * Returns the CallbackManager's answer, which is true when a callback registered on it handled
     * this request code.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        System.out.println("onSaveInstanceState");
    }

    /**
     * Builds a JSON string by hand from the current token, e.g. granted {email, public_profile}
     * and nothing declined give {"granted":["email","public_profile"], "declined":[]}. Element
     * order follows the sets' iteration order, and names are inserted without escaping. It
     * requires a current access token.
     */
    public String getPermissions() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Set<String> declinedPermissions = accessToken.getDeclinedPermissions();
        String declined = "[";
        boolean first = true;
        for (String perm : declinedPermissions) {
            if (!first) {
                declined += ",";
            }
            declined += "\"" + perm + "\"";
            first = false;
        }
        declined += "]";

        Set<String> permissions = accessToken.getPermissions();
        String granted = "[";
        first = true;
        for (String perm : permissions) {
            if (!first) {
                granted += ",";
            }
            granted += "\"" + perm + "\"";
            first = false;
        }
        granted += "]";

        return String.format("{\"granted\":%s, \"declined\":%s}", granted, declined);
    }

    /**
     * Exact, case-sensitive membership test on the granted set of the current token, so a token
     * must exist.
     */
    public Boolean checkPermission(String permission) {
        Log.i(TAG, "checkPermission:" + permission);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Set<String> permissions = accessToken.getPermissions();
        return permissions.contains(permission);
    }

    /**
     * Only the string values of the object are used; keys are ignored and non-string values are
     * skipped. For example {"a":"email","b":"user_friends"} starts a read login for both. An
     * object with no string values reports success at once with "{}".
     */
    public void requestPermissions(JSONObject permissions) {
        Log.i(TAG, "requestPermissions");
        // Set before any SDK call so the shared login callback labels this flow
        // "requestPermissions".
        callbackForLogin = false;
        Iterator<String> it = permissions.keys();
        List<String> read_permissions = new ArrayList<String>();
        Boolean publish_actions = false;
        while (it.hasNext()) {
            String key = it.next();
            try {
                if (permissions.get(key) instanceof String) {
                    String value = (String) permissions.get(key);
                    Log.i(TAG, value);
                    read_permissions.add(value);
                    if (value.equals("publish_actions")) {
                        publish_actions = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (read_permissions.size() > 0) {
            // If "publish_actions" is among the values, it alone goes through the publish-permission
            // login, which takes no read permission; otherwise the list goes through the
            // read-permission login.
            if (publish_actions) {
                LoginManager.getInstance().logInWithPublishPermissions(PluginLifeCycleListeners.getActivity(), Arrays.asList("publish_actions"));
            } else {
                LoginManager.getInstance().logInWithReadPermissions(PluginLifeCycleListeners.getActivity(), read_permissions);
            }
        } else {
            PluginWrapper.onResult(userRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "requestPermissions", "Already has permissions", "{}");
        }
    }

    /**
     * Param1 is a Graph path with an optional query string, and Param2 is the method name used to
     * report the result. If either is missing, failure is reported under "runQuery" instead of
     * that name.
     */
    public void runQuery(JSONObject parameters) {
        Log.i(TAG, "runQuery");

        String query;
        final String callbackName;
        try {
            query = parameters.getString("Param1");
            callbackName = parameters.getString("Param2");
        } catch (JSONException e) {
            e.printStackTrace();
            PluginWrapper.onResult(userRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "runQuery", "runQuery FAILED", null);
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            // newMeRequest supplies a request object with a JSON-object callback; setGraphPath
            // below replaces its path, so the callback receives the response of whatever path was
            // given.
            GraphRequest request =
                    GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject json, GraphResponse response) {
                            // A null json object is reported as failure with a null payload;
                            // otherwise the whole object goes back as a string.
                            if (json != null) {
                                String jsonString = json.toString();
                                PluginWrapper.onResult(userRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, callbackName, "runQuery success", jsonString);
                            } else {
                                PluginWrapper.onResult(userRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, callbackName, "runQuery FAILED", null);
                            }
                        }
                    });
            Bundle params = new Bundle();
            // Pattern.quote is needed because split takes a regex and "?" is a metacharacter.
            // Trace: "me/friends?fields=id,name&limit=10" gives the path "me/friends" and the
            // query "fields=id,name&limit=10", and text after a second "?" is dropped.
            String[] queryPathSplit = query.split(Pattern.quote("?"));
            String graphPath = queryPathSplit[0];
            if (queryPathSplit.length > 1) {
                String querySplit[] = queryPathSplit[1].split(Pattern.quote("&"));
                for (String keyValue : querySplit) {
                    // Each "key=value" pair is split on "=". The first piece becomes the Bundle
                    // key and the second becomes its value ("" for a key with no "=").
                    String[] fieldSplit = keyValue.split(Pattern.quote("="));
                    // Pieces after the second are dropped, so "a=b=c" maps a to b; from the trace
                    // above, fields becomes "id,name" and limit becomes "10".
                    params.putString(fieldSplit[0], fieldSplit.length > 1 ? fieldSplit[1] : "");
                }
            }
            request.setGraphPath(graphPath);
            request.setParameters(params);
            // Returns at once; the callback above delivers the result later.
            request.executeAsync();
        } else {
            PluginWrapper.onResult(userRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, callbackName, "runQuery FAILED", null);
        }
    }

    /**
     * Reports under "friends" to shareRef, including the no-token case.
     */
    public void getFriends() {
        Log.i(TAG, "getFriends");

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest request =
                    GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray json, GraphResponse response) {
                            // Success is decided by the response error, not by json; each friend
                            // object is then joined into a JSON array string, and an entry whose
                            // getJSONObject throws is skipped.
                            FacebookRequestError error = response.getError();
                            if (error == null) {
                                StringBuilder list = new StringBuilder();
                                list.append("[");
                                boolean first = true;
                                for (int i = 0; i < json.length(); i++) {
                                    try {
                                        JSONObject jsonObject = json.getJSONObject(i);
                                        if (!first) {
                                            list.append(",");
                                        } else {
                                            first = false;
                                        }
                                        list.append(jsonObject.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                list.append("]");
                                PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "friends", "getFriends success", list.toString());
                            } else {
                                PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "friends", "getFriends FAILURE", null);
                            }
                        }
                    });
            Bundle params = new Bundle();
            params.putString("fields", "id,name,first_name,last_name,picture.type(square)");
            // Asks for up to 5000 friends in the one response this callback handles.
            params.putString("limit", "5000");
            request.setParameters(params);
            request.executeAsync();
        } else {
            PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "friends", "getFriends FAILED", null);
        }
    }

    /**
     * Requires a current access token. Only the "link" entry of info is read, and it is parsed
     * into the content URL.
     */
    public void share(Hashtable<String, String> info) {
        Log.i(TAG, "share");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                if (info.get("link") != null) {
                    builder.setContentUrl(Uri.parse(info.get("link")));
                }

                ShareLinkContent content = builder.build();
                // uploadPhoto may have put its own callback in place of this one.
                shareDialog.registerCallback(callbackManager, shareCallback);
                shareDialog.show(content);
            }
        } else {
            PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "share", "share FAILURE", null);
        }
    }

    /**
     * Builds a new AppInviteDialog on each call and registers its callback on the shared
     * CallbackManager, which is how the invite outcome returns via onActivityResult. When the
     * dialog cannot be shown, failure is reported at once.
     */
    public void sendInvite(Hashtable<String, String> info) {
        Log.i(TAG, "sendInvite");
        String appLinkUrl = info.get("appLinkURL");
        if (AppInviteDialog.canShow()) {
            AppInviteContent.Builder builder = new AppInviteContent.Builder();
            builder.setApplinkUrl(appLinkUrl);
            String previewImageUrl = info.get("appInvitePreviewImageURL");
            if (previewImageUrl != null) {
                builder.setPreviewImageUrl(previewImageUrl);
            }
            AppInviteContent content = builder.build();
            AppInviteDialog appInviteDialog = new AppInviteDialog(PluginLifeCycleListeners.getActivity());
            appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    Log.i(TAG, "sendInvite onSuccess");
                    PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "invite", "invite success", "");
                }

                @Override
                public void onCancel() {
                    Log.i(TAG, "sendInvite onCancel");
                    PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_CANCELLED, "invite", "invite cancelled", "");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.i(TAG, "sendInvite onError");
                    PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "invite", "invite FAILURE", "");
                }
            });
            appInviteDialog.show(content);

        } else {
            PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "invite", "invite FAILURE", "");
        }

    }

    /**
     * Each optional entry sets its field only when present; the content is shown on the
     * requestDialog created in onCreate, and its result arrives through the callback registered
     * there.
     */
    public void sendRequest(Hashtable<String, String> info) {
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        if (info.get("title") != null) {
            builder.setTitle(info.get("title"));
        }
        if (info.get("message") != null) {
            builder.setMessage(info.get("message"));
        }
        if (info.get("objectID") != null) {
            builder.setObjectId(info.get("objectID"));
        }
        if (info.get("data") != null) {
            builder.setData(info.get("data"));
        }
        // Index into the SDK's ActionType enum
        if (info.get("actionType") != null) {
            // The number is an ordinal into values(), so "0" selects the first ActionType
            // constant; parseInt throws NumberFormatException on non-numeric text.
            int actionType = Integer.parseInt(info.get("actionType"));
            builder.setActionType(GameRequestContent.ActionType.values()[actionType]);
        }
        // Index into the SDK's Filters enum
        if (info.get("filters") != null) {
            // Uses the same ordinal rule as actionType, applied to Filters.
            int filters = Integer.parseInt(info.get("filters"));
            builder.setFilters(GameRequestContent.Filters.values()[filters]);
        }
        if (info.containsKey("recipients")) {
            List<String> recipients = new ArrayList<String>();

            // The regex "[,]" matches a single comma, so "id1,id2" gives [id1, id2]; the list is
            // copied into a modifiable ArrayList.
            recipients.addAll(Arrays.asList(info.get("recipients").split("[,]")));
            builder.setRecipients(recipients);
        }
        if (info.containsKey("recipientSuggestions")) {
            List<String> recipientSuggestions = new ArrayList<String>();
            recipientSuggestions.addAll(Arrays.asList(info.get("recipientSuggestions").split("[,]")));
            builder.setSuggestions(recipientSuggestions);
        }

        GameRequestContent content = builder.build();

        requestDialog.show(content);
    }

    public void sendMessage(Hashtable<String, String> info) {
        // Always reports failure under "message"; info is not read.
        PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "message", "you can't send messages with the facebook sdk", "");
    }

    /**
     * Param1 is the amount and Param2 is an ISO 4217 code. For example 0.99 and "USD" log a
     * purchase of 0.99 USD. BigDecimal.valueOf goes through Double.toString, so the amount stays
     * 0.99 rather than its binary expansion, and Currency.getInstance throws
     * IllegalArgumentException for an unknown code.
     */
    public void logIAP(JSONObject parameters) {
        System.out.println(parameters.toString());

        double value;
        String currency;
        try {
            value = parameters.getDouble("Param1");
            currency = parameters.getString("Param2");
        } catch (JSONException e) {
            System.err.println("No value parameter! Breaking!");
            e.printStackTrace();
            return;
        }

        if (this.logger == null) {
            this.logger = AppEventsLogger.newLogger(this.context);
        }

        this.logger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency));
    }

    /**
     * Param1 is a local image file path and Param2 is the hashtag; a missing parameter is reported
     * as failure by the catch at the end.
     */
    public void uploadPhoto(JSONObject parameters) {
        try {
            String imagePath = parameters.getString("Param1");
            String hashtag = parameters.getString("Param2");

            // decodeFile returns null when the file cannot be read or decoded.
            Bitmap image = BitmapFactory.decodeFile(imagePath);
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .setShareHashtag(new ShareHashtag.Builder().setHashtag(hashtag).build())
                    .build();

            FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    String postId = result.getPostId();
                    // Puts the same post id under both keys, e.g. "123" gives {"id": "123",
                    // "post_id": "123" }; a null id is formatted as the text null.
                    String json = String.format("{\"id\": \"%s\", \"post_id\": \"%s\" }", postId, postId);
                    PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "uploadPhoto", "Facebook UploadPhoto success", json);
                }

                @Override
                public void onCancel() {
                    PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_CANCELLED, "uploadPhoto", "Facebook UploadPhoto cancelled", "");
                }

                @Override
                public void onError(FacebookException error) {
                    // An error that carries a Graph response is reported with CANCELLED status,
                    // and any other error with FAILED status; both pass the exception message as
                    // payload.
                    if (error instanceof FacebookGraphResponseException) {
                        FacebookGraphResponseException graphError = (FacebookGraphResponseException) error;
                        if (graphError.getGraphResponse() != null) {
                            PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_CANCELLED, "uploadPhoto", "Facebook UploadPhoto failed", graphError.getMessage());
                            return;
                        }
                    }
                    PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "uploadPhoto", "Facebook UploadPhoto failed", error.getMessage());
                }
            };
            // Registering on shareDialog attaches this callback to the shared CallbackManager,
            // which routes the activity result back here; share() registers its own again.
            shareDialog.registerCallback(callbackManager, callback);
            // The content is shown on a separate ShareDialog built here; its result comes back
            // through the shared CallbackManager.
            ShareDialog dialog = new ShareDialog(PluginLifeCycleListeners.getActivity());
            dialog.show(content);
        } catch (JSONException ex) {
            // Reached when Param1 or Param2 is missing or not a string.
            PluginWrapper.onResult(shareRef, PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "uploadPhoto", "Facebook UploadPhoto failed", ex.getMessage());
        }
    }

    /**
     * Returns "" rather than null when no current token exists.
     */
    public String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            return accessToken.getToken();
        }
        return "";
    }

    /**
     * Counts as logged in whenever a current token object exists.
     */
    public boolean isLogined() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * True adds REQUESTS to the SDK's logging behaviors; false only records the flag and does not
     * remove a behavior added earlier.
     */
    public void setDebugMode(boolean debug) {
        if (debug) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        }
        this.debug = debug;
    }

    /**
     * Always returns null.
     */
    public String getSessionID() {
        return null;
    }

    /**
     * Both version getters return fixed strings and do not query the SDK.
     */
    public String getPluginVersion() {
        return "1.0.0";
    }

    public String getSDKVersion() {
        return "4.23.0";
    }
}
