package com.cynovia.sitibv.dpp.russianews.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import javax.inject.Inject;

/**
 * DpsGcmListenerService Class
 * This handles any GCM message receipt and shows a notification if the user has opted in
 * to push messages.
 */
public class DpsGcmListenerService extends GcmListenerService {

    /**
     * Push service used to check whether the user has opted in to push messages.
     */
    @Inject
    PushService _pushService;

    /**
     * Default Constructor
     */
    public DpsGcmListenerService(){
        // Injection runs in the constructor, so _pushService is set before the system delivers any
        // message to onMessageReceived.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        // "NULL" is only a log placeholder for a missing key. "message" has no default, so it is
        // null when the key is absent.
        String adbId = data.getString("adb_m_id", "NULL");
        DpsLog.d(DpsLogCategory.PUSH, "From: %s", from);
        DpsLog.d(DpsLogCategory.PUSH, "Message: %s", message);
        DpsLog.d(DpsLogCategory.PUSH, "adb_m_id : %s", adbId);

        // The first call to isUserOptedIn reads the stored preference, which may start GCM
        // registration or an opt-out as a side effect.
        if (_pushService.isUserOptedIn()) {
            sendNotification(message, data);
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     * @param data Data bundle received in the message
     */
    private void sendNotification(String message, Bundle data) {
        Intent intent = new Intent(this, CollectionActivity.class);
        // CLEAR_TOP closes activities above an existing CollectionActivity instead of stacking a
        // new one on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The whole push payload is passed as extras, so the activity can read keys such as
        // "adb_m_id".
        intent.putExtras(data);
        // FLAG_ONE_SHOT lets this pending intent be sent only once, so the notification tap fires
        // it a single time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new push replace the notification already shown instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
