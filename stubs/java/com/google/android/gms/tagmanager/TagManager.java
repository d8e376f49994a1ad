// Stand-in for com.google.android.gms.tagmanager.TagManager (Google Tag Manager, part of Google Play
// services), which is not available here. There is no Tag Manager server to fetch a fresh
// container from, so loading reads the default container from the raw resource it is given and
// succeeds when that is a readable JSON container.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class TagManager {
    private static final String TAG = "TagManager";
    private static TagManager sInstance;

    private final Context mContext;
    private final DataLayer mDataLayer = new DataLayer();

    private TagManager(Context context) {
        mContext = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TagManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferFresh(String containerId, int defaultContainerResourceId) {
        Status status;
        try {
            InputStream in = mContext.getResources().openRawResource(defaultContainerResourceId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            new JSONObject(out.toString("UTF-8"));
            status = new Status(0, "default container loaded");
            Log.d(TAG, "container " + containerId + " loaded from its default resource");
        } catch (Exception e) {
            status = new Status(8, "cannot read the default container: " + e);
            Log.e(TAG, "container " + containerId + ": " + status.getStatusMessage());
        }
        return new PendingResult<ContainerHolder>(new ContainerHolder(status));
    }
}
