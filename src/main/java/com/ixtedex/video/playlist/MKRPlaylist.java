package com.ixtedex.video.playlist;

import com.ixtedex.util.Logger;
import com.ixtedex.video.playlist.Events.PlayListChangeEvent;
import com.ixtedex.video.playlist.Events.PlayListEndEvent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * An ordered list of video ids and the index of the one playing. Moving the index posts a
 * PlayListChangeEvent; moving past the last id posts a PlayListEndEvent and keeps the index.
 */
public class MKRPlaylist {

    private List<String> mItemIds = new ArrayList<>();
    private int mCurrentPosition = 0;

    /**
     * A copy, so callers can iterate while the list is rebuilt.
     */
    public List<String> getAll() {
        return new ArrayList<>(mItemIds);
    }

    public int getCount() {
        return mItemIds.size();
    }

    public void addItemId(String id) {
        mItemIds.add(id);
    }

    /**
     * Ids at or after the current one shift up, and the index follows them so the same id stays
     * current.
     */
    public void addItemIdAt(String id, int index) {
        mItemIds.add(index, id);
        if (mItemIds.size() > 1 && index <= mCurrentPosition) {
            mCurrentPosition++;
        }
    }

    /**
     * Removing an id before the current one moves the index back with it. Removing the current id
     * makes the next one current, or the new last one at the end of the list.
     */
    public void removeItemId(String id) {
        int index = mItemIds.indexOf(id);
        if (index >= 0) {
            mItemIds.remove(index);
            if (index < mCurrentPosition || mCurrentPosition >= mItemIds.size()) {
                mCurrentPosition = Math.max(0, mCurrentPosition - 1);
            }
        }
    }

    public void clearPlayList() {
        mItemIds.clear();
        mCurrentPosition = 0;
    }

    /**
     * Null while the list is empty.
     */
    public String getCurrentItemId() {
        return mItemIds.isEmpty() ? null : mItemIds.get(mCurrentPosition);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Moves to the first occurrence of the id. An id not in the list is appended first, so the
     * player always opens on the video asked for.
     */
    public void skipTo(String id) {
        int index = mItemIds.indexOf(id);
        if (index < 0) {
            mItemIds.add(id);
            index = mItemIds.size() - 1;
        }
        skipTo(index);
    }

    public void skipTo(int index) {
        Logger.d("MKRPlaylist", "skipTo::" + index);
        mCurrentPosition = index;
        PlayListChangeEvent event = new PlayListChangeEvent();
        event.playListPosition = index;
        event.newId = mItemIds.get(index);
        EventBus.getDefault().post(event);
    }

    public void nextItem() {
        if (mCurrentPosition + 1 < mItemIds.size()) {
            skipTo(mCurrentPosition + 1);
        } else {
            Logger.d("MKRPlaylist", "end of playlist");
            EventBus.getDefault().post(new PlayListEndEvent());
        }
    }

    /**
     * Stays on the first id.
     */
    public void previousItem() {
        if (mCurrentPosition > 0) {
            skipTo(mCurrentPosition - 1);
        }
    }
}
