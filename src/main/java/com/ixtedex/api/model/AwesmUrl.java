/*
 * Gson fills it with an original URL, its awesm_url form and a service name.
 */
package com.ixtedex.api.model;

import com.google.gson.annotations.SerializedName;

public class AwesmUrl {

    @SerializedName("original_url")
    public String originalURL;

    @SerializedName("awesm_url")
    public String awesmURL;

    public String service;
}
