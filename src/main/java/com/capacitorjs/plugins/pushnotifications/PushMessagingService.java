/*
 * Receives messaging callbacks, runs the base service handling first, then hands each incoming
 * message and each refreshed registration token to the push notifications plugin's static
 * handlers.
 */
package com.capacitorjs.plugins.pushnotifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        PushNotificationsPlugin.sendRemoteMessage(remoteMessage);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        PushNotificationsPlugin.onNewToken(s);
    }
}
