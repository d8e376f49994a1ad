/*
 * Video tile variant whose only change is how the image URL is chosen. Large tablets use the xl
 * image and other devices use the l image, with no span-based sizing call. Everything else,
 * including setData and reset, is inherited from SectionContentItem.
 */
package com.ixtedex.ui.widgets;

import android.content.Context;
import android.text.TextUtils;

import com.ixtedex.api.model.Image;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.squareup.picasso.Picasso;

public class SectionContentItemLarge extends SectionContentItem {

    public SectionContentItemLarge( Context context, int spanSize) {
        super(context, null);
        // Span size is stored for the inherited code, though this class's loadImage does not read
        // it.
        mSpanSize = spanSize;
    }

    @Override
    protected void loadImage(Image images) {
        Logger.d("SectionContentItem", "loading large image");
        if (mImage != null && images != null) {
            String url ;
            // An empty or null URL for the chosen size is logged, and no smaller size is tried as
            // a fallback.
            if (AndroidUtils.isLargeTablet()) {
                url = images.xl;
            } else {
                url = images.l;
            }
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(getContext()).load(url).placeholder(R.color.muted_gray).into(mImage);
            } else {
                Logger.e("SectionContentItem", "ooops no image to load");
            }
        }
    }
}
