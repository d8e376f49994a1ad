/*
 * Keeps up to 200 Item objects in memory, keyed by video code, in one shared instance from
 * getInstance; saveItem also writes the item through DBHelper.
 */
package com.ixtedex.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.ixtedex.api.model.Item;
import com.ixtedex.db.DBHelper;
import com.ixtedex.util.Logger;

public class VideoCache {

    private static VideoCache sInstance;
    private LruCache<String, Item> mVideoLRUCache;

    public VideoCache() {
        // With the default entry size, an LruCache counts entries, so the 201st distinct key
        // evicts the least recently used item.
        mVideoLRUCache = new LruCache<>(200);
    }

    public static VideoCache getInstance() {
        if (sInstance == null) {
            sInstance = new VideoCache();
        }

        return sInstance;
    }

    public void putItem(Item item) {
        if (item != null) {
            // Items without a code fall back to their internal value as the key; an item with
            // neither is not cached.
            String key = TextUtils.isEmpty(item.code) ? item.internal : item.code;
            if (key != null) {
                mVideoLRUCache.put(key, item);
            }
        }
    }

    public void saveItem(Context context, Item item) {
        if (item != null) {
            Logger.d("VideoCache", "saving item with player position::" + item.getPosition());
            putItem(item);
            DBHelper.insertVideoDetail(context, item);
        }
    }

    public void removeItem(String videoCode) {
        mVideoLRUCache.remove(videoCode);
    }

    public Item getItem(String videoCode) {
        // A null or empty code returns null without touching the cache, since LruCache rejects
        // null keys.
        return TextUtils.isEmpty(videoCode) ? null : mVideoLRUCache.get(videoCode);
    }

    public void clearCache() {
        mVideoLRUCache.evictAll();
    }
}
