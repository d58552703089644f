// Stand-in for the Helpshift SDK's Core: it keeps the install, user and push calls it is handed.
package com.helpshift;

import android.app.Application;
import android.content.Context;

import com.helpshift.exceptions.InstallException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Core {
    /** What the app handed the service. */
    public static Object apiProvider;
    public static String apiKey;
    public static String domain;
    public static String appId;
    public static String userId;
    public static String userName;
    public static String userEmail;
    public static final List<String> deviceTokens = new ArrayList<String>();
    public static final List<Map<String, String>> pushes = new ArrayList<Map<String, String>>();

    public static void init(Object provider) {
        apiProvider = provider;
    }

    public static void install(Application application, String apiKey, String domain, String appId, Map config)
            throws InstallException {
        if (apiProvider == null) {
            throw new InstallException("Core.init must come before Core.install");
        }
        if (isEmpty(apiKey) || isEmpty(domain) || isEmpty(appId)) {
            throw new InstallException("apiKey, domain and appId are required");
        }
        Core.apiKey = apiKey;
        Core.domain = domain;
        Core.appId = appId;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Only records the token, whereas the Helpshift SDK sends it to its servers.
     */
    public static void registerDeviceToken(Context context, String deviceToken) {
        deviceTokens.add(deviceToken);
    }

    /**
     * Only records the data, whereas the Helpshift SDK shows a Helpshift push as a notification.
     */
    public static void handlePush(Context context, Map<String, String> data) {
        pushes.add(data);
    }

    public static void login(String identifier, String name, String email) {
        userId = identifier;
        userName = name;
        userEmail = email;
    }

    public static void logout() {
        userId = null;
        userName = null;
        userEmail = null;
    }
}
