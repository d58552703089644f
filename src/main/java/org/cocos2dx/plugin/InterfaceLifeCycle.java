/*
 * Activity lifecycle callbacks that each plugin implements; PluginLifeCycleListeners calls them on
 * every plugin that joined the matching event set.
 */
package org.cocos2dx.plugin;

import android.content.Intent;
import android.os.Bundle;

public interface InterfaceLifeCycle {
    public void onCreate(Bundle savedInstanceState);

    public void onStart();

    public void onRestart();

    public void onPause();

    public void onResume();

    public void onStop();

    public void onDestroy();

    public void onSaveInstanceState(Bundle outState);

    public boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public boolean onBackPressed();

}
