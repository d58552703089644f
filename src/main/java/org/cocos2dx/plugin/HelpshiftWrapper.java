/*
 * Bridges a cocos2d-x support plugin to the Helpshift SDK through one shared instance from
 * getSharedWrapper. The caller sets the context, which registers the instance for the activity's
 * onCreate. It also stores credentials with configDeveloperInfo and links the SupportHelpshift
 * that receives async results; the onCreate dispatch then installs the SDK. Login, push handling
 * and token registration depend on that install, which the static isInited flag records. Screen
 * calls pass the current activity from PluginLifeCycleListeners straight to Support, and the
 * remote notification count returns through PluginWrapper.onResult as a small JSON string.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;
import com.galritra.PlatformActivity;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HelpshiftWrapper implements InterfaceLifeCycle {

    static protected final String TAG = "HelpshiftWrapper";
    private boolean debug = false;
    private Context context;
    public String apiKey;
    public String domain;
    public String appId;
    /**
     * Registered with Core at the end of onCreate, and only when it is non-null at that point.
     */
    public String token;
    /**
     * Handed unchanged to Core.install as the install options map in onCreate; it stays null
     * unless a caller assigns it.
     */
    public HashMap defaultOptions;
    private static HelpshiftWrapper mAdapter = null;
    /**
     * Static, so the SupportHelpshift set through any instance receives the notification count
     * results of all of them.
     */
    private static SupportHelpshift supportRef = null;
    /**
     * Static, so it is shared by every instance. It is set in onCreate before Core.install runs,
     * and cleared again when installation throws.
     */
    private static boolean isInited = false;



    /**
     * Protected so callers obtain the single instance from getSharedWrapper.
     */
    protected HelpshiftWrapper(){

    }

    public void setPluginContext(Context pContext) {
        // Only the first call stores a context and registers for onCreate; later calls are
        // ignored. The stored context is the one used later by handlePush and login.
        if (context == null) {
            context = pContext;
            PluginLifeCycleListeners.registerPlugin(this);
            PluginLifeCycleListeners.addOnCreateListener(this);
        }
    }
    public void setSupportRef(SupportHelpshift supportRef) {
        // Writes the static field through this, so the value is shared by every instance.
        this.supportRef = supportRef;

    }

    /**
     * Created on the first call and returned on every later call.
     */
    public static HelpshiftWrapper getSharedWrapper() {
        if (mAdapter == null) {
            mAdapter = new HelpshiftWrapper();
        }
        return mAdapter;
    }

    public void registerDeviceToken(Context context, final String deviceToken){
        // Skipped until onCreate has installed the SDK, and for a null token, for example when
        // Firebase has no token yet.
        if(isInited && deviceToken != null) {
            Core.registerDeviceToken(context, deviceToken);
        }
    }

    public void handlePush(FirebaseMessagingService firebaseMessagingService, RemoteMessage remoteMessage) {
        Map<String,String> data = remoteMessage.getData();
        String data_origin = data.get("origin");
        // Only payloads whose origin equals "helpshift" reach the SDK; others are ignored here,
        // including a payload without an origin key.
        if ((data_origin != null) && data_origin.equals("helpshift")) {
            Core.handlePush(context, data);
        }
    }

    /**
     * The email and name keys are optional and read with toString; without a userId key the call
     * does nothing.
     */
    public void login(HashMap userConfigs) {
        String email = null;
        String userName = null;

        if(userConfigs.containsKey("email")) {
            email = userConfigs.get("email").toString();
            Log.i(TAG, email);
        }

        if(userConfigs.containsKey("name")) {
            userName = userConfigs.get("name").toString();
        }

        if(userConfigs.containsKey("userId")) {
            final String userId = userConfigs.get("userId").toString();
            // The identifier is set on the calling thread before the login is handed off.
            Support.setUserIdentifier(userId);
            // Copied into finals so the anonymous Runnable can capture them.
            final String fname = userName;
            final String femail = email;
            Runnable r = new Runnable() {
                public void run() {
                    Core.login(userId, fname, femail);
                }
            };
            // Core.login is not called here; it is handed to PluginWrapper.runOnMainThread.
            PluginWrapper.runOnMainThread(r);
            // The Firebase token may be null, in which case registerDeviceToken skips it.
            String token = FirebaseInstanceId.getInstance().getToken();
            this.registerDeviceToken(this.context, token);
        }
    }

    public void logout(HashMap userConfigs) {
        Log.i(TAG,"HelpshiftWrapper logout");
        Core.logout();
    }

    public void leaveBreadCrumb(String crumb) {
        Log.i(TAG,"HelpshiftWrapper leaveBreadCrumb");
        Support.leaveBreadCrumb(crumb);
    }

    public void showFAQs(HashMap userConfigs) {
        Log.i(TAG,"HelpshiftWrapper showFAQs");
        // The activity comes from the lifecycle registry, and userConfigs is passed through as the
        // SDK config map.
        Support.showFAQs(PluginLifeCycleListeners.getActivity(), userConfigs);
    }

    public void showFAQSection(String faqSectionId, HashMap userConfigs) {
        Log.i(TAG,"HelpshiftWrapper showFAQSection");
        Support.showFAQSection(PluginLifeCycleListeners.getActivity(), faqSectionId, userConfigs);
    }

    public void showSingleFAQ(String faqId, HashMap userConfigs) {
        Log.i(TAG,"HelpshiftWrapper showSingleFAQ");
        Support.showSingleFAQ(PluginLifeCycleListeners.getActivity(), faqId, userConfigs);
    }

    public void showConversation(HashMap userConfigs) {
        Log.i(TAG,"HelpshiftWrapper showConversation");
        Support.showConversation(PluginLifeCycleListeners.getActivity(), userConfigs);
    }

    public void showDynamicForm(String title, final List customFields, HashMap userConfigs) {
        Log.i(TAG,"HelpshiftWrapper showDynamicForm");
    }

    public int getNotificationCount() {
        Log.i(TAG,"HelpshiftWrapper getNotificationCount");
        // Synchronous read of the locally known count, unlike getNotificationCountFromRemote.
        return Support.getNotificationCount();
    }

    public void getNotificationCountFromRemote() {
        Log.i(TAG,"HelpshiftWrapper getNotificationCountFromRemote");
        Runnable r = new Runnable() {
            public void run() {
                // Both Handlers are built inside the main-thread runnable because a no-argument
                // Handler binds to the looper of the thread that creates it, so the replies arrive
                // on the main thread.
                Support.getNotificationCount(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // message.obj is a Bundle
                        Bundle b = (Bundle) msg.obj;
                        // "value" carries the unread count and "cache" says whether it came from
                        // the local cache; that flag only changes the log line.
                        Integer unreadCount = b.getInt("value");
                        boolean isRetrievedFromCache = b.getBoolean("cache");
                        if (isRetrievedFromCache) {
                            Log.d("Notification Count", "local" + unreadCount);
                        } else {
                            Log.d("Notification Count", "server" +unreadCount);
                        }
                        // Locale.US keeps the digits ASCII in the JSON; a count of 3 becomes
                        // {"count":3}.
                        String sCount=String.format(Locale.US, "{\"count\":%d}", unreadCount);
                        PluginWrapper.onResult(supportRef,PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED,"getNotificationCountFromRemote", "Helpshift succeeded to get Notification Count", sCount);
                    }
                }, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // A failure is still reported to supportRef, with the FAILED code and an
                        // empty JSON object.
                        String sCount="{}";
                        PluginWrapper.onResult(supportRef,PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED,"getNotificationCountFromRemote", "Helpshift failed to get Notification Count", sCount);
                    }
                });
            }
        };
        PluginWrapper.runOnMainThread(r);
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"Helpshift onCreate");
        // Set before installing so the flag is true on success; registerDeviceToken checks it.
        isInited = true;
        Core.init(Support.getInstance());
        try {
            // The Application object with which the SDK being installed.
            Core.install(PluginLifeCycleListeners.getActivity().getApplication(), apiKey, domain, appId, defaultOptions);
        } catch (InstallException e){
            // Install needs apiKey, domain and appId, so configDeveloperInfo must run before the
            // activity's onCreate is dispatched.
            Log.e(TAG, "invalid install credentials : ", e);
            isInited = false;
            return;
        }
        if(token != null) {
            Core.registerDeviceToken(PluginLifeCycleListeners.getActivity(), token);
        }
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Returns false; the dispatcher in PluginLifeCycleListeners ignores the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    public String getPluginVersion() {
        return "1.0.0";
    }

    public String getSDKVersion() {
        return "4.2.0";
    }

    /**
     * Missing keys yield null and overwrite any earlier value; the values are read only when
     * onCreate installs the SDK.
     */
    public void configDeveloperInfo(Hashtable<String, String> info) {
        apiKey = info.get("apiKey");
        domain = info.get("domain");
        appId = info.get("appId");
    }
}
