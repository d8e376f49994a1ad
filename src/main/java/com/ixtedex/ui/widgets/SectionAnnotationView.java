/*
 * Shows at most one ActionView for a feed item's annotation actions and forwards taps to it.
 * setData walks each annotation, its targets and each target's actions, binding every action whose
 * type is not UNKNOWN to a single lazily created ActionView. The last supported action found is
 * the one shown. onClick then calls performAction with the "User Feed Screen" label.
 */
package com.ixtedex.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtedex.api.model.Item;
import com.ixtedex.api.model.annotations.Action;
import com.ixtedex.api.model.annotations.Annotation;
import com.ixtedex.api.model.annotations.AnnotationTarget;
import com.ixtedex.enums.SUPPORTED_ACTION_TYPES;
import com.ixtedex.tdm.R;
import com.ixtedex.util.Logger;

public class SectionAnnotationView extends FrameLayout implements View.OnClickListener {

    /**
     * FrameLayout from the inflated layout that holds the ActionView.
     */
    private final FrameLayout mContainer;
    /**
     * Created on the first supported action and reused by later setData calls, so it is added to
     * mContainer at most once.
     */
    private ActionView actionView;

    public SectionAnnotationView(Context context) {
        this(context, null);
    }

    public SectionAnnotationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("WrongViewCast")
    public SectionAnnotationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.item_section_annotation, this, true).findViewById(R.id.container);
    }

    public void setData(Item data) {
        // An earlier ActionView stays hidden unless this item has a supported action.
        if (actionView != null) {
            actionView.setVisibility(GONE);
        }
        if ((data != null) && (data.annotations != null)) {
            // Only data and data.annotations are null-checked; each annotation's targets and each
            // target's actions are iterated directly and must be non-null.
            for (Annotation annotation : data.annotations) {
                for (AnnotationTarget annotationTarget : annotation.targets) {
                    for (Action action : annotationTarget.actions) {
                        // Every supported action overwrites the previous binding, so with two
                        // supported actions the second one is displayed.
                        if(action.getActionType() != SUPPORTED_ACTION_TYPES.UNKNOWN) {
                            if (actionView == null) {
                                actionView = new ActionView(getContext());
                                mContainer.addView(actionView);
                            }
                            actionView.setActionData(annotation, action, annotationTarget);
                            actionView.setOnClickListener(this);
                            actionView.setVisibility(VISIBLE);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        Logger.d("SectionAnnotationView", "CLICK!!!");
        // The view is always this ActionView, since this view registers itself only as that view's
        // listener.
        if(view instanceof ActionView){
            ((ActionView) view).performAction("User Feed Screen");
        }
    }
}
