/*
 * Adapts the analytics plugin interface to FacebookWrapper, which the constructor obtains from
 * getSharedWrapper and gives this plugin's context and a reference back to the plugin. Only
 * configDeveloperInfo, setDebugMode, the two version queries and logIAP reach the wrapper. Every
 * other method, both logEvent overloads included, only writes a log line, so purchases are the
 * only data this class passes on.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONObject;

public class AnalyticsFacebook implements InterfaceAnalytics {
	protected static String TAG = "AnalyticsFacebook";
	private FacebookWrapper fb =null;

    public AnalyticsFacebook(Context context) {
    	fb = FacebookWrapper.getSharedWrapper();
		fb.setPluginContext(context);
		fb.setAnalyticsRef(this);
    }

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		fb.configDeveloperInfo(cpInfo);
	}

	@Override
	public void startSession() {
		Log.i(TAG, "AnalyticsFacebook does not use startSession");
	}

	@Override
	public void stopSession() {
		Log.i(TAG, "AnalyticsFacebook does not use stopSession");
	}

	@Override
	public void setSessionContinueMillis(int millis) {
		Log.i(TAG, "AnalyticsFacebook does not use setSessionContinueMillis");
	}

	@Override
	public void setCaptureUncaughtException(boolean isEnabled) {
		Log.i(TAG, "AnalyticsFacebook does not use setCaptureUncaughtException");
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		fb.setDebugMode(isDebugMode);
	}

	@Override
	public String getSDKVersion() {
		return fb.getSDKVersion();
	}

	@Override
	public String getPluginVersion() {
		return fb.getPluginVersion();
	}

	@Override
	public void logError(String errorId, String message) {
		Log.i(TAG, "AnalyticsFacebook does not use logError");
	}

	@Override
	public void logEvent(String eventId) {
		Log.i(TAG, "AnalyticsFacebook does not use logEvent");
	}

	/**
	 * This overload records nothing either; its event id and parameters are ignored.
	 */
	@Override
	public void logEvent(String eventId, Hashtable<String, String> paramMap) {
		Log.i(TAG, "AnalyticsFacebook does not use logEvent");
	}

	@Override
	public void logTimedEventBegin(String eventId) {
		Log.i(TAG, "AnalyticsFacebook does not use logTimedEventBegin");
	}

	@Override
	public void logTimedEventEnd(String eventId) {
		Log.i(TAG, "AnalyticsFacebook does not use logTimedEventEnd");
	}

	public void setUserIdentifier(String userIdentifier){
		Log.i(TAG, "AnalyticsFacebook does not use setUserIdentifier");
	}

	public void logRevenueTracking(JSONObject payload){
		Log.i(TAG, "AnalyticsFacebook does not use logRevenueTracking");
	}

	/**
	 * This method hands the purchase JSON to the wrapper unchanged.
	 */
	public void logIAP(JSONObject cpInfo) {
        fb.logIAP(cpInfo);
    }
}
