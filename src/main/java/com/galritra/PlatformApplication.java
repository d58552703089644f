/*
 * Reports low-memory events to native code in two steps. It posts
 * applicationDidReceiveMemoryWarning at once, then a handler polls every 500 ms until 10 s have
 * passed and posts memoryWarningTimerElapsed. A new low-memory call cancels the running timer and
 * restarts it.
 */
package com.galritra;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

public class PlatformApplication extends Application {

    protected String TAG = "PlatformApplication";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onLowMemory() {

        Log.i(TAG, "onLowMemory");
        if(timerHandler != null){
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler = null;
        }
        startTime = System.currentTimeMillis();
        timerHandler = new Handler();
        timerHandler.postDelayed(timerRunnable, 0);
        PlatformActivity.postNotificationJava("applicationDidReceiveMemoryWarning","");
        super.onLowMemory();
    }

    private long startTime = 0;

    private Handler timerHandler;

    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Elapsed whole seconds are taken modulo 60; the first poll at 10 s or later ends the
            // timer, for example 10.2 s gives 10.
            long millis = System.currentTimeMillis() - startTime;
            int seconds = (int) (millis / 1000);
            seconds = seconds % 60;
            if(seconds >= 10){
                onLowMemoryComplete();
            } else {
                timerHandler.postDelayed(this, 500);
            }
        }
    };



    /**
     * Clearing timerHandler lets the next onLowMemory start with a new handler.
     */
    public void onLowMemoryComplete() {
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler = null;
        PlatformActivity.postNotificationJava("memoryWarningTimerElapsed","");

    }
}
