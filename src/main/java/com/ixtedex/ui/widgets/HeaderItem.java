/*
 * Shows a list header row made of a title and an optional add button, and reports taps on the
 * default EventBus. The constructor inflates the layout and wires the add button only when
 * AppConfigManager does not disable tag selection. setData is then called to show or hide that
 * button, give it the header's tag id and set the title. A tap on the title posts a HEADER_DETAIL
 * navigation event that carries the header id and title.
 */
package com.ixtedex.ui.widgets;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtedex.api.requests.UserFeedRequest;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.events.DrawerUpdateEvent;
import com.ixtedex.ui.events.NavigationEvent;
import com.ixtedex.util.Logger;

import de.greenrobot.event.EventBus;

public class HeaderItem extends FrameLayout {

    private TextView mText;
    /**
     * Stays null when tag selection was disabled at construction, so setData checks it before use.
     */
    private AddTagWidget mAddBtn;

    public HeaderItem(Context context) {
        this(context, null);
    }

    public HeaderItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View v = LayoutInflater.from(context).inflate(R.layout.item_list_header, this, true);
        mText = (TextView) v.findViewById(R.id.txt);
        // The config flag is read only here, once per instance.
        if (!AppConfigManager.getIsTagSelectionDisabled()) {
            mAddBtn = (AddTagWidget) v.findViewById(R.id.img_add);
            mAddBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d("ADDBTN","OnClick");
                    // Posts a UserFeedRequest and then a DrawerUpdateEvent keyed "feedInternal";
                    // this listener itself sends no header data.
                    EventBus.getDefault().post(new UserFeedRequest());
                    EventBus.getDefault().post(new DrawerUpdateEvent("feedInternal"));
                }
            });
        }
    }

    /**
     * internal serves both as the add button's tag id and as the "extraHeaderId" argument;
     * addButtonEnabled has no effect if the button was never wired.
     */
    public void setData( final boolean addButtonEnabled, final String internal,final String text) {
        Logger.d("headerItem",String.format("AddButton enabled %s , internal: %s",addButtonEnabled,internal));
        if (mAddBtn != null) {
            if (addButtonEnabled) {
                mAddBtn.setVisibility(View.VISIBLE);
                mAddBtn.setTagId(internal);
            } else {
                mAddBtn.setVisibility(View.GONE);
            }
        }

        if (mText != null ) {
            mText.setText(text);
            // Each call replaces the previous listener, capturing the current internal and text,
            // so a reused header navigates with its latest data.
            mText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("extraHeaderId",internal);
                    args.putString("extraHeaderTitle",text);
                    NavigationEvent navigationEvent = new NavigationEvent(0, NavigationEvent.NAV_SECTION.HEADER_DETAIL,args);
                    EventBus.getDefault().post(navigationEvent);
                }
            });
            mText.invalidate();
        }
        // Switching the button to GONE removes it from layout, so a new layout pass is requested.
        requestLayout();
    }
}
