/*
 * Implements the rating plugin interface by delegating to the shared ReviewWrapper. Construction
 * hands the context to the wrapper and registers this object as its rating reference; setDebugMode
 * does nothing.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

public class RatingReview implements InterfaceRating {
    protected static String TAG = "RatingReview";
    private Context mContext = null;
    /**
     * Taken from the shared wrapper when fields initialize, before the constructor body runs, so
     * every instance uses the same wrapper.
     */
    private ReviewWrapper reviewWrapper = ReviewWrapper.getSharedWrapper();

    public RatingReview(Context context) {
        this.reviewWrapper.setPluginContext(context);
        this.reviewWrapper.setRatingRef(this);
    }
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        this.reviewWrapper.configDeveloperInfo(cpInfo);
    }

    public void rateApp() {
        this.reviewWrapper.rateApp();
    }

    public String getSDKVersion() {
        return reviewWrapper.getSDKVersion();
    }

    public void setDebugMode(boolean debug) {

    }

    public String getPluginVersion() {
        return reviewWrapper.getPluginVersion();
    }
}
