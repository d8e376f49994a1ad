package com.ixtedex.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ixtedex.services.GCMIntentService;
import com.ixtedex.util.Logger;

/**
 * Receives GCM pushes and hands the same intent to GCMIntentService, holding a wake lock until the
 * service calls completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("GCMBroadcastReceiver", "PUSH : received" + intent);
        // The service reads the message type from this intent, so it is forwarded as it came.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
