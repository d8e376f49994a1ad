/*
 * A serializable group of tags with a heading, description and image URL. getCategoryStyle maps
 * its category style string onto a view-type enum.
 */
package com.ixtedex.api.model;

import com.google.gson.annotations.SerializedName;
import com.ixtedex.enums.SUPPORTED_VIEW_TYPES;

import java.io.Serializable;
import java.util.ArrayList;

public class TagGroup extends MKRBaseModel implements Serializable {

    public static final long serialVersionUID = 1L;

    public ArrayList<Tag> tags;

    public String heading;

    public String description;

    @SerializedName("category_style")
    public String categoryStyle;

    @SerializedName("image_url")
    public String imageUrl;

    public SUPPORTED_VIEW_TYPES getCategoryStyle() {
        // This is the same lookup that Item uses for its item type.
        return SUPPORTED_VIEW_TYPES.findItemTypeEnum(categoryStyle);
    }
}
