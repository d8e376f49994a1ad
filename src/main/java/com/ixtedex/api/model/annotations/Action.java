package com.ixtedex.api.model.annotations;

import com.google.gson.annotations.SerializedName;
import com.ixtedex.enums.SUPPORTED_ACTION_TYPES;

import java.io.Serializable;

public class Action implements Serializable {

    public static final long serialVersionUID = 1L;

    @SerializedName("action_type")
    public String actionType;

    @SerializedName("action_values")
    public ActionValues actionValues;

    /**
     * Never null: unknown or missing types give UNKNOWN.
     */
    public SUPPORTED_ACTION_TYPES getActionType() {
        return SUPPORTED_ACTION_TYPES.findActionByType(actionType);
    }

    public static class ActionValues implements Serializable {

        public static final long serialVersionUID = 1L;

        /**
         * Path id of the vote/rate call, also the local key of a performed action.
         */
        public String code;

        public String value;

        public String name;

        /**
         * Target of openLink; may lack its scheme.
         */
        public String url;
    }
}
