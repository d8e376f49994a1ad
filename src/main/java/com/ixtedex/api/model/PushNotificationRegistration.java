/*
 * Carries one vendor token, which Gson serializes under the vendor_token key.
 */
package com.ixtedex.api.model;

import com.google.gson.annotations.SerializedName;

public class PushNotificationRegistration {

    @SerializedName("vendor_token")
    public String vendorToken;
}
