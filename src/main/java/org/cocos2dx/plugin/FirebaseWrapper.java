/*
 * Forwards analytics calls from the cocos2dx plugin layer to Firebase Analytics through one shared
 * instance from getSharedWrapper. setPluginContext must run first: it stores the context,
 * registers the wrapper for lifecycle callbacks and obtains the FirebaseAnalytics handle. Every
 * call into FirebaseAnalytics is guarded by a null check, so calls made before that are silently
 * dropped. logEvent turns a string map into a Bundle, and trackLoadEvent and trackAdvertiserID
 * parse JSON strings into a user id or user properties. The remaining plugin and lifecycle methods
 * only log, return constants or do nothing.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseWrapper implements InterfaceLifeCycle{
	protected static final String TAG = "FirebaseWrapper";
	
	/**
	 * Lazily created on the first getSharedWrapper call and then returned to every later caller.
	 */
	private static FirebaseWrapper mAdapter = null;
	private Context context;
	private boolean debug = false;
	private static AnalyticsFirebase analyticsRef = null;
	public String apiKey;
	public String org;
	public String token;
	public String userId;
	private static boolean isInited = false;

    private FirebaseAnalytics mFirebaseAnalytics;

	protected FirebaseWrapper(){
	}
	
	/*
	 * Configuration and Initialization
	 */
	
	public void setPluginContext(Context context) {
		// Only the first non-null context is kept, so registration and
		// FirebaseAnalytics.getInstance happen once; later calls with another context change
		// nothing.
		if (this.context == null) {
			this.context = context;
			PluginLifeCycleListeners.registerPlugin(this);

			// Obtain the FirebaseAnalytics instance.
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
		}
	}

	public void setAnalyticsRef(AnalyticsFirebase analyticsRef) {
		FirebaseWrapper.analyticsRef = analyticsRef;
	}

	/**
	 * The constructor is protected, so callers outside the package and its subclasses obtain the
	 * wrapper here; the first call creates it and later calls return that same object.
	 */
	public static FirebaseWrapper getSharedWrapper() {
		if (mAdapter == null) {
			mAdapter = new FirebaseWrapper();
		}
		return mAdapter;
	}

	/* Not used */

	public void startSession() {

	}

	public void stopSession() {
		
	}
	
	/*
	 * Mark the Firebase wrapper as started
	 */
	public void start() {
		Log.i(TAG, "FirebaseWrapper.start()");
		// Only sets the static started flag; no Firebase call is made here, and events are sent
		// whether or not this has run.
		isInited = true;
	}
	
	public void registerDeviceToken(Context context, final String deviceTokenKey) {
		Log.i(TAG, "FirebaseWrapper.registerDeviceToken() - not required for Firebase");
	}
	
	public void logEvent(String eventId) {
		Log.i(TAG, "FirebaseWrapper.logEvent() - not implemented without paramMap argument");
	}

	/*
	 * Log Event and Metrics
	 */

	public void logEvent(String eventId, final Hashtable<String, String> infoMap) {
		Log.i(TAG, "FirebaseWrapper.logEvent()");
		Bundle mEventLog = new Bundle();
		// Keys "v" and "l" are stored as ints and every other key as a string. For example,
		// {"l":"3","name":"boss"} becomes putInt("l", 3) and putString("name", "boss"). A value
		// under v or l that is not a decimal integer makes Integer.parseInt throw
		// NumberFormatException out of this method, so the event is not sent.
		for(String key : infoMap.keySet()){
			String value = infoMap.get(key);

			switch (key)
			{
				// Convert any integer values (i.e. level) from strings
				case "v":
				case "l":
					mEventLog.putInt(key, Integer.parseInt(value));
					break;
				default:
					mEventLog.putString(key, infoMap.get(key));
					break;
			}
		}

		// The bundle is built even without a Firebase handle; in that case the event is simply
		// discarded.
		if(mFirebaseAnalytics != null)
			mFirebaseAnalytics.logEvent(eventId, mEventLog);
	}

	public void logProperty(String propertyId, String propertyValue) {
        if(mFirebaseAnalytics == null) return;

		mFirebaseAnalytics.setUserProperty(propertyId, propertyValue);
	}

	public void logIAP(JSONObject json) {
        Log.i(TAG, "FirebaseWrapper.logIAP() - not required for Firebase");
	}


	/*
	 * Push Notification
	 */
	public void getChannelMessages(float inboxLimit) {
		Log.i(TAG, "FirebaseWrapper.getChannelMessages() - not yet implemnted");
		Math.round(inboxLimit);
	}

	public void enablePushNotification() {
		Log.i(TAG, "FirebaseWrapper.enablePushNotification() - not required for Firebase");

	}

	public void disablePushNotification() {
		Log.i(TAG, "FirebaseWrapper.disablePushNotification() - not required for Firebase");

	}


	/**
	 * Only the "guid" key is used, as the Firebase user id; other keys are ignored. Malformed JSON
	 * prints a stack trace and sets nothing.
	 */
	public void trackLoadEvent(final String metaDataParams) {
		Log.i(TAG, "FirebaseWrapper.trackLoadEvent() ");

		try
		{
			JSONObject params = new JSONObject(metaDataParams);

			if (params.has("guid"))
			{
				setUserIdentifier(params.getString("guid"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void trackAdvertiserID(final String metaDataParams) {
		Log.i(TAG, "FirebaseWrapper.trackAdvertiserID()");

        if(mFirebaseAnalytics == null) return;

		try
		{
			JSONObject params = new JSONObject(metaDataParams);

			for (Iterator<String> iter = params.keys(); iter.hasNext();)
			{
				String key = iter.next();

				mFirebaseAnalytics.setUserProperty("attribution_network", key);
				mFirebaseAnalytics.setUserProperty("attribution_url", params.getString(key));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/*
	 *  Setting User Identifier
	 */
	public void setUserIdentifier(final String userInfo) {
        // Also reached from trackLoadEvent, which does no null check of its own and relies on this
        // one.
        if(mFirebaseAnalytics == null) return;

		mFirebaseAnalytics.setUserId(userInfo);
	}


	
	/*
	 * Debug 
	 */
	
	public void setDebugMode(boolean debug) {
        this.debug = debug;
	}


	/***************** Unsupported Methods *****************/
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {}
	
	/**
	 * Constant strings reported to the plugin layer; nothing is read from the Firebase library.
	 */
	public String getPluginVersion() {
		return "0.1";
	}
	
	public String getSDKVersion() {
		return "1.1";
	}

	 /***************** LifeCycle Methods *****************/
	@Override
	public void onResume(){}
	/**
	 * These lifecycle hooks do nothing; onBackPressed and onActivityResult always return false.
	 */
	@Override
	public void onPause(){}
	@Override
	public void onDestroy(){}

	@Override
	public boolean onBackPressed(){ return false; }
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){}
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data){ return false; }
	@Override
	public void onStop(){}
	@Override
	public void onRestart(){}
	@Override
	public void onStart(){}
	@Override
	public void onCreate(Bundle savedInstanceState){}
}
