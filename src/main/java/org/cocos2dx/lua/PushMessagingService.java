package org.cocos2dx.lua;

import com.galritra.PlatformActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.plugin.HelpshiftWrapper;

/**
 * Receives the app's push messages and hands each one to the game and to Helpshift, and hands
 * Helpshift each new push token.
 */
public class PushMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PlatformActivity.handlePush(remoteMessage.getFrom(), remoteMessage.getData());
        HelpshiftWrapper.getSharedWrapper().handlePush(this, remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        HelpshiftWrapper.getSharedWrapper().token = token;
        HelpshiftWrapper.getSharedWrapper().registerDeviceToken(this, token);
    }
}
