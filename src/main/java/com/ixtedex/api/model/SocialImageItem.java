/*
 * One image's width, height and URL, kept as a serializable record.
 */
package com.ixtedex.api.model;

import java.io.Serializable;

public class SocialImageItem implements Serializable {
    public int width;
    public int height;
    public String url;
}
