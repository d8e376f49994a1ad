/*
 * Holds item groups and finds the index of the first one whose internal string matches the given
 * one, ignoring case.
 */
package com.ixtedex.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TagDetail extends MKRBaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("item_groups")
    public ArrayList<ItemGroup> itemGroups;

    public int getItemGroupIndexForInternal(String internal) {
        if (itemGroups != null) {
            for (int i = 0; i < itemGroups.size(); i++) {
                ItemGroup ig = itemGroups.get(i);
                if (ig.internal.equalsIgnoreCase(internal))
                    return i;
            }
        }

        // No match, or no list, also gives 0, which looks the same as a match at the first group.
        return 0;
    }
}
