/*
 * Shows one grid cell with a tag's title, image and, when tag selection is enabled, an add-tag
 * button, all filled in by setData from a Tag. The image URL is first chosen by
 * AndroidUtils.getImageSizeForView from the tag's image set and the span size. If that gives
 * nothing, it falls back to the banner or plain image URL by view type, and Picasso loads the
 * result.
 */
package com.ixtedex.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtedex.api.model.Tag;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.enums.SUPPORTED_VIEW_TYPES;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;
import com.squareup.picasso.Picasso;

public class CategoryContentItem extends FrameLayout {

	private final TextView mTitle;
	private final ImageView mImg;
	private final AddTagWidget mAddBtn;
	private int mSpanSize;

	/**
	 * Only this constructor sets mSpanSize, after the chained constructors finish; cells built
	 * from XML keep 0, and that 0 is what setData passes on for image sizing.
	 */
	public CategoryContentItem(Context context, int spanCount) {
		this(context, null);
		mSpanSize = spanCount;
	}

	public CategoryContentItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CategoryContentItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		View rootView = LayoutInflater.from(context).inflate(R.layout.item_category_content, this, true);
		mTitle = (TextView) rootView.findViewById(R.id.txt_title);
		mImg = (ImageView) rootView.findViewById(R.id.img);
		// With tag selection disabled, mAddBtn stays null and its view keeps its inflated
		// visibility; setData then skips the tag id.
		if (!AppConfigManager.getIsTagSelectionDisabled()) {
            mAddBtn = (AddTagWidget) rootView.findViewById(R.id.img_add);
            mAddBtn.setVisibility(View.VISIBLE);
        } else {
            mAddBtn = null;
        }
	}

	@SuppressLint("ResourceAsColor")
	public void setData(Tag tag, SUPPORTED_VIEW_TYPES type) {
		if (mTitle != null) {
			mTitle.setText(tag.name);
		}
		if (mImg != null) {
			String imgUrl = AndroidUtils.getImageSizeForView(mImg, tag.images, mSpanSize);
            // An empty or null sized URL falls back: RECTANGLE_BANNER cells use bannerUrl and
            // every other type uses imageUrl.
            if (TextUtils.isEmpty(imgUrl)) {
				if(type == SUPPORTED_VIEW_TYPES.RECTANGLE_BANNER){
		        	imgUrl = tag.bannerUrl;
				} else {
					imgUrl = tag.imageUrl;
				}
			}
			Picasso.with(getContext()).load(imgUrl).into(mImg);
		}
        if (mAddBtn != null) {
            mAddBtn.setTagId(tag.internal);
        }
	}
}
