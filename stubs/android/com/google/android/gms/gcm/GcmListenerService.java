// Stand-in for the GCM message receiver (com.google.android.gms): a service that hands each message
// delivered to it by intent (sender in the "from" extra, the payload in the other extras) to
// onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    /**
     * @param from the sender
     * @param data the message's key/value pairs
     */
    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
            final String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
