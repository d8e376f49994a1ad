/*
 * Records one annotation interaction as an analytics payload: the constructor fixes the annotation
 * kind, the event and its target, while the location keeps its placeholder until
 * setAnnotationLocation is called.
 */
package com.ixtedex.analytics.events;

import com.ixtedex.enums.SUPPORTED_ANNOTATIONS;

public class AnnotationEvent extends BaseAnalyticEvent {
    public EVENT_TYPE type;
    public String annotationtarget;
    public SUPPORTED_ANNOTATIONS annotationType;
    /**
     * Placeholder kept when setAnnotationLocation is never called, so the field is not null by
     * default.
     */
    public String annotationlocation = "NO LOCATION SET";

    public AnnotationEvent(SUPPORTED_ANNOTATIONS annotationType, EVENT_TYPE type, String annotationtarget) {
        super();
        this.type = type;
        this.annotationtarget = annotationtarget;
        this.annotationType = annotationType;
    }

    public void setAnnotationLocation(String annotationlocation) {
        this.annotationlocation = annotationlocation;
    }

    public enum EVENT_TYPE {
        USER_VOTED("uservoted"),
        USER_RATED("userrated"),
        USER_EXT_LINK("userexternallink"),
        ANNOTATION_DISPLAYED("annotationdisplayed"),
        ANNOTATION_TRIGGERED("annotationtriggered");

        public String eventName;

        EVENT_TYPE(String eventName) {
            this.eventName = eventName;
        }
    }
}
