/*
 * Maps annotation identifiers to enum constants, with TYPE_UNKNOWN_OR_UNSUPPORTED as the fallback.
 */
package com.ixtedex.enums;

public enum SUPPORTED_ANNOTATIONS {


    TYPE_VOTE("voteAnnotation"),
    TYPE_LIKE("likeAnnotation"),
    TYPE_EXTERNAL_LINK("externalLink"),
    TYPE_MEDIA_LINK("mediaLink"),
    TYPE_FEATURED_APP("featuredApp"),

    TYPE_FEATURED_MERCH("featuredMerch"),
    TYPE_FEATURED_MEDIA("featuredMedia"),
    TYPE_UNKNOWN_OR_UNSUPPORTED("");

    private final String id;

    public String getName() {
        return id;
    }

    SUPPORTED_ANNOTATIONS(String name) {
        id = name;
    }


    /**
     * Compares each constant's id with type, ignoring case. A null type matches nothing and
     * returns the fallback. An empty string matches TYPE_UNKNOWN_OR_UNSUPPORTED directly. Unlike
     * the ad lookups, this method logs nothing.
     */
    public static SUPPORTED_ANNOTATIONS findAnnotationById(String type) {

        for (SUPPORTED_ANNOTATIONS t : SUPPORTED_ANNOTATIONS.values()) {
            if (t.id.equalsIgnoreCase(type)) {
                return t;
            }
        }

        return TYPE_UNKNOWN_OR_UNSUPPORTED;
    }

}
