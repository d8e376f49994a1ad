// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads, part of Google Play services),
// which is not available here. Width and height are in dp.
package com.google.android.gms.ads;

public final class AdSize {
    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
