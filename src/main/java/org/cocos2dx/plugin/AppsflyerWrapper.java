/*
 * Bridges game analytics calls to the AppsFlyer SDK through one shared instance. getSharedWrapper
 * lazily creates it, setPluginContext stores the context and registers the instance for create,
 * pause and resume callbacks, and logEvent turns four fixed event ids into AppsFlyer events with
 * af_ parameter keys. The lifecycle, attribution and configuration methods are empty or return
 * fixed values.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class AppsflyerWrapper implements InterfaceLifeCycle {

	protected static final String TAG="AppsflyerWrapper";

	/**
	 * Set by setPluginContext and passed to every AppsFlyer logEvent call, so it stays null until
	 * that method runs.
	 */
	private Context 							context;
	private static AppsflyerWrapper 			adWrapper;
	/**
	 * Static, so the last setAnalyticsRef call wins for all callers.
	 */
	private static AnalyticsAppsflyer 			adAnalytics;

	protected AppsflyerWrapper() { }

	/**
	 * Later calls are ignored once a context is held, so the listeners are registered once and the
	 * first context is kept.
	 */
	public void setPluginContext(Context context) {
		if (this.context == null) {
			this.context = context;
			PluginLifeCycleListeners.registerPlugin(this);
			PluginLifeCycleListeners.addOnCreateListener(this);
			PluginLifeCycleListeners.addOnPauseListener(this);
			PluginLifeCycleListeners.addOnResumeListener(this);
		}
	}

	public void setAnalyticsRef(AnalyticsAppsflyer ref) {
		adAnalytics = ref;
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static AppsflyerWrapper getSharedWrapper() {
		if (adWrapper == null) {
			adWrapper = new AppsflyerWrapper();
		}

		return adWrapper;
	}

	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
	}
	public void setDebugMode(boolean isDebug) { }

	public void start() {
	}

	/**
	 * Parameter values are copied through as strings, and a key missing from params puts null
	 * under its af_ key. A null eventId throws NullPointerException from equals.
	 */
	public void logEvent(String eventId, Hashtable<String, String> params)
	{
		// For example, appsflyerPurchase with price 0.99, quantity 1 and currency USD becomes
		// af_purchase with af_revenue 0.99, af_quantity 1 and af_currency USD.
		if (eventId.equals("appsflyerPurchase")) {
			String price = params.get("price");
			String quantity = params.get("quantity");
			String currency = params.get("currency");
			String content = params.get("content");

			Map<String, Object> values = new HashMap<String, Object>();
			values.put("af_revenue", price);
			values.put("af_quantity", quantity);
			values.put("af_content_id", content);
			values.put("af_currency", currency);
			AppsFlyerLib.getInstance().logEvent(context, "af_purchase", values);
		} else if (eventId.equals("appsflyerLevelUp")) {
			String score = params.get("score");

			Map<String, Object> values = new HashMap<String, Object>();
			values.put("af_score", score);
			AppsFlyerLib.getInstance().logEvent(context, "af_level_achieved", values);


		} else if (eventId.equals("appsflyerTutComplete")) {
				// Tutorial completion and ad views carry no parameters, so an empty map is sent.
				Map<String, Object> values = new HashMap<String, Object>();
				AppsFlyerLib.getInstance().logEvent(context, "af_tutorial_completion", values);
		} else if (eventId.equals("appsflyerAdWatched")) {
			Map<String, Object> values = new HashMap<String, Object>();
			AppsFlyerLib.getInstance().logEvent(context, "af_ad_view", values);
		} else {
			// Unmatched ids are only printed to standard output, and nothing reaches AppsFlyer.
			System.out.println("AppsflyerWrapper: No handling for logEvent event id");
			return;
		}
	}

	public void logIAP(JSONObject identifier) { }
	public String getPluginVersion () { return "1.0.0"; }
	public String getSDKVersion() { return "5.4.3"; }

	public String getAttributionClickLabel() {
		return null;
	}

	public String getAttributionData() {
		return null;
	}

	public String getAttributionToken() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceStateBundle)
	{
	}

	public void onPause()
	{

	}

	public void onResume()
	{

	}




	public void onStart() { }

	public void onRestart() { }

	public void onStop() { }

	public void onDestroy() { }

	public void onSaveInstanceState(Bundle outState) { }

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public boolean onBackPressed() {
		return false;
	}
}
