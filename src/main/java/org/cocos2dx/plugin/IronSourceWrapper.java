/*
 * Drives IronSource rewarded video for the cocos2d-x ads plugin through a single shared instance.
 * configDeveloperInfo runs once, picks the app key and user id, and starts the SDK with the
 * singleton as its rewarded-video listener; the activity's pause and resume are forwarded to the
 * SDK. showVideo records the placement, and SDK callbacks turn ad events into JSON status messages
 * posted through PlatformActivity as fyberStatusChange. Availability is cached from SDK callbacks
 * and read by the availability methods.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.galritra.PlatformActivity;

import java.util.Hashtable;

import org.json.JSONObject;

public class IronSourceWrapper implements InterfaceLifeCycle, RewardedVideoListener {
    static protected final String TAG = "IronSourceWrapper";
    public boolean debug;
    protected Intent intent;
    private Context context;
    public String appKey;
    public String userId;
    /**
     * Set by showVideo or the reward callback and cleared by the close and reward callbacks; it
     * tags the status messages with a placement id.
     */
    private Placement rewardedPlacement;
    private static IronSourceWrapper mAdapter = null;
    private static AdsIronSource adRef = null;
    /**
     * Static, so configDeveloperInfo acts once per process even when SDK init fails.
     */
    private static boolean isInited = false;

    /**
     * Last availability reported by the SDK or read by isRewardedVideoAvailable.
     */
    private boolean rewardedVideoIsAvailable = false;

    protected IronSourceWrapper(){}

    public void setPluginContext(Context pContext) {
        // Only the first context registers, and only for pause, resume and activity result, not
        // onCreate.
        if (context == null) {
            context = pContext;
            PluginLifeCycleListeners.registerPlugin(this);
            PluginLifeCycleListeners.addOnPauseListener(this);
            PluginLifeCycleListeners.addOnResumeListener(this);
            PluginLifeCycleListeners.addOnActivityResultListener(this);
        }
    }
    public void setAdsRef(AdsIronSource adRef) {
        // Writes the static field through this, so it is shared by every instance.
        this.adRef = adRef;
    }

    public static IronSourceWrapper getSharedWrapper() {
        if (mAdapter == null) {
            mAdapter = new IronSourceWrapper();
        }
        return mAdapter;
    }

    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // One-shot: later calls, even with other credentials, do nothing.
        if (!isInited) {
            isInited = true;
            if (cpInfo.get("appKey") != null) {
                appKey = cpInfo.get("appKey");
            }
            if (cpInfo.get("userId") != null) {
                userId = cpInfo.get("userId");
            } else { userId = IronSource.getAdvertiserId(PluginLifeCycleListeners.getActivity()); }
            this.start();
        }
    }

    private void start() {
        try {
            // The listener is the shared singleton, so callbacks update its fields even if start
            // runs on another instance.
            IronSource.setRewardedVideoListener(IronSourceWrapper.getSharedWrapper());
            IronSource.setUserId(userId);
            // Only the rewarded-video ad unit is initialized.
            IronSource.init(PluginLifeCycleListeners.getActivity(), appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
            IronSource.shouldTrackNetworkState(context, true);
            IronSource.setConsent(true);
        }
        catch (RuntimeException e) {
            Log.d(TAG, e.getLocalizedMessage());
        }
    }

    private void setIntent(Intent intent) {
        this.intent = intent;
    }

    private void resetIntent() {
        this.intent = null;
    }

    public void requestVideo(JSONObject params) {
        Log.i(TAG,"requestVideo");

    }

    public void showVideo(String placementId) {
        Log.i(TAG,"showVideo");
        // Placement info is fetched before showing so the open, close and failure callbacks can
        // report its id.
        rewardedPlacement = IronSource.getRewardedVideoPlacementInfo(placementId);
        IronSource.showRewardedVideo(placementId);
    }

    public void requestRewards(String placementId) {
        Log.i(TAG, "requestRewards:" + placementId);
        // Always posts status 0 as the response, whatever the placement id.
        PlatformActivity.postNotification("fyberVCResponse", "{\"status\": 0}");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i(TAG, "onRewardedVideoAdOpened");

        // Falls back to "unknown" when no placement was recorded; placement id 5 gives {"status":
        // 0, "placementId": "5"}.
        String rewardMessage = String.format("{\"status\": 0, \"placementId\": \"%s\"}", "unknown");
        if (this.rewardedPlacement != null) {
            int placementID = this.rewardedPlacement.getPlacementId(); // Push the actual placement ID to cocos
            rewardMessage = String.format("{\"status\": 0, \"placementId\": \"%s\"}", placementID);
        }
        PlatformActivity.postNotification("fyberStatusChange", rewardMessage);
    }

    @Override
    public void onRewardedVideoAdStarted() {
        Log.i(TAG, "onRewardedVideoAdStarted");
    }

    @Override
    public void onRewardedVideoAdEnded() {
        Log.i(TAG, "onRewardedVideoAdEnded");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i(TAG, "onRewardedVideoAdClosed");

        // The close and reward messages use the lowercase key placementid, unlike the open and
        // failure messages.
        String closedMsg = String.format("{\"status\": 1, \"placementid\": \"%s\"}", "unknown");
        if (this.rewardedPlacement != null) {
            closedMsg = String.format("{\"status\": 1, \"placementid\": \"%s\"}", this.rewardedPlacement.getPlacementId());
            // Cleared after use; if the reward callback ran first it has already cleared the
            // field, so the close message reports "unknown".
            this.rewardedPlacement = null;
        }

        PlatformActivity.postNotification("fyberStatusChange", closedMsg);
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        Log.i(TAG, "onRewardedVideoAdClicked");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        Log.i(TAG, "onRewardedVideoAdRewarded");
        // The callback's placement replaces the one from showVideo; a null argument makes the
        // message report "unknown".
        this.rewardedPlacement = placement;
        /*
        status:
         0 = AD OPENED
         1 = AD CLOSED
         2 = REWARD THIS AD PLACEMENT
         3 = ERROR, AD FAILED TO SHOW
         */

        String rewardMessage = String.format("{\"status\": 2, \"placementid\": \"%s\"}", "unknown");
        if (this.rewardedPlacement != null) {
            rewardMessage = String.format("{\"status\": 2, \"placementid\": \"%s\"}", this.rewardedPlacement.getPlacementId());
            this.rewardedPlacement = null;
        }

        PlatformActivity.postNotification("fyberStatusChange", rewardMessage);
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        Log.i(TAG, "onRewardedVideoAdShowFailed");

        // The field is not cleared here, so a close that follows a failure still reports the id.
        String rewardMessage = String.format("{\"status\": 3, \"placementId\": \"%s\"}", "unknown");
        if (this.rewardedPlacement != null) {
            rewardMessage = String.format("{\"status\": 3, \"placementId\": \"%s\"}", this.rewardedPlacement.getPlacementId());
        }

        PlatformActivity.postNotification("fyberStatusChange", rewardMessage);
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        Log.i(TAG, "onRewardedVideoAvailabilityChanged");
        this.rewardedVideoIsAvailable = available;
    }

    /**
     * The placement argument is ignored; only the cached flag is returned and the SDK is not
     * queried.
     */
    public boolean areOffersAvailable(String placement) {
        Log.i(TAG,"areOffersAvailable");
        return rewardedVideoIsAvailable;
    }

    public boolean isRewardedVideoAvailable() {
        Log.i(TAG, "isRewardedVideoAvailable");
        // A cached true returns at once; otherwise the SDK is asked and its answer cached. A true
        // then sticks until the availability callback reports false.
        if (rewardedVideoIsAvailable == true) {
            Log.i(TAG, "Yeet, let's see some ads");
            return true;
        }
        rewardedVideoIsAvailable = IronSource.isRewardedVideoAvailable();
        return rewardedVideoIsAvailable;
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onStart() {

    }

    public void onRestart() {

    }

    public void onPause() {
        // Forwarded with the activity currently held by PluginLifeCycleListeners.
        IronSource.onPause(PluginLifeCycleListeners.getActivity());
    }

    public void onResume() {
        IronSource.onResume(PluginLifeCycleListeners.getActivity());
    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    public void setDebugMode(boolean mode) {
        this.debug = mode;
    }

    public String getPluginVersion() {
        return "0.2";
    }

    public String getSDKVersion() {
        return "8.0.0";
    }
}
