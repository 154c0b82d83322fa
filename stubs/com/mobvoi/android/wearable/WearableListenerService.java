/*
 * Stand-in for the Ticwear wearable listener: the host delivers each message from the watch to
 * onMessageReceived.
 */
package com.mobvoi.android.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
