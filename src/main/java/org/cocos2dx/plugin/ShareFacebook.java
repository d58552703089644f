/*
 * Exposes Facebook sharing through the InterfaceShare contract by passing each call, unchanged, to
 * the FacebookWrapper returned by getSharedWrapper. The constructor gives that wrapper the context
 * and a reference to this object before any forwarded call can reach it.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

import org.json.JSONObject;

public class ShareFacebook implements InterfaceShare {

    private FacebookWrapper fb = null;

    /**
     * Both setters run on every construction, so the wrapper holds whatever context and share
     * reference were passed most recently.
     */
    public ShareFacebook(Context context) {
        fb = FacebookWrapper.getSharedWrapper();
        fb.setPluginContext(context);
        fb.setShareRef(this);
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        fb.configDeveloperInfo(devInfo);

    }

    @Override
    public void share(Hashtable<String, String> shareInfo) {
        fb.share(shareInfo);

    }

    @Override
    public void setDebugMode(boolean debug) {
        fb.setDebugMode(debug);

    }

    @Override
    public String getSDKVersion() {
        return fb.getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return fb.getPluginVersion();
    }

    @Override
    public void getFriends() {
        fb.getFriends();

    }

    @Override
    public void sendInvite(Hashtable<String, String> sendInviteInfo) {
        fb.sendInvite(sendInviteInfo);

    }

    @Override
    public void sendRequest(Hashtable<String, String> sendRequestInfo) {
        fb.sendRequest(sendRequestInfo);
    }

    @Override
    public void sendMessage(Hashtable<String, String> sendMessageInfo) {
        fb.sendMessage(sendMessageInfo);
    }

    /**
     * Unlike the other senders, this takes a JSONObject rather than a Hashtable.
     */
    public void uploadPhoto(JSONObject params) {
        fb.uploadPhoto(params);
    }
}
