/*
 * Displays one tag as a card. The constructor inflates the tag layout and finds its text and add
 * widget. setData writes the tag's name, passes the tag's internal id to the add widget and sets
 * that widget's colour.
 */
package com.ixtedex.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtedex.api.model.Tag;
import com.ixtedex.tdm.R;
import com.ixtedex.util.Logger;

public class TagContentItem  extends FrameLayout {

    private final TextView mText;
    private AddTagWidget mAddBtn;

    public TagContentItem(Context context) {

        this(context, null);
    }

    public TagContentItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagContentItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View v = LayoutInflater.from(context).inflate(R.layout.item_category_tag, this, true);
        mText = (TextView) v.findViewById(R.id.txt_tag);
        mAddBtn = (AddTagWidget) v.findViewById(R.id.img_add);
    }

    /**
     * Suppresses the ResourceAsColor lint check raised by passing the resource id
     * android.R.color.white below. The tag must be non-null, because its fields are read without a
     * check.
     */
    @SuppressLint("ResourceAsColor")
    public void setData(Tag tag) {

        String internalId = tag.internal;

        if (mText != null) {
            mText.setText(tag.name);
        }

        if (mAddBtn != null) {
            mAddBtn.setTagId(internalId);
            Logger.d("TagContentItem", "set widget color to white");
            mAddBtn.setWidgetColor(android.R.color.white);
        }

    }
}
