/*
 * Requests a Google Play in-app review and shows it on the current activity. One shared instance
 * comes from getSharedWrapper. setPluginContext stores the context and registers the instance with
 * PluginLifeCycleListeners, which is also where rateApp later gets the activity. rateApp builds
 * its ReviewManager from the stored context, so setPluginContext must run first. The lifecycle
 * callbacks take no action, and onActivityResult returns false for every request.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.util.Hashtable;

public class ReviewWrapper implements InterfaceLifeCycle {

    protected static final String TAG = "ReviewWrapper";
    /**
     * Created on the first getSharedWrapper call and returned by every later one.
     */
    private static ReviewWrapper mAdapter = null;
    private Context context = null;
    private static RatingReview ratingRef;

    protected ReviewWrapper(){}

    public void setPluginContext(Context pContext) {
        // Once a non-null context is stored, later calls change nothing: neither the context nor
        // the registration.
        if(this.context == null) {
            this.context = pContext;
            PluginLifeCycleListeners.registerPlugin(this);
        }
    }

    public void setRatingRef(RatingReview pRatingRef) {
        ratingRef = pRatingRef;
    }

    public static ReviewWrapper getSharedWrapper(){
        if(mAdapter == null){
            mAdapter = new ReviewWrapper();
        }

        return  mAdapter;
    }

    public void configDeveloperInfo(Hashtable<String, String> cpInfo)
    {
    }

    public String getPluginVersion() {
        return "1.0.0";
    }

    public String getSDKVersion() {
        return "1.0.0";
    }

    public void setDebugMode(boolean debugMode)
    {
    }

    public void start(){

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent info) {
        return false;
    }

    @Override
    public boolean onBackPressed() { return false; }

    public void rateApp() {
        Log.i(TAG, "rateApp started");
        ReviewManager manager = ReviewManagerFactory.create(context);

        // The review info arrives asynchronously, so the rest of the work runs in the completion
        // listener rather than after this line.
        Task<ReviewInfo> request = manager.requestReviewFlow();

        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                Log.i(TAG, "rateApp onComplete");
                // On failure the outcome is only logged and nothing is reported to ratingRef or to
                // the caller.
                if (task.isSuccessful()) {
                    Log.i(TAG, "rateApp successful");
                    ReviewInfo reviewInfo = task.getResult();

                    // launchReviewFlow takes an Activity, so it uses the one held by
                    // PluginLifeCycleListeners instead of the stored context; the task it returns
                    // is not observed.
                    manager.launchReviewFlow(PluginLifeCycleListeners.getActivity(), reviewInfo);

                } else {
                    Log.i(TAG, "rateApp unsuccessful");
                }
            }
        });
    }
}
