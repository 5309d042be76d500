/*
 * Sets up the incoming-call and message notification channels when the application process is
 * created.
 */
package com.solroto.mobile;

import android.app.Application;

public final class FrodApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        IncomingCallNotifications.ensureChannels(this);
        MessageNotifications.ensureChannels(this);
    }
}
