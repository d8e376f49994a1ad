/*
 * A serializable tag with images, image and banner URLs, a description and a heading.
 * TagCategories finds tags by their inherited internal string.
 */
package com.ixtedex.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tag extends MKRBaseModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public Image images;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("banner_url")
    public String bannerUrl;

    public String description;

    public String heading;
}
