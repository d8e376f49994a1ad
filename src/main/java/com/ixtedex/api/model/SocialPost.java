/*
 * A serializable post with its text, a posted_on number and a list of small and large image pairs.
 */
package com.ixtedex.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SocialPost implements Serializable {

    public String text;

    @SerializedName("posted_on")
    public long postedOn;

    @SerializedName("images")
    public List<SocialImage> images;
}
