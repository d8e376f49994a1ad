/*
 * Shows one action of an annotation target (like, vote or open link) inside a layout chosen by the
 * action's type, and carries that action out when clicked. setActionData must run first, because
 * it stores the Action and target that hasPerformedAction, performAction and setViewSelected read.
 * Whether an action was done is kept in SharedPrefsUtil under the action's code. performAction
 * updates that value, posts a RateRequest or VoteRequest on the default EventBus (or opens the
 * link), and then posts the analytics event built in setActionData. setViewSelected disables the
 * view and runs the background TransitionDrawable.
 */
package com.ixtedex.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtedex.analytics.events.AnnotationEvent;
import com.ixtedex.api.model.annotations.Action;
import com.ixtedex.api.model.annotations.Annotation;
import com.ixtedex.api.model.annotations.AnnotationTarget;
import com.ixtedex.api.requests.RateRequest;
import com.ixtedex.api.requests.VoteRequest;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.enums.SUPPORTED_ACTION_TYPES;
import com.ixtedex.enums.SUPPORTED_ANNOTATIONS;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.MakerUtils;
import com.ixtedex.util.SharedPrefsUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class ActionView extends FrameLayout{
	private TextView mText;
	private ImageView mImage;
	private Action mActionData;
	private View mContainer;
	private SUPPORTED_ACTION_TYPES mActionType;
	private AnnotationTarget mAnnotationTarget;
	private final int mTransitionDuration;
	private AnnotationEvent mAnnotationAnalyticEvent;

	public ActionView(Context context) {
		this(context, null);
	}
	public ActionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActionView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		// Platform short animation time, used as the length of the selection transition in
		// setViewSelected.
		mTransitionDuration =  getResources().getInteger(android.R.integer.config_shortAnimTime);

	}
	public void setActionData(Annotation annotation,Action act, AnnotationTarget data) {
		// mAnnotationTarget is still null only on the first call, so the layout is inflated once
		// and later calls reuse the child views already present.
		if(null == mAnnotationTarget) {
			LayoutInflater.from(getContext()).inflate(act.getActionType().layoutId, this, true);

		}


		mAnnotationTarget = data;
		mActionData = act;
		
		mActionType = act.getActionType();

		switch(act.getActionType()) {
			case ACTION_LIKE:
				mAnnotationAnalyticEvent = new AnnotationEvent(SUPPORTED_ANNOTATIONS.TYPE_LIKE,
						AnnotationEvent.EVENT_TYPE.ANNOTATION_TRIGGERED,
						mAnnotationTarget.internal);

				mText = (TextView)findViewById(R.id.txt);
				mContainer = findViewById(R.id.container);
				mImage = (ImageView) findViewById(R.id.img);
				// The stored value is the like count saved by performAction, so a liked target
				// shows that count instead of the server count and is drawn as selected.
				if(hasPerformedAction()) {
					mText.setText(
							MakerUtils.formatNumberToK(
									SharedPrefsUtil.getAnnotationAction(getContext(), 
											mActionData.actionValues.code)));
					setViewSelected();

				} else {
					mText.setText(MakerUtils.formatNumberToK(mAnnotationTarget.metaData.results));
				}
				break;
			case ACTION_VOTE:
				mAnnotationAnalyticEvent = new AnnotationEvent(SUPPORTED_ANNOTATIONS.TYPE_VOTE,
						AnnotationEvent.EVENT_TYPE.ANNOTATION_TRIGGERED,
						mAnnotationTarget.internal);
				mText = (TextView)findViewById(R.id.txt);
				// A vote layout has no separate container, so getTransitionDrawable ends up
				// reading the text view's own background.
				mContainer = mText;
				mText.setText(mAnnotationTarget.title);

				break;
			case ACTION_OPEN_LINK:
				if(null == mImage) {
					mImage = (ImageView) findViewById(R.id.img);
				}
				// Nothing is bound unless a thumbnail URL and an image view exist, and then no
				// analytics event is created, so performAction posts none for this link.
				if(annotation.displayValues != null && !TextUtils.isEmpty(annotation.displayValues.thumbnailURL) && mImage != null){

					String title = annotation.displayValues.title;
					if(null == mText) {
						mText = (TextView) findViewById(R.id.txt);
					}

					if(!TextUtils.isEmpty(title)) {

						if(null != mText) {
							mText.setText(title);
							mText.setVisibility(View.VISIBLE);

                            // Off large tablets the height grows by two small margins, e.g. a 40
                            // px bar with 4 px margins gives 48 px; on large tablets the margins
                            // are set on the view and the height stays at the bar height.
                            int titleHeight = getResources().getDimensionPixelSize(R.dimen.carousel_title_bar_height);
                            if(!AndroidUtils.isLargeTablet()) {
                                titleHeight += (getResources().getDimensionPixelSize(R.dimen.standard_margin_small)) * 2;
                            } else {
                                int margin = getResources().getDimensionPixelSize(R.dimen.standard_margin_small);
                                AndroidUtils.setMargins(mText, margin, margin, null, null);
                            }

							mText.setHeight(titleHeight);
						}
					} else {
						if(null != mText) {
							mText.setVisibility(View.GONE);
						}
					}

					mAnnotationAnalyticEvent = new AnnotationEvent(SUPPORTED_ANNOTATIONS.TYPE_EXTERNAL_LINK,
							AnnotationEvent.EVENT_TYPE.ANNOTATION_TRIGGERED, mAnnotationTarget.internal);

					// Picasso loads the thumbnail into the image view asynchronously.
					Picasso.with(getContext()).load(annotation.displayValues.thumbnailURL).into(mImage);
				}

				break;

			case UNKNOWN:
				break;
			default:
				break;
		}
	}

	/**
	 * Prefers the text view's background and falls back to the container's; returns null when no
	 * text view was bound, and the casts require those backgrounds to be TransitionDrawables.
	 */
	public TransitionDrawable getTransitionDrawable() {
		TransitionDrawable td = null;
		if(null != mText) {
			td = (TransitionDrawable)mText.getBackground();
			if(null == td) {
				td = (TransitionDrawable)mContainer.getBackground();
			}
		}

		return td;
	}

	/**
	 * Any stored value above 0 counts as performed: a like stores the new count and a vote stores
	 * 1.
	 */
	public boolean hasPerformedAction() {
		boolean hasPerformedAction = false;
		int result = SharedPrefsUtil.getAnnotationAction(getContext(), mActionData.actionValues.code);
		Logger.d("ActionView", "has performed action::" + result);
		if(result > 0) {
			hasPerformedAction = true;
		}

		return hasPerformedAction;
	}



	public void performAction(String annotationLocation) {
		if(null != mAnnotationAnalyticEvent) {
			mAnnotationAnalyticEvent.setAnnotationLocation(annotationLocation);
		}
		switch(mActionType){
			case ACTION_LIKE:


				// The new count is one more than the server count, e.g. 41 becomes 42, and is
				// stored under the action code so that a later setActionData shows 42.
				int result = mAnnotationTarget.metaData.results + 1;

				SharedPrefsUtil.putAnnotationAction(getContext(), mActionData.actionValues.code, result );
				if(null != mText) {
					mText.setText(MakerUtils.formatNumberToK(result));
				}

				//send to api
				RateRequest req = new RateRequest(mActionData.actionValues.code, mActionData.actionValues.value, AppConfigManager.getSiteCode());
				// When the request carries no user id, the device UUID from AppConfigManager is
				// used.
				if(TextUtils.isEmpty(req.userId)) {
					req.userId = AppConfigManager.getUUID(getContext());
				}
				EventBus.getDefault().post(req);
				break;
			case ACTION_OPEN_LINK:
				String url = mActionData.actionValues.url;
				String lowerCaseUrl = url.toLowerCase(Locale.US);
				if(!lowerCaseUrl.startsWith("http://") && !lowerCaseUrl.startsWith("https://")) {
					url = "http://" + url;
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url).normalizeScheme());
				getContext().startActivity(i);
				break;

			case ACTION_VOTE:
				// A vote stores 1 as its performed marker, not a count.
				SharedPrefsUtil.putAnnotationAction(getContext(), 
						mActionData.actionValues.code,1);
				//send to api
				VoteRequest request = new VoteRequest(mActionData.actionValues.code, 
						mActionData.actionValues.value,
						mActionData.actionValues.name);
				EventBus.getDefault().post(request);
				break;
			default:
				break;
		}
		// The analytics event goes out after the action, carrying the location set at the top of
		// this method.
		if(null != mAnnotationAnalyticEvent) {
			EventBus.getDefault().post(mAnnotationAnalyticEvent);
		}

	}
	public void disable() {
		this.setEnabled(false);
	}
	public void setViewSelected() {
		// Disabling the view blocks repeat clicks; for a like, the count is then reloaded from the
		// stored value.
		this.setEnabled(false);

		switch(mActionType) {
			case ACTION_LIKE:
				if(null != mText && null != mActionType && null != mActionData.actionValues) {
					mText.setText(
							MakerUtils.formatNumberToK(
									SharedPrefsUtil.getAnnotationAction(getContext(), mActionData.actionValues.code)));
				}
				break;
		}

		TransitionDrawable td = getTransitionDrawable();
		if(null != td) {
			td.startTransition(mTransitionDuration);
		}
	}

	/**
	 * Needs a bound text view; the open-link case may leave it null.
	 */
	public String getText() {
		return mText.getText().toString();
	}

	public TextView getTextView(){
		return mText;
	}
}
