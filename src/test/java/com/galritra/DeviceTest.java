/*
 * Robolectric tests of the Device helpers and DeviceDialog, run against a launched game. The
 * configured shadows turn native calls into lines in Game.calls, so tests can assert on what the
 * game would have received. Each test first calls Game.launch(), which clears those lines and
 * starts the launcher activity. Tests call Game.idle() after anything posted to the UI thread,
 * before checking intents, toasts, dialogs or recorded notifications.
 */
package com.galritra;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Only these two shadows are active here, so the native methods of PlatformActivity and Device
 * record their calls instead of reaching native code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Game.NativePlatformActivity.class, Game.NativeDevice.class})
public class DeviceTest {

    @Test
    public void deviceFactsAreTheDevicesOwn() {
        Game.launch();
        assertEquals(Build.MANUFACTURER, Device.getDeviceManufacturer());
        assertEquals(Build.MODEL, Device.getDeviceModel());
        assertEquals(Build.PRODUCT, Device.getDeviceProduct());
        assertEquals(Build.VERSION.RELEASE, Device.getSystemVersion());
        // The expected text is a leading space, the version name, then "build" and the version
        // code.
        assertEquals(" 1.0 build 1", Device.getVersionString());
        assertEquals(1, Device.getVersion());
        // An upper-case code must still give the lower-case language.
        assertEquals("en", Device.getLocaleFromCode("EN").getLanguage());
    }

    @Test
    public void systemVersionIsComparedWithTheApiLevel() {
        int level = Build.VERSION.SDK_INT;
        // The call answers whether the device's API level is above the argument. At level 30, "29"
        // gives true and "30" gives false, while "30" with the second argument true gives true,
        // because equality then counts.
        assertTrue(Device.systemVersionGreaterThan(String.valueOf(level - 1), false));
        assertFalse(Device.systemVersionGreaterThan(String.valueOf(level), false));
        assertTrue(Device.systemVersionGreaterThan(String.valueOf(level), true));
        // A string that isn't a number is expected to give true.
        assertTrue(Device.systemVersionGreaterThan("not a number", false));
    }

    @Test
    public void md5IsThePaddedLowercaseHexDigest() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", Device.md5("hello"));
        // This digest contains a 00 byte, so hex formatting that dropped leading zeros would give
        // fewer than 32 digits and fail here.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Device.md5(""));
    }

    @Test
    public void numbersAreFormattedInTheCurrencysLocale() {
        String dollars = Device.convertNumberToCurrency("USD", "en", 1234.5);
        String yen = Device.convertNumberToCurrency("JPY", "ja", 1234.5);
        // The language argument picks the number format. English keeps two decimals, while
        // Japanese drops the fraction, so 1234.5 is expected as 1,234 after the currency sign.
        assertEquals("US$1,234.50", dollars);
        assertEquals("\uffe51,234", yen);
        // An unknown currency code yields an empty string.
        assertEquals("", Device.convertNumberToCurrency("XYZ", "en", 1.0));
    }

    @Test
    public void emailAndSmsAreHandedToAnAppAndReported() {
        Game.launch();
        Device.sendHTMLEmail("Hi", "<b>body</b>", "a@b.c");
        Device.sendSMS("text me");
        Game.idle();
        // The test takes the SMS intent before the email chooser. The email's own intent travels
        // inside the chooser as EXTRA_INTENT, and both sends are reported to the game as sent.
        Intent sms = shadowOf(Game.controller.get()).getNextStartedActivity();
        assertEquals("text me", sms.getStringExtra(Intent.EXTRA_TEXT));
        Intent chooser = shadowOf(Game.controller.get()).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("{\"result\":\"sent\"}", Game.posted("sendHTMLEmail"));
        assertEquals("{\"result\":\"sent\"}", Game.posted("sendSMS"));
    }

    @Test
    public void withNoAppToHandleThemEmailAndSmsFail() {
        Game.launch();
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, which
        // here plays a device with no email or SMS app.
        shadowOf((android.app.Application) Game.context()).checkActivities(true);
        Device.sendHTMLEmail("Hi", "<b>body</b>", "a@b.c");
        Game.idle();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"result\":\"failed\"}", Game.posted("sendHTMLEmail"));
        Device.sendSMS("text me");
        Game.idle();
        assertEquals("SMS faild, please try again later!", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"result\":\"failed\"}", Game.posted("sendSMS"));
    }

    // Adds a launcher activity named pkg + ".Main" to the shadow package manager, so the package
    // counts as an installed app that can be launched.
    private static void installApp(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(Game.context().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(Game.context().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void urlsAndAppsOpenThroughIntents() {
        PlatformActivity activity = Game.launch();
        installApp("com.example.app");
        assertTrue(Device.canOpenApp("com.example.app"));
        assertTrue(Device.canOpenURL("app://com.example.app"));
        assertFalse(Device.canOpenURL("app://com.example.none"));
        assertFalse(Device.canOpenURL("https://example.com"));

        Device.openURL("app://com.example.app");
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.app", launch.getComponent().getPackageName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));

        // A query after the package turns the launch into ACTION_SEND aimed at that package, with
        // "level=3" as EXTRA_TEXT.
        Device.openURL("app://com.example.app?level=3");
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.example.app", send.getPackage());
        assertEquals("level=3", send.getStringExtra(Intent.EXTRA_TEXT));

        Device.openURL("https://example.com");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com", view.getDataString());
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void alertsShowReportClicksAndBringBackTheOneTheyCovered() {
        Game.launch();
        Device.createAlert("First", "one", "Close");
        // addAlertButton returns the button count. Close from createAlert is the first, Yes makes
        // 2 and Later makes 3, while a second neutral button leaves the count at 3, since it takes
        // the slot Later held.
        assertEquals(2, Device.addAlertButton(AlertDialog.BUTTON_POSITIVE, "Yes"));
        Device.addAlertButton(AlertDialog.BUTTON_NEUTRAL, "Later");
        assertEquals(3, Device.addAlertButton(AlertDialog.BUTTON_NEUTRAL, "Fourth"));
        Device.showAlert();
        Game.idle();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        assertEquals("First", title(first));

        // A second alert hides the first instead of stacking over it.
        Device.createAlert("Second", "two", "OK");
        Device.showAlert();
        Game.idle();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Second", title(second));
        assertFalse(first.isShowing());

        // Close is the negative button, so clicking it reports -2, the value of BUTTON_NEGATIVE,
        // and brings the covered first alert back.
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertEquals(List.of("onAlertView | -2"), Game.calls);
        AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(back.isShowing());
        assertEquals("First", title(back));

        // Positive reports -1 as the second recorded call, and cancelAlert then closes the alert.
        back.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertEquals("onAlertView | -1", Game.calls.get(1));
        Device.cancelAlert();
        Game.idle();
        assertFalse(back.isShowing());
    }

    @Test
    public void aSecondShowBeforeTheUiThreadRunsShowsTheAlertOnce() throws Exception {
        Game.launch();
        Thread game = new Thread(() -> {
            Device.createAlert("Only", "one", "OK");
            Device.showAlert();
            Device.showAlert();
        });
        game.start();
        game.join();
        Game.idle();
        AlertDialog only = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(only.isShowing());
        assertEquals("Only", title(only));
        Device.cancelAlert();
        Game.idle();
        assertFalse(only.isShowing());
    }

    @Test
    public void aCancelledDialogTellsItsListenerItWasDismissed() {
        final List<String> events = new java.util.ArrayList<String>();
        DeviceDialog dialog = new DeviceDialog(Game.launch()).setTitle("T").setMessage("m")
                .setListener(new DeviceDialog.DeviceDialogListener() {
                    public void onClick(DeviceDialog dialog, int which) { events.add("click"); }
                    public void onDismiss(DeviceDialog dialog) { events.add("dismiss"); }
                });
        dialog.show();
        // The back key or a tap outside cancels a cancelable dialog.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Game.idle();
        assertFalse(dialog.isShowing());
        // Cancelling reaches onDismiss only; no click is reported.
        assertEquals(List.of("dismiss"), events);
    }
}
