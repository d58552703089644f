/*
 * Starts Firebase Analytics and the mobile ads library with a fixed app id, both before
 * AppActivity's own onCreate runs.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FlutterActivity extends AppActivity {
  private FirebaseAnalytics mFirebaseAnalytics;
  private static final String TAG = "AppActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

      super.onCreate(savedInstanceState);
  }
}
