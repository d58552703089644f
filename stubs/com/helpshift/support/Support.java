// Stand-in for the Helpshift SDK's Support: screens start on the given activity; the unread count is the service's.
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Support {
    public static final String ACTION_SHOW = "com.helpshift.support.SHOW";

    private static final Support instance = new Support();
    private static int cachedCount = 0;

    /** What the app handed the service. */
    public static String userIdentifier;
    public static final List<String> breadCrumbs = new ArrayList<String>();
    /** The service's unread count for this user; null while the service can't be reached. */
    public static Integer remoteUnreadCount = null;

    public static Support getInstance() {
        return instance;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void leaveBreadCrumb(String crumb) {
        breadCrumbs.add(crumb);
    }

    private static void show(Activity activity, String screen, String id, Map config) {
        Intent intent = new Intent(ACTION_SHOW).setPackage(activity.getPackageName())
                .putExtra("screen", screen).putExtra("id", id)
                .putExtra("config", config == null ? null : (Serializable) new HashMap(config));
        activity.startActivity(intent);
    }

    public static void showFAQs(Activity activity, Map config) {
        show(activity, "faqs", null, config);
    }

    public static void showFAQSection(Activity activity, String sectionPublishId, Map config) {
        show(activity, "faqSection", sectionPublishId, config);
    }

    public static void showSingleFAQ(Activity activity, String questionPublishId, Map config) {
        show(activity, "singleFaq", questionPublishId, config);
    }

    public static void showConversation(Activity activity, Map config) {
        show(activity, "conversation", null, config);
    }

    /** The count last fetched from the service. */
    public static int getNotificationCount() {
        return cachedCount;
    }

    /** Asks the service for the count; the answer comes on the success or the failure handler. */
    public static void getNotificationCount(Handler success, Handler failure) {
        Integer remote = remoteUnreadCount;
        if (remote == null) {
            failure.sendMessage(Message.obtain(failure, 0, new Bundle()));
            return;
        }
        cachedCount = remote;
        Bundle answer = new Bundle();
        answer.putInt("value", remote);
        answer.putBoolean("cache", false);
        success.sendMessage(Message.obtain(success, 0, answer));
    }
}
