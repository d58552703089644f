// Stand-in for the Crittercism crash-report SDK: it keeps the key, breadcrumbs and user data it is handed.
package com.crittercism.app;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Crittercism {
    public static String appId;
    public static String username;
    public static final List<String> breadcrumbs = new ArrayList<String>();
    public static final List<JSONObject> metadata = new ArrayList<JSONObject>();

    public static void initialize(Context context, String appID) {
        appId = appID;
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        breadcrumbs.add(breadcrumb);
    }

    public static void setUsername(String name) {
        username = name;
    }

    public static void setMetadata(JSONObject data) {
        metadata.add(data);
    }
}
