// Stand-in for the IronSource ad SDK: it keeps what it is handed; placements, availability and ad events are the service's.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO }

    public static final String ACTION_SHOW_REWARDED_VIDEO = "com.ironsource.SHOW_REWARDED_VIDEO";

    /** What the app handed the SDK. */
    public static String appKey;
    public static String userId;
    public static List<AD_UNIT> adUnits;
    public static boolean consent;
    public static boolean trackNetworkState;
    public static boolean resumed;
    public static RewardedVideoListener rewardedVideoListener;
    /** The service's placements, by name, and whether it has a video ready. */
    public static final Map<String, Placement> placements = new HashMap<String, Placement>();
    public static boolean rewardedVideoAvailable;

    private static Activity activity;

    /** The device's advertising id from Play services, or "" when they can't give one. */
    public static String getAdvertiserId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return "";
        }
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void init(Activity initActivity, String key, AD_UNIT... units) {
        activity = initActivity;
        appKey = key;
        adUnits = Arrays.asList(units);
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        trackNetworkState = track;
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        return placements.get(placementName);
    }

    /** Shows the service's video screen for that placement. */
    public static void showRewardedVideo(String placementName) {
        activity.startActivity(new Intent(ACTION_SHOW_REWARDED_VIDEO).putExtra("placement", placementName));
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void onPause(Activity pausedActivity) {
        resumed = false;
    }

    public static void onResume(Activity resumedActivity) {
        activity = resumedActivity;
        resumed = true;
    }
}
