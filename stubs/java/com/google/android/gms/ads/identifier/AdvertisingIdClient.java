// Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient (Google Play services),
// which is not available here. The advertising id is a random UUID made on first use and kept for
// the life of the install.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String PREFS = "gms.adid";
    private static final String KEY_ID = "adid";

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String mId;

        public Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
