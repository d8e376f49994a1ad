/*
 * Gson model of one thing an annotation points at, such as a choice in a vote, with its title, its
 * current count and the actions a tap may run.
 */
package com.ixtedex.api.model.annotations;

import com.google.gson.annotations.SerializedName;
import com.ixtedex.api.model.MKRBaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class AnnotationTarget extends MKRBaseModel implements Serializable {

    public static final long serialVersionUID = 1L;

    public String title;

    @SerializedName("meta_data")
    public MetaData metaData;

    public ArrayList<Action> actions;

    public static class MetaData implements Serializable {

        public static final long serialVersionUID = 1L;

        /**
         * Vote or like count of this target.
         */
        public int results;
    }
}
