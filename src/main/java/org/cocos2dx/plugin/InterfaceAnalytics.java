/*
 * Declares what an analytics plugin must accept: developer settings, sessions and their timeout,
 * crash capture, debug and version queries, and error, plain, parameterised and timed event
 * logging.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Analytics plugin interface: sessions, events and timed events.
 */
public interface InterfaceAnalytics {
    /**
     * Type id for analytics plugins.
     */
    public static final int PluginType = 2;

    public void configDeveloperInfo(Hashtable<String, String> cpInfo);

    public void startSession();

    public void stopSession();

    public void setSessionContinueMillis(int millis);

    public void setCaptureUncaughtException(boolean isEnabled);

    public void setDebugMode(boolean isDebugMode);

    public String getSDKVersion();

    public String getPluginVersion();

    public void logError(String errorId, String message);

    public void logEvent(String eventId);

    /**
     * Overload that also passes string key/value parameters with the event.
     */
    public void logEvent(String eventId, Hashtable<String, String> paramMap);

    public void logTimedEventBegin(String eventId);

    public void logTimedEventEnd(String eventId);
}
