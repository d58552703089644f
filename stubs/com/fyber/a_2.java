// Stand-in for the Fyber SDK's start builder (called by its obfuscated name): app id, user id and security token.
package com.fyber;

import android.app.Activity;

public class a_2 {
    /** What the SDK was last started with, and how many times. */
    public static String startedAppId;
    public static String startedUserId;
    public static String startedSecurityToken;
    public static int starts;

    private final String appId;
    private String userId;
    private String securityToken;

    private a_2(String appId) {
        this.appId = appId;
    }

    public static a_2 a(String appId, Activity activity) {
        return new a_2(appId);
    }

    /** The user id. */
    public a_2 a(String user) {
        userId = user;
        return this;
    }

    /** The security token. */
    public a_2 b(String token) {
        securityToken = token;
        return this;
    }

    /** Manual precaching: the ads are asked for by the app. */
    public a_2 a() {
        return this;
    }

    /** Starts the SDK. */
    public void b() {
        if (appId == null) {
            throw new IllegalArgumentException("An app id is required");
        }
        startedAppId = appId;
        startedUserId = userId;
        startedSecurityToken = securityToken;
        starts++;
    }
}
