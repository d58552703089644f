/*
 * Schedules two local notifications through NotificationWrapper, fires their alarms by hand and
 * checks the single grouped notification they leave. It then checks that clearing removes the
 * posted notification, any pending alarm and the stored message list. Robolectric's alarm manager
 * only records alarms, so fire delivers each saved broadcast to a new receiver instance.
 */
package com.galritra;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lua.FlutterActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Hashtable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Game.NativePlatformActivity.class})
public class NotificationWrapperTest {

    private static void schedule(String secs, String payload, String msg, String id) {
        // Every value addNotification reads is a string, including the delay in seconds.
        Hashtable<String, String> data = new Hashtable<String, String>();
        data.put("secsFromNow", secs);
        data.put("payload", payload);
        data.put("msg", msg);
        data.put("sound", "default");
        data.put("notificationId", id);
        NotificationWrapper.addNotification(data);
    }

    /** The alarm service fires the alarm: its broadcast reaches the receiver the manifest names. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The saved intent of the alarm's PendingIntent is the broadcast the alarm would send.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationWrapper.class.getName(), broadcast.getComponent().getClassName());
        new NotificationWrapper().onReceive(Game.context(), broadcast);
    }

    @Test
    public void alarmsPostOneNotificationListingEveryMessageThatOpensTheGame() {
        Game.launch();
        // Clears what earlier runs left behind so the message list starts empty.
        NotificationWrapper.clearNotifications();
        AlarmManager alarms = (AlarmManager) Game.context().getSystemService(Context.ALARM_SERVICE);
        schedule("2.5", "{\"id\":1}", "Energy is full", "1");
        schedule("60", "{\"id\":2}", "Come back", "2");
        java.util.List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The test doesn't rely on list order; the earlier trigger time picks the first alarm.
        ShadowAlarmManager.ScheduledAlarm soon = scheduled.get(0).getTriggerAtMs() < scheduled.get(1).getTriggerAtMs()
                ? scheduled.get(0) : scheduled.get(1);
        ShadowAlarmManager.ScheduledAlarm later = soon == scheduled.get(0) ? scheduled.get(1) : scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, soon.getType());
        // 2.5 s rounds to 3 s: the alarms are 57 s apart.
        assertEquals(57000, later.getTriggerAtMs() - soon.getTriggerAtMs(), 500);

        fire(soon);
        fire(later);
        NotificationManager manager = (NotificationManager) Game.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // After both alarms fire there is exactly one notification, and its text lines list both
        // messages in scheduling order.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Galritra", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Arrays.asList("Energy is full", "Come back"),
                Arrays.asList(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        assertEquals(R.drawable.notification, notification.getSmallIcon().getResId());
        // The sound is the package's raw resource URI, not the "default" value passed in the data.
        assertEquals("android.resource://com.galritra/" + R.raw.notification, notification.sound.toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FlutterActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping opens the game with the payload of the last alarm fired, {"id":2}, not that of
        // the first.
        assertEquals("{\"id\":2}", tap.getStringExtra(NotificationWrapper.NOTIFICATION_DATA));

        // Scheduled just before clearing, so the clear must also cancel an alarm that is still
        // pending.
        schedule("90", "{\"id\":3}", "Later", "3");
        NotificationWrapper.clearNotifications();
        assertEquals(0, shadowOf(manager).size());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        // The default "x" tells a missing key apart from a stored empty value; after clearing, the
        // key must hold "".
        assertEquals("", Game.context().getSharedPreferences("PLATFORM_PREFS", 0).getString(NotificationWrapper.NOTIFICATION_MSG, "x"));
    }
}
