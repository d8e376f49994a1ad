package com.ixtedex.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtedex.api.model.SocialImage;
import com.ixtedex.ui.dialogs.SocialPostDialog;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One page per image of a social post, showing its large rendition (the small one when there is
 * no large URL). The pages are ImageViews built in code.
 */
public class ImageGalleryViewPagerAdapter extends PagerAdapter {

    private List<SocialImage> images;
    private SocialPostDialog.OnChangeListener listener;
    /**
     * Starts at -1 so the first setPrimaryItem call counts as a change and is reported as the
     * first event.
     */
    private int currentPosition = -1;

    public void setChangeListener(SocialPostDialog.OnChangeListener listener) {
        this.listener = listener;
    }

    public void setData(List<SocialImage> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        SocialImage image = images.get(position);
        String url = (image.large != null && image.large.url != null) ? image.large.url : image.small.url;
        Picasso.with(container.getContext()).load(url).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // setPrimaryItem is called repeatedly for the same page, so the listener hears only of
        // page changes.
        if (position != currentPosition) {
            boolean firstEvent = currentPosition == -1;
            currentPosition = position;
            if (listener != null) {
                listener.viewUpdated(position, firstEvent);
            }
        }
    }
}
