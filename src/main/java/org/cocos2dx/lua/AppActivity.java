package org.cocos2dx.lua;

import android.os.Bundle;

import com.galritra.HttpClient;
import com.galritra.PlatformActivity;
import com.galritra.R;

/**
 * The game activity's start: after the platform layer has set up, it checks Play services and
 * starts the HTTP client's cookie store.
 */
public class AppActivity extends PlatformActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        new DeviceActivity().onCreate(savedInstanceState, this);
        HttpClient.getInstance().onCreate(savedInstanceState);
    }

    @Override
    public int getAppIcon() {
        return R.drawable.ic_launcher;
    }
}
