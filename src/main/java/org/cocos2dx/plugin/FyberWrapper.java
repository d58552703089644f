/*
 * Connects a cocos2d-x game to the Fyber SDK for rewarded video, virtual currency and the
 * offerwall, through one shared instance returned by getSharedWrapper. setPluginContext must run
 * first: it stores the context and registers this instance for pause, resume and activity-result
 * callbacks. configDeveloperInfo then reads the credentials once and starts the SDK, and onResume
 * starts it again each time. Rewarded video takes two steps: requestVideo asks for an ad, the
 * RequestCallback methods store the returned Intent and report availability, showVideo launches
 * it, and onActivityResult posts the outcome. Each result reaches the game as a JSON string posted
 * through PlatformActivity.postNotificationJava under a fixed notification name.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.user.User;
import com.fyber.utils.FyberLogger;
import com.galritra.PlatformActivity;

import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class acts as a wrapper for the Fyber SDK methods.
 */

public class FyberWrapper implements RequestCallback, InterfaceLifeCycle {

    protected static final String TAG = "FyberWrapper";
    /**
     * The single shared instance, created on the first getSharedWrapper call and returned by every
     * later one.
     */
    private static FyberWrapper mAdapter = null;
    private static AdsFyber adRef; // ref to the ads plugin class
    /**
     * The two request codes must differ so onActivityResult can tell a rewarded video result from
     * an offerwall result.
     */
    protected final static int OFFERWALL_REQUEST_CODE = 8795;
    protected final static int REWARDED_VIDEO_REQUEST_CODE = 8796;

    private VirtualCurrencyRequester virtualCurrencyRequester;
    private boolean debug = false;
    /**
     * The rewarded-video Intent delivered by onAdAvailable. Non-null means a video is ready to
     * show; it is cleared once launched or when a request fails.
     */
    protected Intent intent;
    public String appId;
    public String userId;
    public String secToken;
    /**
     * While true, start refuses to start the SDK until a userId has been configured.
     */
    public boolean requireUserId = true;
    public boolean toastOn = false;
    /**
     * Set by requestVideo and cleared by the three request callbacks or by a missing parameter;
     * while set, requestVideo ignores new calls.
     */
    private boolean requestInProgress = false;
    /**
     * Set by showVideo and cleared in onActivityResult, so no new video request starts while a
     * video is on screen.
     */
    private boolean videoInProgress = false;
    private Context context;
    /**
     * Last availability posted by sendOffersAreAvailable, returned as is by areOffersAvailable.
     */
    private boolean areOffersAvailable = false;
    /**
     * Placement of the latest requestVideo call, echoed in the callback and status notifications.
     */
    private String placementId;

    protected FyberWrapper()
    {

    }

    /**
     * Only a call made while context is still null takes effect, so the listeners are registered
     * once rather than on every call.
     */
    public void setPluginContext(Context aContext)
    {
        if (context == null) {
            context = aContext;
            areOffersAvailable = false;
            // Logging is switched on here whatever setDebugMode is later given.
            FyberLogger.enableLogging(true);
            PluginLifeCycleListeners.registerPlugin(this);
            PluginLifeCycleListeners.addOnPauseListener(this);
            PluginLifeCycleListeners.addOnResumeListener(this);
            PluginLifeCycleListeners.addOnActivityResultListener(this);

        }
    }

    public void setAdsRef(AdsFyber ref)
    {
        adRef = ref;
    }

    public static FyberWrapper getSharedWrapper() {

        if (mAdapter == null) {
            mAdapter = new FyberWrapper();
        }

        return mAdapter;
    }

    /**
     * Static, so configDeveloperInfo applies keys only once per process; later calls with other
     * values are ignored.
     */
    private static boolean isInited = false;

    public void configDeveloperInfo(Hashtable<String, String> keyValPairs) {

        if(!isInited) {
            isInited = true;

            // A missing key leaves its field unchanged. For toastOn, any value other than "true"
            // (in any case) gives false.
            if (keyValPairs.get("appId") != null)
                this.appId = keyValPairs.get("appId");
            if (keyValPairs.get("secToken") != null)
                this.secToken = keyValPairs.get("secToken");
            if (keyValPairs.get("userId") != null)
                this.userId = keyValPairs.get("userId");
            if (keyValPairs.get("toastOn") != null)
                toastOn = Boolean.parseBoolean(keyValPairs.get("toastOn"));
            this.start();

        }

    }

    private void start() {
        // Without a userId this only logs and the SDK stays unstarted; onResume calls start again,
        // so the start is retried then.
        if (requireUserId && this.userId == null) {
            Log.d(TAG, "Set a userId before stating Fyber");
        } else {

            try {
                // Consent is set before the SDK is started.
                User.setGdprConsent(true, this.context);

                Fyber.with(this.appId, PluginLifeCycleListeners.getActivity())
                        .withUserId(this.userId)
                        .withSecurityToken(this.secToken)
                        .withManualPrecaching()
                        .start();
            } catch (RuntimeException e) {
                // A RuntimeException from the builder is caught and logged, so a bad configuration
                // does not propagate to the caller.
                Log.d(TAG, e.toString());
            }
        }
    }
    private void setIntent(Intent anIntent)
    {
        intent = anIntent;
    }
    private void resetIntent()
    {
        this.intent = null;
    }
    protected boolean isIntentAvailable() {
        return (this.intent != null);
    }

    /**
     * Builds the currency requester attached to each rewarded-video request. Success and both
     * error paths map onto two notification names, and toastOn decides whether the user is told of
     * a reward.
     */
    private VirtualCurrencyRequester getVirtualCurrencyRequester(final String currencyIDF)
    {
       return VirtualCurrencyRequester.create(new VirtualCurrencyCallback() {
                                               @Override
                                               public void onError(VirtualCurrencyErrorResponse error) {
                                                   PlatformActivity.postNotificationJava( "FyberVCDidReceiveFailedWithError",
                                                           String.format(Locale.US, "{ \"errorMessage\":\"%s\" }", error.getErrorMessage()));
                                               }

                                               @Override
                                               public void onSuccess(VirtualCurrencyResponse response) {

                                                   // %f prints deltaOfCoins with six decimals, so 5.0
                                                   // becomes 5.000000; Locale.US keeps a dot as the
                                                   // decimal separator.
                                                   PlatformActivity.postNotificationJava( "FyberVCDidReceiveDeltaOfCoinsResponse", String.format(Locale.US,"{\"deltaOfCoins\":%f, \"currencyId\":\"%s\", \"currencyName\":\"%s\", \"latestTransactionId\":\"%s\"}", response.getDeltaOfCoins(), response.getCurrencyId(), response.getCurrencyName(), response.getLatestTransactionId()));


                                               }

                                               @Override
                                               public void onRequestError(RequestError e) {
                                                   PlatformActivity.postNotificationJava( "FyberVCDidReceiveFailedWithError",
                                                           String.format(Locale.US, "{ \"errorMessage\":\"%s\" }", e.getDescription()));

                                               }


                                           }).notifyUserOnReward(toastOn)
                .forCurrencyId(currencyIDF);
    }

   /**
    * Param1 is the placement id and Param2 the currency id. The call returns silently while a
    * request or a shown video is still pending.
    */
   public void requestVideo(JSONObject params) {
        Log.i(TAG, "requestVideo");

       if(requestInProgress) return;
       if(videoInProgress) return;

        requestInProgress = true;
        String placementId;
        try {
            placementId = params.getString("Param1");
        } catch(JSONException e) {
           System.err.println("No value parameter! Breaking!");
           e.printStackTrace();
           // The flag must be cleared on this early exit, or every later requestVideo would return
           // without doing anything.
           requestInProgress = false;
           return;
        }

        final String currencyIDF;
        try {
            currencyIDF = params.getString("Param2");
        } catch(JSONException e) {
            System.err.println("No name parameter!");
            e.printStackTrace();
            requestInProgress = false;
            return;
        }

        // Stored before the request is posted so the callbacks can report it; because new calls
        // are rejected while requestInProgress is set, it stays stable until a callback answers.
        this.placementId = placementId;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // This wrapper is passed as the callback, so the answer arrives in onAdAvailable,
                // onAdNotAvailable or onRequestError below.
                RewardedVideoRequester requester = RewardedVideoRequester.create(FyberWrapper.this).withVirtualCurrencyRequester(getVirtualCurrencyRequester(currencyIDF));

                requester.withPlacementId(FyberWrapper.this.placementId).request(PluginLifeCycleListeners.getActivity());

            }
        });

    }


    @Override
    public void onAdAvailable(Intent intent) {
        Log.d(TAG, "on Ad available");
       // A null Intent is handled like no ad, through onAdNotAvailable with an UNKNOWN format.
       if(intent != null) {
           setIntent(intent);
           this.sendOffersAreAvailable(true, this.placementId, false);
           this.requestInProgress = false;
       } else {
           this.onAdNotAvailable(AdFormat.UNKNOWN);
       }
    }

    @Override
    public void onAdNotAvailable(AdFormat adType) {
        Log.d(TAG, "ad not available");
        // Clearing the Intent keeps showVideo from launching an ad left over from an earlier
        // request.
        this.resetIntent();
        this.sendOffersAreAvailable(false, this.placementId, false);
        this.requestInProgress = false;

    }

    @Override
    public void onRequestError(RequestError error) {
        Log.d(TAG, "onRequestError");
        this.resetIntent();
        this.sendOffersAreAvailable(false, this.placementId, false);
        this.requestInProgress = false;

    }

    /**
     * The flags are sent as the strings "true" and "false", not as JSON booleans. For example,
     * (true, "p1", false) posts {"areOffersAvailable":"true", "placementId":"p1",
     * "isFromShowingVideo":"false"}.
     */
    public void sendOffersAreAvailable(boolean available, String placementId, boolean afterShowingVideo)
    {
        this.areOffersAvailable = available;
        String avail = (available)?"true":"false";
        String fromVideo = (afterShowingVideo)?"true":"false";

        PlatformActivity.postNotificationJava( "FyberBrandEngageClientAreOffersAvailable", String.format(Locale.US,"{\"areOffersAvailable\":\"%s\", \"placementId\":\"%s\", \"isFromShowingVideo\":\"%s\"}",avail, placementId, fromVideo));

    }

    /**
     * The placementId argument is used only in the availability notifications; the status-3
     * notification uses the stored field instead.
     */
    public void showVideo(final String placementId) {
        Log.i(TAG,"showVideo");
        try {
            if (this.isIntentAvailable()) {
                // videoInProgress is cleared when the rewarded video's activity result comes back,
                // whatever its result code. Until then, requestVideo returns early.
                this.videoInProgress = true;

                PluginWrapper.runOnMainThread(new Runnable()
                {
                    public void run()
                    {

                        // Checked again on the main thread, because two quick showVideo calls can
                        // both pass the first check; the first runnable clears the Intent and the
                        // second then does nothing.
                        if (FyberWrapper.this.intent != null) {
                            PluginLifeCycleListeners.getActivity().startActivityForResult(FyberWrapper.this.intent, REWARDED_VIDEO_REQUEST_CODE);
                            // Each Intent is launched once; showing another video needs a new
                            // requestVideo after the result comes back.
                            FyberWrapper.this.resetIntent();
                            FyberWrapper.this.sendOffersAreAvailable(false, placementId, true);
                        }
                    }
                });

            } else {
                // With no ready ad this posts status 3, the same code onActivityResult uses for
                // ERROR, so the game sees a failed show.
                PlatformActivity.postNotificationJava("FyberBrandEngageClientDidChangeStatus", String.format(Locale.US, "{\"status\":%d, \"placementId\":\"%s\"}", 3, this.placementId));
                this.requestInProgress = false;
            }
        }
        catch (Exception e) {
            // Any exception clears the request flag and reports offers as unavailable after a show
            // attempt.
            this.requestInProgress = false;
            this.sendOffersAreAvailable(false, placementId, true);
        }

    }
    /**
     * Standalone currency query with the same notifications as the video-attached requester, but
     * without the reward toast setting.
     */
    public void requestRewards(String currencyIDF){
        Log.i(TAG,"requestRewards:"+currencyIDF);
        VirtualCurrencyRequester.create(new VirtualCurrencyCallback() {
            @Override
            public void onError(VirtualCurrencyErrorResponse error) {
                PlatformActivity.postNotificationJava( "FyberVCDidReceiveFailedWithError",
                        String.format(Locale.US, "{ \"errorMessage\":\"%s\" }", error.getErrorMessage()));
            }

            @Override
            public void onSuccess(VirtualCurrencyResponse response) {

                PlatformActivity.postNotificationJava( "FyberVCDidReceiveDeltaOfCoinsResponse", String.format(Locale.US,"{\"deltaOfCoins\":%f, \"currencyId\":\"%s\", \"currencyName\":\"%s\", \"latestTransactionId\":\"%s\"}", response.getDeltaOfCoins(), response.getCurrencyId(), response.getCurrencyName(), response.getLatestTransactionId()));

            }

            @Override
            public void onRequestError(RequestError e) {
                PlatformActivity.postNotificationJava( "FyberVCDidReceiveFailedWithError",
                        String.format(Locale.US, "{ \"errorMessage\":\"%s\" }", e.getDescription()));

            }


        }).forCurrencyId(currencyIDF)
        .request(PluginLifeCycleListeners.getActivity());
    }
    /**
     * Optional: Start the Offerwall
     */
    public void showOfferWall(JSONObject params) {
        Log.i(TAG,"showOfferWall");
        // Both default to true. A missing Param1 also skips reading Param2, since the exception
        // leaves the try block.
        boolean hideGiftCard = true;
        boolean hideNonVCS = true;
        try {
            hideGiftCard = params.getBoolean("Param1");
            hideNonVCS = params.getBoolean("Param2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The offerwall has its own anonymous callback, so it never touches the video Intent or
        // the in-progress flags.
        OfferWallRequester.create(new RequestCallback() {

            @Override
            public void onAdAvailable(Intent intent) {
                Log.d(TAG, "Offers are available");

                // Posted just before the offerwall activity is launched, with status 0.
                PlatformActivity.postNotificationJava( "FyberOfferwallClosed", String.format(Locale.US,"{\"status\":%d}", 0));

                PluginLifeCycleListeners.getActivity().startActivityForResult(intent, OFFERWALL_REQUEST_CODE);
            }

            @Override
            public void onAdNotAvailable(AdFormat adType) {
                // Here and on request errors the outcome is only logged; no notification reaches
                // the game.
                Log.d(TAG, "No ad available");
            }

            @Override
            public void onRequestError(RequestError requestError) {
                Log.d(TAG, "Something went wrong with the request: " + requestError.getDescription());
            }
        })
        .hideNonVirtualCurrencyOffers(hideNonVCS)
        .request(PluginLifeCycleListeners.getActivity());

    }

    /**
     * Optional: Check whether or not there are offers available.
     */
    public boolean areOffersAvailable(String placementId) {
        Log.i(TAG,"areOffersAvailable");
        // The placement argument is ignored; the result is the last state set by
        // sendOffersAreAvailable for any placement.
        return areOffersAvailable;
    }
    public void onPause()
    {


    }
    public void onResume()
    {
        // start runs on the main thread with whatever credentials are set at that moment; with
        // requireUserId true and no userId yet it only logs.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FyberWrapper.this.start();
            }
        });
    }

    public void onDestroy()
    {

    }
    public void onStop()
    {

    }
    public void onStart()
    {

    }

    public void onRestart() {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onCreate(Bundle savedInstanceState)
    {

    }

    /**
     * Returns true only for a rewarded-video result with RESULT_OK, after posting its status; it
     * returns false otherwise, the offerwall included.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {


        if (requestCode == REWARDED_VIDEO_REQUEST_CODE) {
            // Cleared first, for any result code, so a cancelled or failed video still lets
            // requestVideo run again.
            videoInProgress = false;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == REWARDED_VIDEO_REQUEST_CODE)
        {
            //  'CLOSE_FINISHED' will mean the video has finished after completing and the user will be rewarded
            //  'CLOSE_ABORTED' will mean the video has finished before completing, the user might have aborted it, either explicitly (by tapping the close button) or implicitly (by switching to another app) or it was interrupted by an asynchronous event like an incoming phone call.
            //  'ERROR' The video was interrupted or failed to play due to an error.
            String returnStatus = data.getStringExtra("ENGAGEMENT_STATUS");
            // The status defaults to 0 for any value not matched below; CLOSE_FINISHED maps to 1,
            // CLOSE_ABORTED to 2 and ERROR to 3.
            int returns = 0;
            switch (returnStatus) {
                case "CLOSE_FINISHED":
                    Log.i(TAG, "The video has finished after completing. The user will be rewarded.");
                    returns = 1;
                    break;
                case "CLOSE_ABORTED":
                    Log.i(TAG,"The video has finished before completing. The user might have aborted it, either explicitly (by tapping the close button) or implicitly (by switching to another app) or it was interrupted by an asynchronous event like an incoming phone call.");
                    returns = 2;
                    break;
                case "ERROR":
                    Log.i(TAG,"The video was interrupted or failed to play due to an error.");
                    returns = 3;
                    break;
            }
            // report the rewarded video result
            PlatformActivity.postNotificationJava("FyberBrandEngageClientDidChangeStatus", String.format(Locale.US, "{\"status\":%d, \"placementId\":\"%s\"}", returns, FyberWrapper.this.placementId));
            videoInProgress = false;
            return true;
        } else if (resultCode == Activity.RESULT_OK && requestCode == OFFERWALL_REQUEST_CODE) {
            Log.i(TAG,"showOfferWall intent");
        }
        return false;
    }

    public void setDebugMode(boolean isDebugMode) {
        debug = isDebugMode;

    }

    public String getPluginVersion()
    {
        return "0.2";
    }

    public String getSDKVersion()
    {
        return "8.0.0";
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


}
