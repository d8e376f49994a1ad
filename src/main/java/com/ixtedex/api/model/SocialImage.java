/*
 * Pairs a small and a large image, read from the JSON keys s and l.
 */
package com.ixtedex.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SocialImage implements Serializable {

    @SerializedName("s")
    public SocialImageItem small;

    @SerializedName("l")
    public SocialImageItem large;
}
