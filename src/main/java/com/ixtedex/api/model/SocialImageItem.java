package com.ixtedex.api.model;

/**
 * Plain holder; width and height stay 0 when absent from the JSON.
 */
public class SocialImageItem {
    public int width;
    public int height;
    public String url;
}
