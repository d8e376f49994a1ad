/*
 * Holds no fields, so its type alone is all it conveys.
 */
package com.ixtedex.video.playlist.Events;

public class PlayListEndEvent {
    public PlayListEndEvent() {
    }
}
