// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services), which is not
// available here. Registration returns a token made on first use and kept for the life of the
// install. A push arrives as the RECEIVE broadcast whose extras are the message data; its message
// type is the "message_type" extra, "gcm" for a plain message.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final String TAG = "GoogleCloudMessaging";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String PREFS = "gms.gcm";
    private static final String KEY_TOKEN = "registrationId";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            Log.d(TAG, "registered " + java.util.Arrays.toString(senderIds) + " token " + token);
            return token;
        }
    }

    /**
     * Null for an intent that is not a received push.
     */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
