package com.ixtedex.api.requests;

public class VideoDetailRequest {

    /**
     * Video code (the playlist id), sent as the {video_identifier} path segment.
     */
    public String id;

    public VideoDetailRequest(String id) {
        this.id = id;
    }
}
