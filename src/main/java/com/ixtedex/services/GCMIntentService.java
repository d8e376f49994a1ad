package com.ixtedex.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonSyntaxException;
import com.ixtedex.activities.MainActivity;
import com.ixtedex.push.model.PushNotificationPayload;
import com.ixtedex.receivers.GCMBroadcastReceiver;
import com.ixtedex.tdm.R;
import com.ixtedex.util.DataUtils;
import com.ixtedex.util.Logger;

/**
 * GCMIntentService class provides facility to process the push notification messages sent by Google GCM service
 */
public class GCMIntentService extends IntentService {

    private static final String TAG = "GCMIntentService";
    private NotificationManager mNotificationManager;

    public GCMIntentService(String name) {
        super(TAG);
    }

    public GCMIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.d(TAG, "PUSH : handle intent" + intent);
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Only messages of type "gcm" with extras are parsed. Other types still reach the wake
        // lock release below.
        if (!extras.isEmpty() && "gcm".equals(messageType)) {  // has effect of unparcelling Bundle
            // Post notification of received message.
            Logger.i(TAG, "Received: " + extras.toString());
            // The message's "data" value is the payload's JSON; the other extras are GCM's own.
            String payloadJson = "{\"data\":" + extras.getString("data") + "}";
            Logger.d(TAG, "cleaned up string::" + payloadJson);
            // Malformed JSON is only logged, and no notification is posted.
            try {
                PushNotificationPayload payload = DataUtils.fromJson(payloadJson, PushNotificationPayload.class);
                sendNotification(payload);
            } catch (JsonSyntaxException e) {
                Logger.e(TAG,e.getMessage());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(PushNotificationPayload payload) {
        // A payload without a data block is ignored.
        if (payload == null || payload.data == null)
            return;
        Logger.d(TAG, "posting notification ::" + payload.data.alert);
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent prefIntent = new Intent(this, MainActivity.class);

        // Intents that differ only in data are distinct PendingIntents, so each deep link opens
        // its own target.
        if (payload.data.getUri() != null) {
            prefIntent.setData(payload.data.getUri());
        }

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, prefIntent, 0);

        // Messages without alert text post nothing. The title falls back to the app name plus "
        // notification".
        if (!TextUtils.isEmpty(payload.data.alert)) {
            String title = TextUtils.isEmpty(payload.data.title) ? getString(R.string.app_name) + " notification" : payload.data.title;
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(payload.data.getLongMessage()))
                            .setContentText(payload.data.alert)
                            .setAutoCancel(true);  //this will remove the notification when tapped on

            builder.setContentIntent(contentIntent);
            // Data does not override hashCode, so each payload object gets its own id, and a new
            // push adds a notification instead of replacing one.
            mNotificationManager.notify(payload.data.hashCode(), builder.build());
        }
    }
}
