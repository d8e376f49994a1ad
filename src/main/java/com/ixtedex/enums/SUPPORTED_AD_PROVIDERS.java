/*
 * Resolves ad provider names to enum constants, with UNKNOWN for anything not recognised.
 */
package com.ixtedex.enums;

import android.util.Log;

public enum SUPPORTED_AD_PROVIDERS {

    UNKNOWN(""),
    PROVIDER_DFP("dfp");


    private final String provider;

    SUPPORTED_AD_PROVIDERS(String provider) {
        this.provider = provider;
    }


    /**
     * Null or empty input returns UNKNOWN with no log entry. The compare ignores case, so "DFP"
     * matches PROVIDER_DFP. Any other string is logged as an error and then mapped to UNKNOWN.
     */
    public static SUPPORTED_AD_PROVIDERS findProvider(String type) {

        if (type == null || type.length() == 0) {
            return UNKNOWN;
        }

        for (SUPPORTED_AD_PROVIDERS p : SUPPORTED_AD_PROVIDERS.values()) {
            if (type.equalsIgnoreCase(p.provider)) {
                return p;
            }
        }

        Log.e("SUPPORTED_AD_PROVIDERS", "No supported provider found for :" + type);

        return UNKNOWN;

    }

}
