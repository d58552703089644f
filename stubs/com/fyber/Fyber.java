// Stand-in for the Fyber SDK's start builder: app id, user id and security token.
package com.fyber;

import android.app.Activity;

public class Fyber {
    /** What the SDK was last started with, and how many times. */
    public static String startedAppId;
    public static String startedUserId;
    public static String startedSecurityToken;
    public static int starts;

    private final String appId;
    private String userId;
    private String securityToken;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String user) {
        userId = user;
        return this;
    }

    public Fyber withSecurityToken(String token) {
        securityToken = token;
        return this;
    }

    /** Manual precaching: the ads are asked for by the app. */
    public Fyber withManualPrecaching() {
        return this;
    }

    public void start() {
        if (appId == null) {
            throw new IllegalArgumentException("An app id is required");
        }
        startedAppId = appId;
        startedUserId = userId;
        startedSecurityToken = securityToken;
        starts++;
    }
}
