package com.ixtedex.video.playlist;

/**
 * Holds the one process-wide playlist. The lists on screen rebuild it, and the player moves
 * through it.
 */
public class PlayListManager {

    private static PlayListManager sInstance;
    private MKRPlaylist mCurrentPlaylist = new MKRPlaylist();

    public static PlayListManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlayListManager();
        }

        return sInstance;
    }

    public MKRPlaylist getCurrentPlaylist() {
        return mCurrentPlaylist;
    }
}
