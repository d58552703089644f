/*
 * Schedules local notifications with AlarmManager and posts them when the alarm's broadcast comes
 * back to this receiver. addNotification puts the message, payload, sound flag and the current
 * activity's class name into a broadcast intent, sets a wake-up alarm keyed by notificationId, and
 * records that id in the PLATFORM_PREFS preferences. When the alarm fires, onReceive hands the
 * extras to sendNotification. sendNotification appends the message and payload to running strings
 * in the same preferences, then shows one notification that lists every message gathered so far.
 * clearNotifications empties those strings, cancels each recorded alarm and removes the shown
 * notifications.
 */
package com.galritra;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class NotificationWrapper extends BroadcastReceiver {
    protected static final String TAG = "NotificationManager";
    public static final String NOTIFICATION_MSG = "NOTIFICATION_MSG";
    public static final String NOTIFICATION_SOUND = "NOTIFICATION_SOUND";
    public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";
    public static final String NOTIFICATION_ACTIVITY = "NOTIFICATION_ACTIVITY";
    /**
     * Preference key for the set of scheduled notificationIds, stored as strings, which
     * clearNotifications walks to cancel alarms.
     */
    private static final String NOTIFICATION_IDS = "NOTIFICATION_IDS";
    /**
     * Every notify call uses this one id, so each new notification replaces the previous one; the
     * inbox lines carry the earlier messages.
     */
    private final static int NOTIFICATION_ID = 1;
    public final static String CHANNEL_ID = "DEFAULT_CHANNEL_ID"; //Notification Channel ID

    //Clean pending Notifications
    public static void clearNotifications(){
        SharedPreferences prefs = PlatformActivity.getContext().getSharedPreferences(PlatformActivity.PLATFORM_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NOTIFICATION_DATA, "");
        editor.putString(NOTIFICATION_MSG, "");
        // The local set keeps the ids after the preference entry is removed below, so the loop can
        // still cancel their alarms.
        Set<String> notificationIds = prefs.getStringSet(NOTIFICATION_IDS, new HashSet<String>());
        editor.remove(NOTIFICATION_IDS);
        editor.commit();

        //end pending intents
        Intent notificationIntent = new Intent(PlatformActivity.getActivity(), NotificationWrapper.class);
        // Each alarm is cancelled with the broadcast PendingIntent and notificationId that
        // addNotification scheduled it with.
        AlarmManager alarmManager = (AlarmManager)PlatformActivity.getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        for (String notificationId : notificationIds) {
            // Intent.filterEquals ignores extras, so this extra-less intent with the same request
            // code and component matches the PendingIntent that addNotification scheduled. Ids
            // were stored with String.valueOf, so parseInt reads them back exactly.
            PendingIntent contentIntent = PendingIntent.getBroadcast(PlatformActivity.getActivity().getApplicationContext(), Integer.parseInt(notificationId), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(contentIntent);
        }

        //clear notificatins
        NotificationManager notificationManager = (NotificationManager) PlatformActivity.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app posted, not only the one with
        // NOTIFICATION_ID.
        notificationManager.cancelAll();
    }

    public static void addNotification(Hashtable<String, String> aData){
        // The delay may be fractional and is rounded to whole seconds, e.g. "2.6" gives 3 and
        // "2.4" gives 2; a missing key makes the parse throw.
        int secs = (int)Math.round(Float.parseFloat(aData.get("secsFromNow")));
        String storedData = aData.get("payload");
        String msg = aData.get("msg");
        String sound = aData.get("sound");
        // The id becomes the PendingIntent request code. Scheduling the same id again replaces the
        // earlier alarm and, through FLAG_UPDATE_CURRENT, its extras.
        int notificationId = Integer.parseInt(aData.get("notificationId"));
        Log.i(TAG, "NotificationManager.addNotification():" + storedData + " secs:" + secs);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // E.g. secs 90 sets the trigger to now plus 90 seconds; a trigger time already in the past
        // makes AlarmManager fire at once.
        calendar.add(Calendar.SECOND, secs);

        AlarmManager mAlarmManager = (AlarmManager)PlatformActivity.getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(PlatformActivity.getActivity(), NotificationWrapper.class);
        notificationIntent.putExtra(NOTIFICATION_DATA, storedData);
        notificationIntent.putExtra(NOTIFICATION_MSG, msg);
        notificationIntent.putExtra(NOTIFICATION_SOUND, sound);
        // The class name goes along as text so that the receiver, which may run with no activity
        // alive, can rebuild the tap target with Class.forName.
        notificationIntent.putExtra(NOTIFICATION_ACTIVITY, PlatformActivity.getActivity().getClass().getName());

        PendingIntent contentIntent = PendingIntent.getBroadcast(PlatformActivity.getActivity().getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The id is kept so that clearNotifications can cancel this alarm.
        SharedPreferences prefs = PlatformActivity.getContext().getSharedPreferences(PlatformActivity.PLATFORM_PREFS, Context.MODE_PRIVATE);
        // A fresh HashSet is filled because the set that getStringSet returns must not be changed
        // in place.
        Set<String> notificationIds = new HashSet<String>(prefs.getStringSet(NOTIFICATION_IDS, new HashSet<String>()));
        notificationIds.add(String.valueOf(notificationId));
        prefs.edit().putStringSet(NOTIFICATION_IDS, notificationIds).commit();

        mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), contentIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String msg = bundle.getString(NOTIFICATION_MSG);
        String data = bundle.getString(NOTIFICATION_DATA);
        String activity = bundle.getString(NOTIFICATION_ACTIVITY);
        String sound = bundle.getString(NOTIFICATION_SOUND);

        sendNotification(context, activity, data, msg, sound);
    }

    /**
     * Each call adds msg and data to what is already stored, so the shown notification and the
     * stored payload list grow until clearNotifications resets them.
     */
    public static void sendNotification(Context context, String activity, String data, String msg, String sound)
    {
        //retrieve a stored notifications array, add current into it, and store it for later use
        SharedPreferences prefs = context.getSharedPreferences(PlatformActivity.PLATFORM_PREFS, Context.MODE_PRIVATE);
        String storedMsgs = prefs.getString(NOTIFICATION_MSG, "");
        String storedData = prefs.getString(NOTIFICATION_DATA, "");


        // Messages are joined with "|": stored "A" plus msg "B" gives "A|B"; the first message is
        // stored with no separator.
        if(!storedMsgs.equals("")) {
            storedMsgs += "|";
        }
        storedMsgs += msg;

        // Payloads form a bracketed list: first data "{x}" gives "[{x}]"; next "{y}" drops the
        // closing bracket and gives "[{x},{y}]".
        if(storedData.equals("")) {
            storedData += "[" + data + "]";
        } else {
            storedData = storedData.substring(0, storedData.length() - 1);
            storedData += "," + data + "]";
        }

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NOTIFICATION_DATA, storedData);
        editor.putString(NOTIFICATION_MSG, storedMsgs);
        editor.commit();
        Resources resources;
        int resource;
        int drawableResource;
        String appName = context.getString(context.getApplicationInfo().labelRes);
        Bitmap bmp;
        String packageName;

        try {
            packageName = context.getApplicationContext().getPackageName();
            resources = context.getPackageManager().getResourcesForApplication(packageName);
            // A drawable named "notification" in the app's own resources serves as both the small
            // icon and the large bitmap.
            drawableResource = resources.getIdentifier("notification", "drawable", packageName);
            bmp = BitmapFactory.decodeResource(resources, drawableResource);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The message and payload were already committed above, so they still show up in the
            // next notification's list.
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//NotificationChannel is required from Android_O
                // Creating a channel whose id already exists changes nothing important, so
                // repeating this on every call is harmless.
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("Notifications");
                notificationChannel.enableLights(true);
                notificationChannel.setVibrationPattern(new long[]{0, 300, 400, 300});
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);

                 builder = new Notification.Builder(context, CHANNEL_ID)
                        .setSmallIcon(drawableResource)
                        .setLargeIcon(bmp)
                        .setContentTitle(appName)
                        .setChannelId(CHANNEL_ID)
                        .setContentText(msg)
                        .setAutoCancel(true);
            }
            else{
                 builder = new Notification.Builder(context)
                        .setSmallIcon(drawableResource)
                        .setLargeIcon(bmp)
                        .setContentTitle(appName)
                        .setContentText(msg)
                        .setAutoCancel(true);
            }

            Notification.InboxStyle iStyle = new Notification.InboxStyle();
            iStyle.setBigContentTitle(appName);
            builder.setStyle(iStyle);
            // split takes a regex, so the pipe is escaped; a message that itself contains "|"
            // shows up as several inbox lines.
            String[] split = storedMsgs.split("\\|");
            for(int i=0; i < split.length; i++) {
                iStyle.addLine(split[i]);
            }

            if(sound != null){
                // Sound acts only as a flag: any non-null value plays the raw resource named
                // "notification", and its text is never read.
                resource = resources.getIdentifier("notification", "raw", packageName);
                Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resource);
                builder.setSound(soundUri);
            }

            final Class<?> activityClass;
            try {
                // The class comes from the name stored by addNotification; an unknown name ends
                // the method below without posting.
                activityClass = Class.forName(activity);
                final Intent notificationIntent = new Intent(context, activityClass);
                notificationIntent.putExtra(NOTIFICATION_DATA, data);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent, so a tap
                // delivers only the latest payload. CLEAR_TOP with SINGLE_TOP brings back an
                // existing instance of the activity instead of stacking a new one.
                final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);

                notification = builder.build();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
        }
        else{
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(drawableResource)
                    .setLargeIcon(bmp)
                    .setContentTitle(appName)
                    .setContentText(msg)
                    .setAutoCancel(true);
            // Below Jelly Bean the notification has no inbox list, sound or tap intent.
            notification = builder.getNotification();
        }

        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
