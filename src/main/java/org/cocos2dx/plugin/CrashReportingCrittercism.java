/*
 * Exposes Crittercism crash reporting as a plugin by forwarding each call to the shared
 * CrittercismWrapper, which the constructor wires up. crash() deliberately raises an exception on
 * a timer thread.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class CrashReportingCrittercism extends PluginBase implements
        InterfaceCrashReporting {
    private CrittercismWrapper cw;
    private static final String TAG = "CrashReportingCrittercism";

    /**
     * setPluginContext keeps only the first context, so a later instance uses the original
     * context. setCrashRef makes the wrapper point at the newest instance.
     */
    public CrashReportingCrittercism(Context context) {
        cw = CrittercismWrapper.getSharedWrapper();
        cw.setPluginContext(context);
        cw.setCrashRef(this);
    }

    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        cw.configDeveloperInfo(devInfo);
    }

    public void leaveBreadcrumb(String breadcrumb) {
        cw.leaveBreadcrumb(breadcrumb);
    }

    public void setUserMetadata(String key, String val) {
        cw.setUserMetadata(key, val);
    }

    public void setDebugMode(boolean isDebug) {
        cw.setDebugMode(isDebug);
    }

    public String getSDKVersion() {
        return cw.getSDKVersion();
    }

    public String getPluginVersion() {
        return cw.getPluginVersion();
    }

    public void crash() {
        System.out.println("CrashReportingCrittercism:crash():Sleepy!");
        // Each call starts a new Timer, and its task runs 5000 ms later on that timer's thread.
        // crash() therefore returns at once, and the exception is thrown from the background
        // thread.
        Timer t = new Timer();
        TimerTask tt = new TimerTask() {
            public void run() {
                System.out.println("CrashReportingCrittercism:crash():Wakey!");
                throw new RuntimeException(
                        "CrashReportingCrittercism:crash():The goats crashed this on purpose.");
            }
        };
        t.schedule(tt, 5000);
    }

}
