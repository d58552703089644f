/*
 * Static helpers for device and app facts, system actions and a small alert manager. Most helpers
 * reach the package manager, window manager or intents through PlatformActivity.getActivity(), and
 * the mail and SMS helpers report their outcome through PlatformActivity.postNotificationJava with
 * a JSON result string. Alerts need a fixed call order: createAlert builds a pending DeviceDialog,
 * addAlertButton adds to it, and showAlert displays it on the UI thread. Three static fields track
 * the pending dialog, the one on screen and a queue of dialogs it covered. Button clicks go to
 * native code through onAlertView, and each dismissal brings back the oldest covered dialog.
 */
package com.galritra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import org.cocos2dx.plugin.PluginLifeCycleListeners;

public class Device {

    private static String _publisherPlatform = null;

    private static final String TAG = "Device";

    /**
     * Routes every alert's clicks to native code and every dismissal to showPreAlert, so one
     * listener instance serves all dialogs.
     */
    private static DeviceDialog.DeviceDialogListener mDeviceDialogListener = new DeviceDialog.DeviceDialogListener() {
        @Override
        public void onClick(DeviceDialog dialog, int which) {
            onAlertViewJava(which);
        }
        @Override
        public void onDismiss(DeviceDialog dialog) {
            showPreAlert();
        }
    };

    /**
     * FIFO of dialogs hidden by a newer showAlert; showPreAlert brings them back oldest first.
     */
    private static Vector<DeviceDialog> mShowingDialogs = null;    // showing dialog list
    private static DeviceDialog mShowingDialog = null;    // showing dialog
    /**
     * The dialog between createAlert and showAlert; null when nothing is being built, which makes
     * addAlertButton and showAlert no-ops.
     */
    private static DeviceDialog mCreatingDialog = null;

    /**
     * Runs cat on /proc/cpuinfo and returns its whole output, or "" if the process cannot be
     * started.
     */
    public static String getCpuInfo() {
        String res = "";
        try {
            Process localProcess = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            res = getStringFromInputStream(localProcess.getInputStream());
        } catch (IOException e) {
            Log.e(TAG, "------ getCpuInfo " + e.getMessage());
        }
        return res;
    }

    public static String getMemoryInfo() {
        String res = "";
        try {
            Process localProcess = Runtime.getRuntime().exec("cat /proc/meminfo");
            res = getStringFromInputStream(localProcess.getInputStream());
        } catch (IOException e) {
            Log.e(TAG, "------ getMemoryInfo " + e.getMessage());
        }
        return res;
    }

    /**
     * Reads until end of stream and appends "\n" after every line, including the last. On a read
     * error the text read so far is returned. The reader is closed in all cases.
     */
    private static String getStringFromInputStream(InputStream inputStream) {
        StringBuilder stringBuider = new StringBuilder();
        String line;
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuider.append(line);
                stringBuider.append("\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "------ getStringFromInputStream " + e.getMessage());
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                Log.e(TAG, "------ getStringFromInputStream " + e.getMessage());
            }
        }
        return stringBuider.toString();
    }

    /**
     * The rfc822 type limits the chooser to mail apps, and the HTML body is converted to styled
     * text first. "sent" is posted as soon as the chooser starts, not when a mail leaves the
     * device.
     */
    public static void sendHTMLEmail(final String subject, final String html, final String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));

        try {
            PlatformActivity.getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            PlatformActivity.postNotificationJava("sendHTMLEmail", "{\"result\":\"sent\"}");

        } catch (android.content.ActivityNotFoundException ex) {
            // The toast is posted to the UI thread so it can be shown from a background caller.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PlatformActivity.getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            };
            PlatformActivity.getActivity().runOnUiThread(runnable);
            PlatformActivity.postNotificationJava("sendHTMLEmail", "{\"result\":\"failed\"}");
        }
    }

    public static void sendSMS(final String msg) {
        try {
            // API 19 and above send plain text, aimed at the default SMS app when one is set.
            // Older levels open an sms: URI with the body in the "sms_body" extra.
            if (Build.VERSION.SDK_INT > 18) {

                String defaultApplication = Telephony.Sms.getDefaultSmsPackage(PlatformActivity.getActivity().getApplicationContext());

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);

                if (defaultApplication != null) {
                    sendIntent.setPackage(defaultApplication);
                }
                PlatformActivity.getActivity().startActivity(sendIntent);
            } else {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("sms:"));
                intent.putExtra("sms_body", msg);
                PlatformActivity.getActivity().startActivity(intent);
            }
            PlatformActivity.postNotificationJava("sendSMS", "{\"result\":\"sent\"}");
        } catch (Exception e) {
            e.printStackTrace();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PlatformActivity.getActivity().getApplicationContext(), "SMS faild, please try again later!", Toast.LENGTH_LONG).show();

                }
            };
            PlatformActivity.getActivity().runOnUiThread(runnable);
            PlatformActivity.postNotificationJava("sendSMS", "{\"result\":\"failed\"}");
        }
    }

    /**
     * True only when the device reports the telephony feature; any exception gives false.
     */
    public static boolean canDisplaySMS() {
        Log.i(TAG, "canDisplaySMS");
        boolean ret = false;
        try {
            if (PlatformActivity.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    public static boolean canOpenURL(final String urlString) {
        PackageManager packageManager = PlatformActivity.getActivity().getPackageManager();
        if (urlString.contains("app://"))
            return canOpenApp(urlString.substring(6));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        return intent.resolveActivity(packageManager) != null;
    }

    public static void openURL(final String urlString) {
        if (urlString.contains("app://")) {
            String packageName = urlString.substring(6);
            if (packageName.contains("?")) {
                String split[] = packageName.split("\\?", 2);
                openAppWithQuery(split[0], split[1]);
            } else {
                openApp(packageName);
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        PlatformActivity.getActivity().startActivity(intent);
    }

    public static boolean canOpenApp(String url) {
        return (PlatformActivity.getActivity().getPackageManager().getLaunchIntentForPackage(url) != null);
    }

    /**
     * Does nothing when the package has no launch intent.
     */
    public static void openApp(String package_name) {
        PackageManager pm = PlatformActivity.getActivity().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(package_name);
        if (null != intent) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PlatformActivity.getActivity().startActivity(intent);
        }
    }

    public static void openAppWithQuery(String package_name, String query) {
        if (package_name.contains("app://"))
            openAppWithQuery(package_name.substring(6), query);
        else {
            Intent sendIntent = new Intent();
            sendIntent.setPackage(package_name);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            sendIntent.putExtra(Intent.EXTRA_TEXT, query);
            sendIntent.setType("text/plain");
            PlatformActivity.getActivity().startActivity(sendIntent);
        }
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceProduct() {
        return Build.PRODUCT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Compares the API level, not the release string, with the parsed number. Example: "21" with
     * allow_equal false on API 23 gives 23 > 21, true. An unparsable version leaves fv at -1, so
     * the result is true.
     */
    public static boolean systemVersionGreaterThan(String version, boolean allow_equal) {
        float fv = -1;
        try{
            fv = Float.parseFloat(version);
        }catch (NumberFormatException e){
            System.out.println("Could not parse "+ version);
        }
        float current = Build.VERSION.SDK_INT;
        return allow_equal ? (current >= fv) : (current > fv);
    }

    public static String getDeviceIdentifier() {
        return Settings.Secure.getString(PlatformActivity.getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }

    /**
     * Hashes the bytes of s in the platform default charset. Returns "" if MD5 is unavailable.
     */
    public static final String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
            {
                // Masking with 0xFF makes negative bytes positive. The loop pads to two digits, so
                // 0x0a gives "a" then "0a", and the result is always 32 lowercase hex digits.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAdvertiserIdentifier() {
        return Platform.getAdvertiserIdentifier();
    }

    /**
     * Formats as "<flattened component> <versionName> build <versionCode>", or "" if the package
     * lookup fails.
     */
    public static String getVersionInformationString() {
        String versionInfoString = "";
        try {
            PackageInfo versionInfo = PlatformActivity.getActivity().getPackageManager().getPackageInfo(PlatformActivity.getActivity().getPackageName(), 0);
            versionInfoString = String.format(
                    Locale.US, "%s %s build %s",
                    PlatformActivity.getActivity().getComponentName().flattenToString(),
                    versionInfo.versionName,
                    versionInfo.versionCode
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionInfoString;
    }

    /**
     * Same as above without the component name, keeping the leading space. Example: " 1.2 build
     * 34".
     */
    public static String getVersionString() {
        String versionString = "";
        try {
            PackageInfo versionInfo = PlatformActivity.getActivity().getPackageManager().getPackageInfo(PlatformActivity.getActivity().getPackageName(), 0);
            versionString = String.format(
                    Locale.US, " %s build %s",
                    versionInfo.versionName,
                    versionInfo.versionCode
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionString;
    }

    /**
     * Returns -1 when the package lookup fails.
     */
    public static int getVersion() {
        int versionCode = -1;
        try {
            PackageInfo versionInfo = PlatformActivity.getActivity().getPackageManager().getPackageInfo(PlatformActivity.getActivity().getPackageName(), 0);
            versionCode = versionInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;


    }

    /**
     * Finishes the activity and removes its task, then ends the whole process, so nothing after
     * this call runs.
     */
    public static void closeApp() {
        PlatformActivity.getActivity().finishAndRemoveTask();
        System.exit(0);
    }

    public static String getPublisherPlatform() {
        return "Google";
    }




    /**
     * Returns the full display width, including decor areas. API 17+ uses getRealMetrics; 14 to 16
     * call the getRawWidth method by reflection; otherwise and on reflection failure getWidth is
     * used.
     */
    public static int getRealWidth() {
        int realWidth;
        WindowManager windowManager = PlatformActivity.getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= 17){
            //所有Android4.2及以上
            android.util.DisplayMetrics realMetrics = new android.util.DisplayMetrics();
            display.getRealMetrics(realMetrics);
            realWidth = realMetrics.widthPixels;
        } else if (Build.VERSION.SDK_INT >= 14) {
            //Android 4.0/4.1
            try{
                Method method = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) method.invoke(display);

            } catch (Exception e){
                realWidth = display.getWidth();
                Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
            }
        } else {
            realWidth = display.getWidth();
        }

        return  realWidth;
    }

    /**
     * Same three-way choice as getRealWidth, for the height.
     */
    public static int getRealHeight () {

        int realHeight;
        WindowManager windowManager = PlatformActivity.getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= 17){
            //新版本Android4.2及以上
            android.util.DisplayMetrics realMetrics = new android.util.DisplayMetrics();
            display.getRealMetrics(realMetrics);
            realHeight = realMetrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= 14) {
            // Android 4.0/4.1
            try{
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                realHeight = (Integer) mGetRawH.invoke(display);

            } catch (Exception e){
                realHeight = display.getHeight();
                Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
            }
        } else {
            realHeight = display.getHeight();
        }

        return  realHeight;
    }

    /**
     * Connecting also counts as available. No active network or any exception gives false.
     */
    public static boolean isInternetAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) PluginLifeCycleListeners.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            // Connectivity failed, just skip it
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first available locale whose currency matches, e.g. some euro-area locale for
     * "EUR", or null when none matches.
     */
    public static Locale getLocaleFromCurrencyCode(String code) {
        for (Locale locale : NumberFormat.getAvailableLocales()) {
            if (code.equals(
                    NumberFormat.getCurrencyInstance(locale)
                            .getCurrency().getCurrencyCode())) {
                return locale;
            }
        }
        return null;
    }

    /**
     * Matches only the language part, ignoring case, and returns the first hit; "EN" may give any
     * English locale. Returns null if none matches.
     */
    public static Locale getLocaleFromCode(String code) {
        Locale[] locale_array = Locale.getAvailableLocales();

        for (int i=0 ; i <locale_array.length ; i++) {
            Locale tmp_locale = locale_array[i];
            String tmp_language = tmp_locale.getLanguage();
            if(code.equalsIgnoreCase(tmp_language)) {
                return tmp_locale;
            }
        }
        return null;
    }

    public static String convertNumberToCurrency(final String code, final String language, double number)
    {
        // No locale for the currency code leaves the result "".
        Locale locale = getLocaleFromCurrencyCode(code);
        String strCurrency = "";
        if (locale != null) {
            // The currency's country in the given language, so EUR in "de" is formatted in German.
            NumberFormat formater = DecimalFormat.getCurrencyInstance(new Locale(language, locale.getCountry()));
            strCurrency = formater.format(number);
        }
        return strCurrency;
    }

    /**
     * Replaces any pending dialog not yet shown. The dialog cannot be closed by back or an outside
     * tap, uses the app icon, and starts with the given label as its negative button.
     */
    public static void createAlert(final String title, final String message, final String button_title) {
        Context context = PlatformActivity.getActivity().getApplicationContext();
        if (context == null)
            return;
        if (mShowingDialogs == null) {
            mShowingDialogs = new Vector<DeviceDialog>();
        }
        PlatformActivity myplatform = PlatformActivity.getPlatformActivity();
        Drawable icon = myplatform.getResources().getDrawable(myplatform.getAppIcon());
        mCreatingDialog = new DeviceDialog(myplatform).setCancelable(false).setMessage(message).setTitle(title).setListener(mDeviceDialogListener).setIcon(icon);
        addAlertButton(AlertDialog.BUTTON_NEGATIVE, button_title);
    }

    /**
     * Returns the pending dialog's button count after adding, or 0 when no alert is being built.
     */
    public static int addAlertButton(int buttonType, final String buttonLabel) {
        if (mCreatingDialog == null) {
	        return 0;
        }
        return mCreatingDialog.addAlertButton(buttonType, buttonLabel);
    }

    public static void showAlert() {
        if (mCreatingDialog == null) {
	        return;
        }
        // Clearing the pending slot before posting lets the next createAlert start while this
        // dialog waits for the UI thread.
        final DeviceDialog dialog = mCreatingDialog;
        mCreatingDialog = null;
        Runnable ui_thread = new Runnable() {
            @Override
            public void run() {
                // A dialog already on screen is queued and hidden; hiding does not notify the
                // listener, so showPreAlert does not run and the new dialog takes its place.
                if (mShowingDialog != null && mShowingDialog.isShowing()){
                    mShowingDialogs.add(mShowingDialog);
                    mShowingDialog.hide();
                }
                dialog.show();
                mShowingDialog = dialog;
            }
        };
        PlatformActivity.getActivity().runOnUiThread(ui_thread);
    }

    public static void cancelAlert() {
        if (mShowingDialog == null) {
	        return;
        }
        // dismiss fires onDismiss, which runs showPreAlert: it shows the oldest queued dialog as
        // mShowingDialog, or sets it to null.
        Runnable ui_thread = new Runnable() {
            @Override
            public void run() {
                // Rechecked on the UI thread because the showing dialog can change between posting
                // and running.
                if (mShowingDialog != null) {
                    mShowingDialog.dismiss();
                }
            }
        };
        PlatformActivity.getActivity().runOnUiThread(ui_thread);
    }

    /**
     * Called on dismissal. Example: A shown, then B (A queued), then C (queue A, B). Closing C
     * shows A again, since the oldest queued dialog comes first.
     */
    public static void showPreAlert() {
        if (mShowingDialogs.size() > 0) {
            mShowingDialog = mShowingDialogs.firstElement();
            mShowingDialogs.remove(0);
            mShowingDialog.show();
        } else {
            mShowingDialog = null;
        }
    }

    /**
     * Sends the button type to native code on the UI thread, e.g. -2 for
     * AlertDialog.BUTTON_NEGATIVE.
     */
    private static void onAlertViewJava(final int btnID) {
        Log.i(TAG, "onAlertViewJava:" + btnID);

        Runnable ui_thread = new Runnable() {
            @Override
            public void run() {
                onAlertView(btnID);
            }
        };
        PlatformActivity.getActivity().runOnUiThread(ui_thread);
    }

    public static String getVendorIdentifier() {
        return "";
    }

    /**
     * Native callback reporting which alert button was clicked.
     */
    private static native void onAlertView(final int butonId);
}
