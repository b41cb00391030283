/*
 * An injectable singleton that creates the objects ProofingService needs, namely socket listener
 * runnables and notification builders. It also looks up the NSD and notification system services
 * from a given Context. Because these calls sit behind one injected instance, the service
 * constructs none of them directly, and the binding decides what is supplied.
 */
package com.cynovia.sitibv.dpp.russianews.proofing;

import android.app.NotificationManager;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.support.v4.app.NotificationCompat;

import java.net.ServerSocket;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ProofingUtils {

    @Inject
    public ProofingUtils() {
    }

    public MDnsSocketListenerRunnable createMDnsSocketListenerRunnable(ServerSocket serverSocket, String deviceName) {
        return new MDnsSocketListenerRunnable(serverSocket, deviceName);
    }

    public NotificationCompat.Builder createNotificationBuilder(Context context) {
        return new NotificationCompat.Builder(context);
    }

    public NsdManager getNsdManager(Context context) {
        // The cast holds because NSD_SERVICE is documented to return an NsdManager;
        // getNotificationManager below relies on the same for NOTIFICATION_SERVICE.
        return (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    public NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
