package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Analytics plugin forwarding events, purchases and user data to the shared Firebase wrapper.
 */
public class AnalyticsFirebase implements InterfaceAnalytics
{
    private FirebaseWrapper fw = null;
    protected static final String TAG = "AnalyticsFirebase";

    public AnalyticsFirebase(Context context){
        fw = FirebaseWrapper.getSharedWrapper();
        fw.setPluginContext(context);
        // The wrapper keeps this reference; the last constructed plugin receives its callbacks.
        fw.setAnalyticsRef(this);

    }

    public void configDeveloperInfo(Hashtable<String, String> devInfo){
        fw.configDeveloperInfo(devInfo);
    }

    /**
	 * Forwards an event with its parameters to the Firebase wrapper.
	 *
	 * @param eventId --The id of the desired event
	 * @param paramMap --The parameter map of the event
	 * @returns void
	 */
    public void logEvent(String eventId, Hashtable<String,String> paramMap){
        fw.logEvent(eventId, paramMap);
    }

	public void logIAP(JSONObject payload){
        fw.logIAP(payload);
    }

	public void trackLoadEvent(String src){
        fw.trackLoadEvent(src);
	}

	public void trackAdvertiserID(String adId){
        fw.trackAdvertiserID(adId);
    }

	/**
	 * Sets the id of the user.
	 *
	 * @param userIdentifier -- The identifier string for the user
	 * @returns void
	 */
	public void setUserIdentifier(String userIdentifier){
        fw.setUserIdentifier(userIdentifier);
    }


    /**
     * Returns a fixed string, not a real messaging token.
     */
    public String getFcmToken() { return "monkey"; }

    /**
     * Message polling and push toggles do nothing here.
     */
    public void getChannelMessages(float duration) { }
    public void enablePushNotification() { }
    public void disablePushNotification() { }


    @Override
    public void setDebugMode(boolean debug){
        fw.setDebugMode(debug);
    }

    @Override
    public String getSDKVersion() {
        return fw.getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return fw.getPluginVersion();
    }

	/**
	 * The remaining interface calls are empty and discard their input silently, without logging.
	 */
	@Override
	public void startSession() {}

	@Override
	public void stopSession() {}

	@Override
	public void setSessionContinueMillis(int millis) {}

	@Override
	public void setCaptureUncaughtException(boolean isEnabled) {}

	@Override
	public void logError(String errorId, String message) {}

	/**
	 * Events without parameters are dropped; use the map overload to send one.
	 */
	@Override
	public void logEvent(String eventId) {}

	@Override
	public void logTimedEventBegin(String eventId) {}

	@Override
	public void logTimedEventEnd(String eventId) {}
}
