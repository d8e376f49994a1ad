/*
 * Serializable holder of six image strings whose keys match the field names.
 */
package com.ixtedex.api.model;

import java.io.Serializable;

public class Image implements Serializable {

    public static final long serialVersionUID = 1L;

    public String t;
    public String s;
    public String m;
	public String l;
    public String xl;
    public String xxl;
}
