/*
 * Asks for a short link to mUrl, tagged with the share channel.
 */
package com.ixtedex.api.requests;

public class AwesmURLRequest {

    public String mChannel;

    /**
     * The long URL to shorten.
     */
    public String mUrl;

    public AwesmURLRequest(String channel, String url) {
        mChannel = channel;
        mUrl = url;
    }
}
