package com.ixtedex.db;

import android.content.Context;
import android.database.Cursor;

import com.ixtedex.api.model.Item;
import com.ixtedex.db.contracts.VideoDetailContract;
import com.ixtedex.util.DataUtils;
import com.ixtedex.util.Logger;

/**
 * Video details kept in VideoProvider's table, one row per video code, below VideoCache.
 */
public class DBHelper {

    /**
     * The stored Item for a video code, or null when there is no row.
     */
    public static Item getVideoDetail(Context context, String id) {
        Item item = null;
        Cursor cursor = context.getContentResolver().query(VideoDetailContract.CONTENT_URI,
                new String[]{VideoDetailContract.SERIALIZED_OBJECT},
                VideoDetailContract.CODE + " = ?", new String[]{id}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = DataUtils.fromJson(cursor.getString(0), Item.class);
            }
            cursor.close();
        }
        return item;
    }

    /**
     * Replaces any row with the same code.
     */
    public static void insertVideoDetail(Context context, Item item) {
        Logger.d("DBHelper", "insertVideoDetail::" + item.code);
        context.getContentResolver().insert(VideoDetailContract.CONTENT_URI,
                VideoDetailContract.getContentValues(item));
    }

    /**
     * Deletes every row and returns how many there were. The "1" where-clause makes SQLite count
     * them; a null one may report 0.
     */
    public static int clearDb(Context context) {
        return context.getContentResolver().delete(VideoDetailContract.CONTENT_URI, "1", null);
    }
}
