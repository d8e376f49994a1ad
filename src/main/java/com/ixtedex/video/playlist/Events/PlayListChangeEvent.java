/*
 * Pairs an int position with a string id in public fields that callers set after construction.
 */
package com.ixtedex.video.playlist.Events;

public class PlayListChangeEvent {
    public int playListPosition;
    public String newId;
}
