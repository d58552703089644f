package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

import org.json.JSONObject;

public class UserFacebook implements InterfaceUser {

	private FacebookWrapper fb = null;

	public UserFacebook(Context context) {
		fb = FacebookWrapper.getSharedWrapper();
		fb.setPluginContext(context);
		fb.setUserRef(this);
	}

	/**
	 * Description Set the information of developer.
	 * 
	 * @params pDeveloperInfo Config information of User SDK
	 * @note Must invoked on initializing.
	 */

	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
		fb.configDeveloperInfo(devInfo);
	}

	/**
	 * Description Login.
	 * 
	 * @params pParams Necessary parameter for login
	 */

	@Override
	public void login(Hashtable<String, String> pParams) {
		fb.login(pParams);

	}

	/**
	 * Description Logout user.
	 */
	@Override
	public void logout() {
		fb.logout();
	}

	/**
	 * Description Get user profile.
	 */
	@Override
	public void getProfile() {
		fb.getProfile();
	}

	@Override
	public boolean isLogined() {
		return fb.isLogined();
	}

	/**
	 * Description Set debug mode for adjust runtime log.
	 * 
	 * @params debug Debug mode, true for open, false for close.
	 */

	@Override
	public void setDebugMode(boolean debug) {
		fb.setDebugMode(debug);

	}

	@Override
	public String getSessionID() {
		return fb.getSessionID();
	}

	public String getPermissions() {
        return fb.getPermissions();
    }

    /**
     * Returns a boxed Boolean. Assigning it to a boolean throws NullPointerException if the
     * wrapper returns null.
     */
    public Boolean checkPermission(String permission) {
        return fb.checkPermission(permission);
    }

    /**
     * Takes a JSONObject, unlike login, which takes a Hashtable.
     */
    public void requestPermissions(JSONObject params) {
        fb.requestPermissions(params);
    }

    public void runQuery(JSONObject params) {
        fb.runQuery(params);
    }

	@Override
	public String getSDKVersion() {
		return fb.getSDKVersion();
	}

	@Override
	public String getPluginVersion() {
		return fb.getPluginVersion();
	}

    public String getAccessToken() {
        return fb.getAccessToken();
    }

    public String getAppLinkData(){
        return fb.getAppLinkData();
    }
}
