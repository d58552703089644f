/*
 * Runs the Cocos2d-x game as its Android activity and bridges Java events to native code.
 * Lifecycle callbacks go to a static PluginLifeCycleListeners object. Shared URLs, launch and push
 * notifications, permission results and GPU ratings go through postNotificationJava, which runs on
 * the GL thread and drops events until onCreateView sets isReady. The class also keeps the screen
 * in immersive full-screen mode and shows a fading splash image. It stores the GL renderer string
 * in preferences: the first run on a matching renderer restarts the app, and later runs choose an
 * explicit EGL config in onCreateView.
 */
package com.galritra;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginLifeCycleListeners;
import org.cocos2dx.plugin.PluginWrapper;
import org.fmod.FMOD;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformActivity extends Cocos2dxActivity
		implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Name of the private preferences file that holds the renderer string under the
	 * SETTINGS_RENDERER key.
	 */
	public static final String PLATFORM_PREFS = "PLATFORM_PREFS";
	public static final String SETTINGS_RENDERER = "SETTINGS_RENDERER";
	/**
	 * Set true 500 ms after each resume and cleared again in onPause and onStop.
	 */
	private static boolean ReadyToUpdateScreen   = false;

	private static final String TAG = "PlatformActivity";
	public static final String EVENT_GPU_RATING_CALCULATED = "EVENT_GPU_RATING_CALCULATED";

	public static final int RUNAWAY_PLUGIN_RESULT_SUCCEED 	= 0;
	public static final int RUNAWAY_PLUGIN_RESULT_FAILED 	= 1;
	public static final int RUNAWAY_PLUGIN_RESULT_CANCELLED = 2;
	public static final int RUNAWAY_PLUGIN_RESULT_TIMEOUT  = 3;
	public static final int RUNAWAY_PLUGIN_RESULT_CRASHED 	= 4;

	/**
	 * The live activity, assigned in onCreate only when this activity is the task root; the static
	 * helpers read it.
	 */
	public static PlatformActivity mActivity = null;
	private Cocos2dxGLSurfaceView sv;

	private SharedPreferences settings;
	/**
	 * Replaced on every onCreate, including the early-finish path, so that later lifecycle
	 * callbacks get an object.
	 */
	private static PluginLifeCycleListeners plugin;
	/**
	 * Holds showRationale from the previous write-storage result, so onRequestPermissionsResult
	 * can tell a repeated denial.
	 */
	private static boolean previouslyAlwaysDeny = false;

	static {
		// Runs once per class load, before any instance; FMOD.init in onCreate needs these
		// libraries already loaded.
		System.loadLibrary("fmod");
		System.loadLibrary("fmodstudio");
	}

	/**
	 * Default of -1; a subclass can override these three getters to supply a resource id.
	 */
	public int getAppIcon() {
		return -1;
	}

	public int getNotificationIcon() {
		return -1;
	}

	public int getNotificationSound() {
		return -1;
	}

	private void checkIntent(Intent intent) {
		String action = intent.getAction();
		String type = intent.getType();
		String metaDataStr = "{}";

		if (Intent.ACTION_SEND.equals(action) && type != null)
		{
			Context context = getApplicationContext();
			String packageName = context.getPackageName();

			String url = intent.getStringExtra(Intent.EXTRA_TEXT);
			String openURL = packageName + "://" + packageName + "?" + url;
			String sourceApplication = intent.getPackage();

			JSONObject metaDataJson = new JSONObject();
			try {
				metaDataJson.put("openURL", openURL);
				// String.valueOf turns a null package into the text "null", so the key is kept
				// rather than dropped by JSONObject.put.
				metaDataJson.put("sourceApplication", String.valueOf(sourceApplication));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			metaDataStr = metaDataJson.toString();

			// The same JSON is also left in metaData, so native code can still fetch it through
			// getMetaData if this notification is dropped because isReady is false.
			postNotificationJava("applicationopenURL", metaDataStr);
		}

		metaData = metaDataStr;
	}

	private static String metaData = "{}";
	/**
	 * Read-and-clear: each payload is returned once, and later calls get "{}" until checkIntent
	 * stores a new one.
	 */
	public static String getMetaData() {
		String data = metaData;
		metaData = "{}";
		return data;
	}
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		//plugin
		plugin = new PluginLifeCycleListeners();

		// Do not try to launch game if this activity is not the task root.
		if (!isTaskRoot()) {
			// super.onCreate must still be called even though the activity is finishing, because
			// Android requires it on every path.
			finish();
			super.onCreate(savedInstanceState);
			return;
		}

		// Set before super.onCreate so that code it triggers, such as onCreateView and
		// showLoadingImage, can already use mActivity.
		mActivity = this;

		// Store the activity and saved state in PluginLifeCycleListeners
		// so they can be handed out once cocos2d is started.
		PluginLifeCycleListeners.setActivity(PlatformActivity.mActivity);
		// Kept so the plugins can receive the state later through onCreated.
		PluginLifeCycleListeners.setSavedInstanceState(savedInstanceState);

		super.onCreate(savedInstanceState);

		// handle intent caused by sending URL
		checkIntent(getIntent());
		
		showLoadingImage();
		
		// Debug builds only: keep the screen on and, without Wi-Fi or Ethernet, offer to open
		// Wi-Fi settings. OK exits the process after launching the settings screen; Cancel lets
		// startup continue.
		if(nativeIsDebug()){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			if (!isNetworkConnected()) {

				String title = "Warning";
				String message = "Please open WIFI for debuging...";
				String buttonString = "OK";
				String buttonString2 = "Cancel";

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setPositiveButton(buttonString, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);
						finish();
						System.exit(0);

					}
				});
				alertDialog.setNegativeButton(buttonString2, null);
				alertDialog.setCancelable(true);
				alertDialog.show();
			}
			hostIPAdress = getHostIpAddress();
		}
		FMOD.init(this);
		UiChangeListener();
	}

	protected void onCreated(Bundle savedInstanceState) {
		plugin.onCreate(savedInstanceState);
	}
	
    @Override
    public void onConfigurationChanged(Configuration configuration){
    	Log.i(TAG,"onConfigurationChanged");
    	hideSystemUI(); // force the system UI to hide 
        super.onConfigurationChanged(configuration);
        
    }

	/**
	 * Per instance, so the renderer check runs once for each activity.
	 */
	private boolean setupRenderer = false;
 	@Override
	public void onSurfaceChangeComplete(GL10 gl){
		Log.i(TAG,"onSurfaceChangeComplete");

		if (!setupRenderer) {
			setupRenderer = true;
			final String rendererString = gl.glGetString(GL10.GL_RENDERER);
			if (settings != null) {
				String storedRenderer = settings.getString(SETTINGS_RENDERER, "");
				if (storedRenderer.equals("")) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(SETTINGS_RENDERER, rendererString);
					editor.commit();
					// Case-insensitive substring match; Locale.US keeps lowercasing independent of
					// the device language.
					if(rendererString.toLowerCase(Locale.US).contains("NVIDIA Tegra 3".toLowerCase(Locale.US))) {
						// restart the app
						doRestart(this);
					}
				}
			}
		}
	}

	/**
	 * True while resumed with window focus, false after onPause.
	 */
	private static boolean mIsRunning = false;

	// GPU Performance Test
	private static GPUPerformanceTest mGPUPerformanceTest;
	/**
	 * Advances the GPU test by one run per rendered frame and reports it once, on the frame where
	 * it completes.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		if (mGPUPerformanceTest != null && !mGPUPerformanceTest.getIsTestComplete()) {
			mGPUPerformanceTest.run();
			if (mGPUPerformanceTest.getIsTestComplete()) {
				onGPUTestComplete();
			}
		}
	}

	/**
	 * Posts {"score":S,"rating":T} and clears the test, so beginCalculateGPURating can start a new
	 * one.
	 */
	private void onGPUTestComplete() {
		// notify status
		if(mGPUPerformanceTest!=null) {
			final int score = mGPUPerformanceTest.getFinalHeuristic();
			final int tier = calculateGPURating(score);
			String info = "{\"score\":" + score + ",\"rating\":" + tier + "}";
			postNotificationJava(EVENT_GPU_RATING_CALCULATED, info);
			mGPUPerformanceTest = null;
		}
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		sv  = super.onCreateView();
		Log.i(TAG, Device.getCpuInfo());
		settings = getSharedPreferences(PLATFORM_PREFS, MODE_PRIVATE);
		String storedRenderer = settings.getString(SETTINGS_RENDERER, "");
		if (!(storedRenderer.equals("")) && storedRenderer.toLowerCase(Locale.US).contains("NVIDIA Tegra 3".toLowerCase(Locale.US))) {
			// force an RGBA8888 config with a stencil buffer for Tegra 3
			sv.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		}

		PluginWrapper.init(this);
		PluginWrapper.setGLSurfaceView(sv);
		hideSystemUI();
		isReady = true;
		return sv;
	}

	/**
	 * Schedules the launch intent 100 ms ahead with AlarmManager, then kills the process so the
	 * alarm relaunches it fresh. FLAG_CANCEL_CURRENT replaces any earlier pending restart, and
	 * FLAG_IMMUTABLE satisfies newer Android versions. Each null step only logs.
	 */
	public static void doRestart(Context c) {
		try {
			if (c != null) {
				PackageManager pm = c.getPackageManager();
				if (pm != null) {
					Intent mStartActivity = pm.getLaunchIntentForPackage( c.getPackageName() );
					if (mStartActivity != null) {
						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						int mPendingIntentId = 223344;
						PendingIntent mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
						System.exit(0);
					} else {
						Log.e(TAG, "Was not able to restart application, mStartActivity null");
					}
				} else {
					Log.e(TAG, "Was not able to restart application, PM null");
				}
			} else {
				Log.e(TAG, "Was not able to restart application, Context null");
			}
		} catch (Exception ex) {
			Log.e(TAG, "Was not able to restart application");
		}
	}



	public native static void postNotification(String action, String data);

	/**
	 * -1 maps to tier 6. Otherwise the formula reduces to 9*score/2500 + 1, truncated and clamped
	 * to 1..10. For example, 1000 gives 4.6 then 4, 0 gives 1, and 2500 or more gives 10. The
	 * +0.001 stops float error from truncating a whole result one lower.
	 */
	private static int calculateGPURating(int score) {

		int tier = 6; 
		if (score == -1) {
			tier = 6;
		} else { 
			tier = (int)((score / 2500f + 0.1f - (score / 2500f) * 0.1f) * 10f + 0.001f);
			if (tier > 10) {
				tier = 10; 
			} else if (tier < 1) { 
				tier = 1;
			}
		}
		return tier; 
	}

	/**
	 * True only when the active network is Wi-Fi or Ethernet. TYPE_ETHERNET is looked up by
	 * reflection, so if the field is absent only Wi-Fi counts. A SecurityException or missing
	 * manager leaves nInfo null, which gives false.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = null;
		if(manager != null){
			try {
				nInfo = manager.getActiveNetworkInfo();
			} catch (SecurityException e) {
			}
		}

		List<Integer> connectionList = new ArrayList<Integer>();
		connectionList.add(ConnectivityManager.TYPE_WIFI);

		Field field;
		try {
			field = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET");
			connectionList.add((Integer) field.get(null));
		} catch (NoSuchFieldException ignored) {
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

		if(nInfo != null && connectionList.contains(nInfo.getType()))
			return true;
		return false;
	}

	private native static boolean nativeIsDebug();



	/**
	 * Calls made while a test is still pending are ignored; onDrawFrame drives the test on the GL
	 * thread.
	 */
	public static void beginCalculateGPURating() {
		if(mGPUPerformanceTest==null) {
			mGPUPerformanceTest = new GPUTimeTest();
		}
	}

	static String hostIPAdress = "0.0.0.0";

	/**
	 * WifiInfo packs the address with the first octet in the low byte, so 0x0100A8C0 gives
	 * 192.168.0.1. With no connection it yields 0.0.0.0.
	 */
	public String getHostIpAddress(){
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		WifiInfo wmInfo = wm.getConnectionInfo();
		int ip = wmInfo.getIpAddress();

		return (ip & 0xff) + "."
				+ (ip >> 8 & 0xff) + "."
				+ (ip >> 16 & 0xff) + "."
				+ (ip >> 24 & 0xff);
	}

	public static String getLocalIpAddress() {
		return hostIPAdress;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		plugin.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as the one in onResume, see this new intent.
		setIntent(intent);
		checkIntent(intent);
	}

	public static boolean isAppRunning() {
		return mIsRunning;
	}

	/**
	 * After 500 ms, forwards any NOTIFICATION_DATA extra from the current intent as a local
	 * notification and clears notifications. The delay gives the GL view time to come up after
	 * resume.
	 */
	protected void onResume() {
		Log.e(TAG, "lifeCycle onResume()");
		super.onResume();

		resumeIfHasFocus();
		hideSystemUI();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				ReadyToUpdateScreen = true;
				// forward a local notification that launched the app
				Intent intent = getIntent();
				if(intent.getExtras() != null) {
					String notification = intent.getExtras().getString("NOTIFICATION_DATA");
					if (notification != null) {
						postNotificationJava("applicationdidReceiveLocalNotification", notification);
					}
				}

				NotificationWrapper.clearNotifications();
			}
		}, 500);
	}

	private boolean hasFocus = false;

	/**
	 * Resume work needs both onResume and window focus; whichever arrives while focus is true
	 * triggers it.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.hasFocus = hasFocus;
		this.resumeIfHasFocus();
	}

	/**
	 * The 500 ms delay reapplies immersive mode after the window has settled on gaining focus.
	 */
	private void resumeIfHasFocus() {
		if(this.hasFocus) {
			mIsRunning = true;
			plugin.onResume();
			Log.d(TAG, "RESUME COCOS2D");
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					mActivity.hideSystemUI();
				}
			}, 500);
		}

	}


	@Override
	public void onPause() {
		Log.e(TAG, "lifeCycle onPause()");
		super.onPause();

		// Cleared before the plugins pause, so isAppRunning already reports false while they run.
		mIsRunning = false;
		// call cocos2dx pause before plugins
		plugin.onPause();
		Log.d(TAG, "PAUSE COCOS2D");
		ReadyToUpdateScreen = false;
	}

	@Override
	public void onStart() {
		Log.e(TAG, "lifeCycle onStart()");
		plugin.onStart();
		super.onStart();
		// Force landscape orientation on Chrome OS devices
		if (this.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")
				|| Build.BRAND != null && Build.BRAND.equals("chromium") && Build.MANUFACTURER.equals("chromium")) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	@Override
	public void onStop() {
		Log.e(TAG, "lifeCycle onStop()");
		// The static plugin object may be null here
	    try {
            plugin.onStop();
        }
        // Catch null pointer exceptions when the static plugin object is null and
        // display a log message.
        catch (NullPointerException e){
            Log.w(TAG, "Static plugin object is null, skipping plugin.onStop() call");
        }
		
		super.onStop();
		ReadyToUpdateScreen = false;
	}
	
	@Override
	public void onDestroy() {
		plugin.onDestroy();
		super.onDestroy();

		// Same Chrome OS test as onStart; there the process is ended after destruction.
		if (this.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")
				|| Build.BRAND != null && Build.BRAND.equals("chromium") && Build.MANUFACTURER.equals("chromium")) {
			System.exit(0);
		}

	}

	/**
	 * Callback run once a permission check or request has finished.
	 */
	public static interface PermissionResultHandler {
		void onResult();
	}

    public PluginLifeCycleListeners getPluginLifeCycleListeners() {
		return plugin;
    }

	/**
	 * Only one handler is kept, so a new request replaces the handler of an earlier one.
	 */
	private static PermissionResultHandler permissionRequestListener;

	/**
	 * When the permission is granted, the handler runs at once. When it is denied, only
	 * WRITE_EXTERNAL_STORAGE is actually requested. For any other denied permission, nothing is
	 * requested and the handler is not called.
	 */
	public static void checkAndRequestPermission(String permission, PermissionResultHandler handler) {
		permissionRequestListener = handler;

		int permissionCheck = ContextCompat.checkSelfPermission(PlatformActivity.getActivity(), permission);
		if (permissionCheck == PackageManager.PERMISSION_DENIED) {
			switch (permission) {
				case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
					ActivityCompat.requestPermissions(getActivity(), new String[] { permission }, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
					break;
			}
		} else {
			if(permissionRequestListener != null) {
				permissionRequestListener.onResult();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
				int resultCode = grantResults.length > 0 ? grantResults[0] : -1;
				boolean showRationale = permissions.length > 0 ? ActivityCompat.shouldShowRequestPermissionRationale(PlatformActivity.getActivity(), permissions[0]) : false;
				showRationale = !showRationale;
				boolean shouldShowRationale = !showRationale;
				Log.i(TAG, android.Manifest.permission.WRITE_EXTERNAL_STORAGE + " permission denied, rationale has been shown, redirecting user to settings page for app.");
				if (resultCode != 0) {
					if (showRationale && previouslyAlwaysDeny) {
						redirectToSettings();
					} else if (showRationale != previouslyAlwaysDeny) {
						shouldShowRationale = true;
					}
				}

				previouslyAlwaysDeny = showRationale;
				postPermissionRequestResult(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,resultCode,shouldShowRationale);
			}
		}
		if(permissionRequestListener != null) {
			permissionRequestListener.onResult();
		}
	}

	private static void postPermissionRequestResult(String permission, int result, boolean shouldShowRationale) {
		// Only 0, which is PERMISSION_GRANTED, counts as granted; -1 from an empty result array
		// counts as denied.
		final int code = result == 0 ? 0 : 1;
		String resultMessage = result == 0 ? "granted" : "denied";

		JSONObject data = new JSONObject();
		try {
			// The "result" value is itself a JSON string nested in the outer object, so a receiver
			// must parse it twice.
			data.put("result", "{\"code\": "+code+", \"permission\":\""+permission+"\", \"message\":\""+permission+" permission " + resultMessage+"\", \"shouldShowRationale\": "+shouldShowRationale+"}");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PlatformActivity.postNotificationJava("onRequestPermissionsResult",data.toString());
	}

	private void redirectToSettings() {
		//Open settings
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A package: URI makes the settings screen open this app's own details page.
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	public static PlatformActivity getPlatformActivity() {
		return mActivity;
	}

    public Class<?> getClassType() {
        return PlatformActivity.class;
    }

	public static Cocos2dxActivity getActivity(){
		return mActivity;
	}

	public static void nativeCrashed(){
		// Prints a marker stack trace to the log without throwing.
		new RuntimeException("NATIVE CRASH\nNative trace should follow the Java trace").printStackTrace();
	}

	/**
	 * Set true in onCreateView; it gates notification delivery and the director pause and resume
	 * calls.
	 */
	public static boolean isReady 		 = false;

	public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1;

	public static native void pauseDirector();
	public static native void resumeDirector();

	public static LinearLayout splashLayout;
	/**
	 * Static, so the splash is added at most once per process even if the activity is recreated.
	 */
	public static boolean splashShown = false;

	public static boolean navigationBarHidden = false;

	private void hideSystemUI(){

		// Sticky immersive mode needs API 19, hence > 18; older versions leave the bars visible.
		// This uses sv, so it only works after onCreateView.
		if (android.os.Build.VERSION.SDK_INT > 18 ) {
			navigationBarHidden = true;
			sv.setSystemUiVisibility(   View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION    	// Navigation Hiding Controls
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); 						// IMMERSIVE_STICKY == 0x00001000 == 4096
		} else {
			navigationBarHidden = false;
		}
	}

	public void UiChangeListener()
	{
		final View decorView = getWindow().getDecorView();

		decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {

				// Re-apply immersive mode whenever the system bars become visible again
				if ( (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
				{
					decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  // == 0x200
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN	// 0x04
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // 0x00001000 == 4096
					);
				}
			}
		});
	}

	/**
	 * Adds a black full-screen layout with the "splashcrop" drawable, looked up by name and
	 * center-cropped. It stays fully opaque for 2 s, fades out over 1 s, and is then hidden.
	 */
	public void showLoadingImage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(!splashShown) {
					splashShown = true;

					final ImageView splashImage = new ImageView(getBaseContext());

					Drawable splashDrawable = getResources().getDrawable(getResources().getIdentifier("splashcrop", "drawable", getActivity().getPackageName()));
					splashImage.setImageDrawable(splashDrawable);
					splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

					ActionBar.LayoutParams params = new ActionBar.LayoutParams(
							ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

					splashLayout = new LinearLayout(mActivity);
					splashLayout.addView(splashImage);
					splashLayout.setGravity(Gravity.CENTER);
					splashLayout.setBackgroundColor(Color.BLACK);

					final Animation animation = new AlphaAnimation(1, 0);
					animation.setInterpolator(new AccelerateInterpolator());
					animation.setStartOffset(2000);
					animation.setDuration(1000);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation arg0) {
							splashImage.setImageAlpha(0);
							hideLoadingImage();
						}
						@Override
						public void onAnimationRepeat(Animation arg0) {}
						@Override
						public void onAnimationStart(Animation arg0) {}
					});
					splashImage.startAnimation(animation);
					PlatformActivity.this.addContentView(splashLayout, params);
				}
			}
		});
	}

	public void hideLoadingImage() {

		Runnable uiRunnable = new Runnable() {
			@Override
			public void run() {

				// The layout is hidden rather than removed, so it stays in the view tree.
				splashLayout.setEnabled(false);
				splashLayout.setVisibility(View.GONE);
			}
		};
		mActivity.runOnUiThread(uiRunnable);
	}

	/**
	 * Converts the push data into JSON, adds the provider under "from" and posts it to native
	 * code.
	 */
	public static void handlePush(String provider, Map<String, String> data) {
		JSONObject pushData = null;
		try {
			pushData = new JSONObject(data);
			pushData.put("from", provider);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postNotificationJava("applicationdidReceivePushNotification", pushData.toString());
	}

	/*
		Forwards a notification to native code on the GL thread.
	*/
	public static void postNotificationJava(final String action, final String userInfo) {

		Runnable uiRunnable = new Runnable() {
			public void run() {
				if (isReady) {
					postNotification(action, userInfo);
				}
			}
		};

		if (getActivity() == null) {
			return;
		}

		mActivity.runOnGLThread(uiRunnable);

	}

	/*
		Pauses the native director once the view is ready.
	*/
	public static void pauseDirectorJava() {
		if(isReady) {
			pauseDirector();
		}
	}
	
	/*
		Resumes the native director once the view is ready.
	 */
	public static void resumeDirectorJava() {
		if(isReady) {
			resumeDirector();
		}
	}

}
