/*
 * Adapts the analytics plugin interface to AppsflyerWrapper. The constructor fetches the wrapper
 * from getSharedWrapper and registers the context and this plugin with it. After that, only
 * configuration, debug mode, version queries, events with parameters, purchases and attribution
 * reads reach the wrapper. Session, error, timed-event and parameterless event calls only write a
 * log line.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONObject;

public class AnalyticsAppsflyer implements InterfaceAnalytics {
	protected static String TAG = "AnalyticsAppsflyer";
	private Context mContext = null;
	private AppsflyerWrapper adWrapper =null;

    public AnalyticsAppsflyer(Context context) {
    	adWrapper = AppsflyerWrapper.getSharedWrapper();
		adWrapper.setPluginContext(context);
		adWrapper.setAnalyticsRef(this);
    }

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		adWrapper.configDeveloperInfo(cpInfo);
	}

	@Override
	public void startSession() {
		Log.i(TAG, "AnalyticsAppsflyer does not use startSession");
	}

	@Override
	public void stopSession() {
		Log.i(TAG, "AnalyticsAppsflyer does not use stopSession");
	}

	@Override
	public void setSessionContinueMillis(int millis) {
		Log.i(TAG, "AnalyticsAppsflyer does not use setSessionContinueMillis");
	}

	@Override
	public void setCaptureUncaughtException(boolean isEnabled) {
		Log.i(TAG, "AnalyticsAppsflyer does not use setCaptureUncaughtException");
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		adWrapper.setDebugMode(isDebugMode);
	}

	@Override
	public void logError(String errorId, String message) {
		Log.i(TAG, "AnalyticsAppsflyer does not use logError");
	}

	@Override
	public void logEvent(String eventId) {
		Log.i(TAG, "AnalyticsAppsflyer does not use logEvent");
	}

	/**
	 * This is the only event path that reaches the wrapper. The single-argument overload above
	 * only logs, so callers that want an event recorded must use this one.
	 */
	@Override
	public void logEvent(String eventId, Hashtable<String, String> paramMap) {
		Log.i(TAG, "This is the correct log event?");
		adWrapper.logEvent(eventId, paramMap);
	}

	@Override
	public void logTimedEventBegin(String eventId) {
		Log.i(TAG, "AnalyticsAppsflyer does not use logTimedEventBegin");
	}

	@Override
	public void logTimedEventEnd(String eventId) {
		Log.i(TAG, "AnalyticsAppsflyer does not use logTimedEventEnd");
	}

	@Override
	public String getSDKVersion() {
		return adWrapper.getSDKVersion();
	}

	@Override
	public String getPluginVersion() {
		return adWrapper.getPluginVersion();
	}

	/**
	 * Purchase data goes to the wrapper as a JSON object, separately from logEvent.
	 */
	public void logIAP(JSONObject cpInfo) {
		adWrapper.logIAP(cpInfo);
	}

	/**
	 * The three attribution getters return the wrapper's strings directly, with no conversion
	 * here.
	 */
	public String getAttributionData(){
		return adWrapper.getAttributionData();
	}

	public String getAttributionToken(){
		return adWrapper.getAttributionToken();
	}

	public String getAttributionClickLabel(){
		return adWrapper.getAttributionClickLabel();
	}

}
