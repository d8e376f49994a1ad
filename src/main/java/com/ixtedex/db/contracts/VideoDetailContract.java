/*
 * Maps an Item onto the video table's columns, so that it can be stored through the content URI.
 */
package com.ixtedex.db.contracts;

import android.content.ContentValues;
import android.net.Uri;

import com.ixtedex.api.model.Item;
import com.ixtedex.util.DataUtils;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

public class VideoDetailContract extends MKRBaseContract {

    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse("content://com.ixtedex.tdm/video");

    //internal code ID
    @Column(Column.Type.TEXT)
    public static final String CODE = "_code";

    /**
     * Builds the row for one Item. The item code fills both INTERNAL and CODE, and the whole Item
     * is also stored as JSON so it can be rebuilt from the row. PREFERRED_SORT_INDEX and NAME are
     * not set.
     */
    public static ContentValues getContentValues(Item video) {

        ContentValues cv = new ContentValues();
        cv.put(INTERNAL, video.code);
        cv.put(CODE, video.code);
        cv.put(PUBLISHED_DATE, video.getPublishedDate());
        cv.put(SERIALIZED_OBJECT, DataUtils.toJson(video));

        return cv;
    }
}
