package com.ixtedex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtedex.db.contracts.VideoDetailContract;
import com.tjeannin.provigen.ProviGenProvider;
import com.tjeannin.provigen.helper.TableBuilder;
import com.tjeannin.provigen.helper.TableUpdater;

/**
 * Serves the video table (content://com.ixtedex.tdm/video) built from VideoDetailContract. The
 * code column is unique and a new row for a code replaces the old one, so inserts are upserts.
 */
public class VideoProvider extends ProviGenProvider {

    private static final String DB_NAME = "videos.db";
    private static final int DB_VERSION = 1;

    @Override
    public SQLiteOpenHelper openHelper(Context context) {
        return new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                new TableBuilder(VideoDetailContract.class)
                        .addConstraint(VideoDetailContract.CODE, "UNIQUE", "REPLACE")
                        .createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                TableUpdater.addMissingColumns(db, VideoDetailContract.class);
            }
        };
    }

    @Override
    public Class[] contractClasses() {
        return new Class[]{VideoDetailContract.class};
    }
}
