/*
 * Serializable holder whose single field maps to an android key.
 */
package com.ixtedex.api.model;

import java.io.Serializable;

public class ExternalMedia implements Serializable {

    public String android;
}
