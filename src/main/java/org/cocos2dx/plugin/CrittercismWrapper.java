/*
 * Holds the shared Crittercism crash-reporting state behind the CrashReportingCrittercism plugin.
 * configDeveloperInfo stores the AppKey, setPluginContext registers the instance for the create
 * callback, and onCreate initializes Crittercism with that key and marks it inited. Calls must
 * follow that order: a key set after onCreate is not used, and breadcrumbs left before onCreate
 * are dropped.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crittercism.app.Crittercism;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class CrittercismWrapper implements InterfaceLifeCycle {

	protected static final String TAG = "CrittercismWrapper";
	public String appID;
	/**
	 * Static and set to true only in onCreate, where it gates leaveBreadcrumb.
	 */
	private static boolean isInited;
	private Context context;
	private static CrittercismWrapper mAdapter;
	private static CrashReportingCrittercism cRef;

	private boolean debug = false;

	protected CrittercismWrapper() {
	}

	public void setPluginContext(Context context) {
		if (this.context == null) {
			this.context = context ;
			PluginLifeCycleListeners.registerPlugin(this);
			PluginLifeCycleListeners.addOnCreateListener(this);
		}
	}

	public void setCrashRef(CrashReportingCrittercism crc) {
		cRef = crc;
	}

	public static CrittercismWrapper getSharedWrapper() {
		if (mAdapter == null) {
			mAdapter = new CrittercismWrapper();
		}

		return mAdapter;
	}

	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
		// A devInfo without AppKey leaves any earlier appID in place.
		if (devInfo.get("AppKey") != null) {
			appID = devInfo.get("AppKey");
			Log.i(TAG, "init AppInfo AppKey:" + appID);
		}
	}

	public void leaveBreadcrumb(String breadcrumb) {
		if (isInited) {
			Crittercism.leaveBreadcrumb(breadcrumb);
		}

	}

	/**
	 * Keys username and id, in any case such as ID, go to setUsername. Any other key is sent as a
	 * one-entry JSON object, with one setMetadata call per pair.
	 */
	public void setUserMetadata(String key, String val) {
		JSONObject userObject = new JSONObject();

		if (key.equalsIgnoreCase("username") || key.equalsIgnoreCase("id")) {
			Crittercism.setUsername(val);
		} else {
			try {
				userObject.put(key, val);
			} catch (JSONException e) {
				Log.i(TAG, "Problem setting meta data");
				e.printStackTrace();
			}

			Crittercism.setMetadata(userObject);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// context is non-null here because this listener is only added after setPluginContext
		// stores it.
		Crittercism.initialize(context.getApplicationContext(), appID);

		isInited = true;
	}

	public void setDebugMode(boolean isDebug) {
		this.debug = isDebug;
	}

	public String getPluginVersion() {
		return "1.0.0";
	}

	public String getSDKVersion() {
		return "4.8.1";
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
