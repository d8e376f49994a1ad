/*
 * A section of items whose type arrives as a string. getSectionType maps that string onto the
 * nested enum, ignoring case, and falls back to UNKNOWN.
 */
package com.ixtedex.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Section extends MKRBaseModel implements Serializable {

    public static final long serialVersionUID = 1L;

    public ArrayList<Item> items;

    @SerializedName("section_type")
    public String sectionType;

    @SerializedName("display_count")
    public int displayCount;

    public enum SECTION_TYPE {
        CURATED("curated"),
        SPONSORED("sponsored"),
        UNKNOWN("");

        private final String id;

        SECTION_TYPE( String id ) {
            this.id = id;
        }

        public static SECTION_TYPE findTypeById(String id) {
            for (SECTION_TYPE type : SECTION_TYPE.values()) {
                // equalsIgnoreCase returns false for null, so a null type matches nothing and ends
                // at UNKNOWN, while an empty string matches UNKNOWN's own id.
                if (type.id.equalsIgnoreCase(id))
                    return type;
            }

            return UNKNOWN;
        }
    }

    public SECTION_TYPE getSectionType(){
        return SECTION_TYPE.findTypeById(sectionType);
    }
}
