/*
 * Holds tag groups and looks up a tag by its internal string, searching the groups in order and
 * returning the first match that ignores case.
 */
package com.ixtedex.api.model;

import android.text.TextUtils;

import com.ixtedex.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public class TagCategories extends MKRBaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<TagGroup> groups;

    public Tag findTagById(String id) {
        if( TextUtils.isEmpty( id ) || groups == null)
            return null;

        for (TagGroup tagGroup : groups) {
            for (Tag t : tagGroup.tags) {
                if (t.internal.equalsIgnoreCase(id))
                    return t;
            }
        }

        // This is reached when no group has a match, so the miss is logged and null is returned.
        Logger.e("TagCategories", "no matching tag found for id::" + id);
        return null;
    }
}
