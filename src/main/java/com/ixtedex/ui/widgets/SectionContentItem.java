/*
 * Renders one video tile in a feed: image, badge, timestamp/title text, playback progress bar and
 * a slide-to-remove mode. setData accepts only video detail items and prefers the VideoCache copy
 * keyed by the item's internal code. It resets the recycled view, then fills the badge, progress,
 * text and image size. showRemove and hideRemove slide the content container and track MODE, which
 * callers read with getMode alongside getItemId.
 */
package com.ixtedex.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtedex.api.model.Image;
import com.ixtedex.api.model.Item;
import com.ixtedex.enums.SUPPORTED_VIEW_TYPES;
import com.ixtedex.helpers.VideoCache;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.MakerUtils;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

public class SectionContentItem extends FrameLayout {

    protected final View mContainer;
    protected final View mRemoveBtn;
    /**
     * NORMAL while the container sits at x 0, REMOVE after showRemove.
     */
    protected MODE mMode = MODE.NORMAL;
    protected TextView mTitleAndTimestamp;
    protected final View mProgressContainer;
    protected final View mProgressView;
    protected final View itemSectionContentContainer;
    protected final View gradientMask;
    protected TextView mBadge;
    protected ImageView mImage;
    /**
     * Internal code of the bound item, used as the VideoCache key and returned by getItemId.
     */
    protected String mCode;
    /**
     * Published time, kept because setSpannableTitleAndTimeStamp reads it after setData stores it.
     */
    private long date;
    /**
     * Passed to AndroidUtils.getImageSizeForView; it stays 0 unless a spanSize constructor set it.
     */
    protected int mSpanSize;

    public SectionContentItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View v = LayoutInflater.from(context).inflate(R.layout.item_section_content, this, true);
        mImage = (ImageView) v.findViewById(R.id.img);
        mTitleAndTimestamp = (TextView) v.findViewById(R.id.txt_title);
        mBadge = (TextView) v.findViewById(R.id.txt_badge);
        mContainer = v.findViewById(R.id.container);
        mRemoveBtn = v.findViewById(R.id.btn_remove);
        mProgressContainer = v.findViewById(R.id.progress_container);
        // The progress bar lives inside mProgressContainer, and its width is set as a fraction of
        // the container's width.
        mProgressView = mProgressContainer.findViewById(R.id.bg);
        itemSectionContentContainer = v.findViewById(R.id.item_section_content_container);
        gradientMask = v.findViewById(R.id.gradient_mask);
    }

    public SectionContentItem(Context context,int spanSize) {
        this(context,null);
        // Set after the chained constructor finishes inflating; it is first read later, in
        // loadImage.
        mSpanSize = spanSize;
    }

    public SectionContentItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setData(Item data) {
        // Other item types are logged and the view is left untouched, not even reset.
        if(data.getItemType() != SUPPORTED_VIEW_TYPES.ITEM_TYPE_VIDEO_DETAIL && data.getItemType() != SUPPORTED_VIEW_TYPES.ITEM_TYPE_LARGE_VIDEO_DETAIL){
            Logger.e("SectionContentItem","wrong data type passed into this view");
            return;
        }
        mCode = data.internal;
        // A cached copy replaces the passed item for every value shown below, such as progress and
        // title.
        Item cachedItem = VideoCache.getInstance().getItem(mCode);
        if (cachedItem != null) {
            data = cachedItem;
        }
        // reset runs before the new values are applied. It clears the previous title, image, badge,
        // progress bar and slide offset when the view is reused.
        reset();

        date = data.getPublishedDate();
        //set Image
        loadImage(data.images);
        if (mBadge != null) {
            // The exclusive badge takes precedence; the age checks run only for items that are not
            // mobileExclusive.
            if(data.mobileExclusive){
                Drawable drawable = mBadge.getBackground();
                if(drawable != null){
                    MakerUtils.colorizeDrawable(getContext(),drawable, android.R.color.holo_red_dark);
                    // Drawable alpha runs from 0 to 255, so 204 is about 80% opaque.
                    drawable.setAlpha(204);
                    mBadge.setBackgroundDrawable(drawable);
                }
                mBadge.setVisibility(VISIBLE);
                mBadge.setText(getContext().getString(R.string.video_exclusive));
            }else {
                boolean isOld = AndroidUtils.isTimeOlderThanDays(date, 5);
                boolean addedAtIsOld = AndroidUtils.isTimeOlderThanMins(data.getAddedAtTime(), 2);
                // NEW shows only when neither isTimeOlderThanDays(date, 5) nor
                // isTimeOlderThanMins(addedAt, 2) holds; otherwise the badge is hidden.
                if (!isOld && !addedAtIsOld) {
                    Drawable drawable = mBadge.getBackground();
                    if(drawable != null){
                        MakerUtils.colorizeDrawable(getContext(),drawable, R.color.maker_primary_color);
                        drawable.setAlpha(204);
                        mBadge.setBackgroundDrawable(drawable);
                    }
                    mBadge.setText(R.string.widget_badge_new);
                    mBadge.setVisibility(VISIBLE);
                } else {
                    mBadge.setVisibility(GONE);
                }
            }
        }

        // Treated as a fraction of the container width: 0.4 on a 300 px container gives a 120 px
        // bar; zero or less leaves the bar hidden by reset.
        final float percent = data.getPlaybackPercent();
        if (percent > 0) {
            mProgressContainer.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.VISIBLE);
            Logger.d("SectionContentItem", "percent :" + percent);
            // When the container is already measured, the width is applied now; otherwise the
            // listener waits for the first layout with a non-zero width and removes itself so it
            // applies once.
            if (mProgressContainer.getWidth() > 0) {
                LayoutParams params = (LayoutParams) mProgressView.getLayoutParams();
                float progress = mProgressContainer.getWidth() * percent;
                params.width = (int) progress;
                mProgressView.setLayoutParams(params);
            } else {
                mProgressContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (mProgressContainer.getWidth() > 0) {
                            mProgressContainer.removeOnLayoutChangeListener(this);
                            LayoutParams params = (LayoutParams) mProgressView.getLayoutParams();

                            float progress = mProgressContainer.getWidth() * percent;
                            params.width = (int) progress;
                            Logger.d("SectionContentItem", "set progress to ::" + progress);
                            mProgressView.setLayoutParams(params);
                            // The layout request is posted so it runs after the current layout
                            // callback instead of inside it.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressView.requestLayout();
                                }
                            });
                        }
                    }
                });
            }
        }

        // Runs after date is assigned, since the timestamp text is derived from it.
        setSpannableTitleAndTimeStamp(data.title);
        updateImageSize();
        }

    /**
     * Chooses a URL sized for the view and span, then shows a muted gray placeholder until Picasso
     * delivers the image; a null images leaves the image cleared by reset.
     */
    protected void loadImage(Image images) {
        if (mImage != null && images != null) {
            String url = AndroidUtils.getImageSizeForView(mImage, images, mSpanSize);
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(getContext()).load(url).placeholder(R.color.muted_gray).into(mImage);
            } else {
                Logger.e("SectionContentItem", "ooops no image to load");
            }
        }

    }

    /**
     * Hides the progress container without restoring the bar width; setData recomputes the width
     * whenever the percent is positive.
     */
    public void reset() {
        if(mTitleAndTimestamp != null) {
            mTitleAndTimestamp.setText("");
        }
        if(mImage != null) {
            mImage.setBackgroundDrawable(null);
            mImage.setImageDrawable(null);
        }
        if(mBadge != null) {
            mBadge.setVisibility(GONE);
        }
        // Snaps the container back without animation, undoing any slide from showRemove on a
        // reused view.
        mContainer.setX(0f);
        mMode = MODE.NORMAL;

        if(mProgressContainer != null) {
            mProgressContainer.setVisibility(View.GONE);
        }
    }

    public void showRemove() {
        mRemoveBtn.setVisibility(VISIBLE);
        // Slides the container left by exactly the remove button's width to reveal it.
        mContainer.animate().x(-mRemoveBtn.getWidth()).start();
        mMode = MODE.REMOVE;
    }

    public void hideRemove() {
        mContainer.animate().x(0f).start();
        mMode = MODE.NORMAL;
    }

    public MODE getMode() {
        return mMode;
    }

    public String getItemId() {
        return mCode;
    }

    protected void setSpannableTitleAndTimeStamp(final String title) {
        // Computed from the clock at bind time, so the relative time only changes on the next
        // setData.
        String timeStamp = AndroidUtils.ago(System.currentTimeMillis(), date, TimeUnit.MILLISECONDS);
        if (mTitleAndTimestamp != null) {
            String format ;
            int[] fontResourcesToApply ;
            String[] formattingArguments;

            if (!TextUtils.isEmpty(title)) {
                // Placeholders match the arrays by position: the timestamp takes ItemTimeStamp and
                // the title takes ItemTitle; with an empty title, only the timestamp line and a
                // newline remain.
                format = "%1\n%2";
                fontResourcesToApply = new int[]{R.style.ItemTimeStamp, R.style.ItemTitle};
                formattingArguments = new String[]{timeStamp, title};
            }else{
                format = "%1\n";
                fontResourcesToApply = new int[]{R.style.ItemTimeStamp};
                formattingArguments = new String[]{timeStamp};
            }
            SpannableString spannableInfoString = AndroidUtils.simpleFormatWithTextAppearances(getContext(),
                    format,formattingArguments,fontResourcesToApply);
            mTitleAndTimestamp.setText(spannableInfoString);
        }
    }

    public void updateImageSize(){
        Logger.d("SectionContentItem","updateImageSize");
        // On tablets only, the resize waits for the first layout where the container has both a
        // height and a width.
        if (AndroidUtils.isTablet()) {
            itemSectionContentContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (v != null && v.getHeight()>0  && v.getWidth()>0 ) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // keep a 16:9 aspect ratio based on the measured height
                                int newWidth = (int) ((v.getHeight()) / .5625f);
                                // For example, a measured height of 180 gives 180 / 0.5625 = 320
                                // px, which is applied to the image, the gradient and the
                                // container.
                                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(newWidth, v.getHeight());
                                mImage.setLayoutParams(imageParams);
                                gradientMask.setLayoutParams(imageParams);
                                itemSectionContentContainer.setLayoutParams(new FrameLayout.LayoutParams(newWidth, v.getHeight()));
                            }
                        });
                        // Removed right after posting, so each registration resizes once.
                        itemSectionContentContainer.removeOnLayoutChangeListener(this);
                    }
                }
            });
        }
    }
    public enum MODE {
        NORMAL, REMOVE
    }
}
