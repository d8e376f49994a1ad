/*
 * Gson model of one annotation on a video: its raw type string, how it is shown, and the targets a
 * viewer can act on. The type stays a string and is mapped to the enum on each getAnnotationType
 * call.
 */
package com.ixtedex.api.model.annotations;

import com.google.gson.annotations.SerializedName;
import com.ixtedex.api.model.MKRBaseModel;
import com.ixtedex.enums.SUPPORTED_ANNOTATIONS;

import java.io.Serializable;
import java.util.ArrayList;

public class Annotation extends MKRBaseModel implements Serializable {

    public static final long serialVersionUID = 1L;

    @SerializedName("annotation_type")
    public String annotationType;

    @SerializedName("display_values")
    public DisplayValues displayValues;

    public ArrayList<AnnotationTarget> targets;

    /**
     * Never null: unknown or missing types give TYPE_UNKNOWN_OR_UNSUPPORTED.
     */
    public SUPPORTED_ANNOTATIONS getAnnotationType() {
        return SUPPORTED_ANNOTATIONS.findAnnotationById(annotationType);
    }
}
