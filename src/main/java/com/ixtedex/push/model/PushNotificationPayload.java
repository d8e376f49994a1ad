/*
 * Gson-mapped push payload whose nested Data yields a message text, preferring longmsg over alert,
 * and a Uri, preferring deep_link over uri.
 */
package com.ixtedex.push.model;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class PushNotificationPayload {

    public Data data;

    public static class Data {
        public String alert;
        public String uri;
        public String title;
        @SerializedName("deep_link")
        public String deepLink;

        @SerializedName("longmsg")
        public String longMsg;

        public String getLongMessage() {
            if (longMsg != null && !longMsg.isEmpty()) {
                return longMsg;
            }
            return alert;
        }

        /**
         * @return Uri for the object, null if none provided
         */
        public Uri getUri() {
            // Strings of three characters or fewer count as absent, so a deep_link of "ab" falls
            // through to uri, and then to null.
            if (deepLink != null && deepLink.length() > 3) {
                return Uri.parse(deepLink);
            } else if (uri != null && uri.length() > 3) {
                return Uri.parse(uri);
            }
            return null;
        }
    }
}
