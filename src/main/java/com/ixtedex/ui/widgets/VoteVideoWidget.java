/*
 * Shows a two-candidate vote overlay for a video annotation: it inflates its layout, wires the
 * candidate and container taps to onClick, and starts hidden. setData turns the annotation's vote
 * actions into ActionViews placed in the two candidate containers and derives each side's
 * percentage from the targets' result counts. A tap on a candidate disables further voting,
 * performs the action and schedules a four-step timed animation that reveals percentage bars and
 * labels; if the vote was already cast, the same end state is applied at once. A fade flag, set
 * when a fade-down starts and cleared when it stops, lets a tap on the outer container bring a
 * faded widget back. Sizing reads dimension resources, so it follows the current orientation.
 */
package com.ixtedex.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtedex.api.model.annotations.Action;
import com.ixtedex.api.model.annotations.Annotation;
import com.ixtedex.api.model.annotations.AnnotationTarget;
import com.ixtedex.api.model.annotations.DisplayValues;
import com.ixtedex.enums.SUPPORTED_ACTION_TYPES;
import com.ixtedex.enums.SUPPORTED_ANNOTATIONS;
import com.ixtedex.helpers.AnimationHelper;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;

public class VoteVideoWidget extends BaseAnnotationWidget {

	/**
	 * Each container is filled in setData with one ActionView at child index 0; animateVote,
	 * showVoteStatsNoAnimation and updateSizeForOrientation cast that child directly, so they rely
	 * on setData having added a vote action to both containers.
	 */
	private LinearLayout candidateContainer1, candidateContainer2;
	private ImageView percent_bar_left, percent_bar_right, erbImg;
	private TextView percent_left_tv;
	private TextView percent_right_tv;

	private View votingWidgetContainer;

	/**
	 * A value of -1 means no percentage has been computed yet; the percentage text is set only
	 * when both values are non-negative. The second value is always derived from the first, so
	 * once set the pair sums to 100.
	 */
	private long votePercentCandidate1 = -1;
	private long votePercentCandidate2 = -1;
	
	/**
	 * True once a fade-down has begun (immediately for the timer, after the delay otherwise) and
	 * false after stopFadeDown; onClick reads it to decide whether a container tap should restore
	 * the widget.
	 */
	private boolean widgetIsFadedOut = false;
	/**
	 * Also copied from the ActionViews' own state in setData, and chooses the candidate top margin
	 * in updateSizeForOrientation.
	 */
	private boolean hasPerformedAction; // has performed an action of vote
										// already

	public VoteVideoWidget(Context context) {
		this(context, null);
	}

	public VoteVideoWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VoteVideoWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflation must come before init, which looks up every child view by id from this layout.
		inflate(getContext(), R.layout.widget_video_voting_updated, this);

		init();
		Logger.d("BaseAnnotationWidget", "vote widget inited, calling hide");

		hideNoAnim(); // hidden by default
	}

	@Override
	public void init() {
		mRootContainer = this;

		candidateContainer1 = (LinearLayout) findViewById(R.id.ll_candidate1);
		candidateContainer2 = (LinearLayout) findViewById(R.id.ll_candidate2);

		// Both candidate taps go to onClick, which removes these listeners after the first vote.
		candidateContainer1.setOnClickListener(this);
		candidateContainer2.setOnClickListener(this);

		// find percent bars
		percent_bar_left = (ImageView) findViewById(R.id.percent_bar_left);
		percent_bar_right = (ImageView) findViewById(R.id.percent_bar_right);

		votingWidgetContainer = findViewById(R.id.votingWidgetContainer);
		votingWidgetContainer.setOnClickListener(this);
		erbImg = (ImageView) findViewById(R.id.erb_img);

		percent_left_tv = (TextView) findViewById(R.id.tv_percent_left);
		percent_right_tv = (TextView) findViewById(R.id.tv_percent_right);

		// The containers have no ActionView children until setData runs, so sizing waits for the
		// first layout pass after both are filled, runs once, and then the listener unregisters
		// itself so later layouts do not resize again.
		this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				if (candidateContainer1 != null && candidateContainer2 != null
						&& candidateContainer1.getChildAt(0) != null
						&& candidateContainer2.getChildAt(0) != null) {
					adjustVoteContainerSize();

					VoteVideoWidget.this.removeOnLayoutChangeListener(this); 
				}
			}
		});
	}

	@Override
	public void showAsActionAlreadyPerformed() {
		// Skips the animation and applies the final post-vote state directly.
		showVoteStatsNoAnimation();
	}
	
	@Override
	public void startFadeDown(long timeBasedDelay) {
		super.startFadeDown(timeBasedDelay);
		
		// getHandler returns null while the view is not attached to a window; in that case the
		// base fade still starts but the flag is not scheduled. When attached, the flag flips
		// after the same delay given to the base fade.
		if (getHandler() != null) {
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					widgetIsFadedOut = true;
				}
			}, timeBasedDelay);
		}
	}

	@Override
	public void startFadeDownTimer() {
		super.startFadeDownTimer();
		// The timer variant marks the widget as faded immediately rather than after a delay.
		widgetIsFadedOut = true;
	}
	
	@Override
	public void stopFadeDown() {
		super.stopFadeDown();
		// Clearing the flag means container taps stop counting as a request to restore the widget.
		widgetIsFadedOut = false;
	}
	
	@Override
	public void reveal() {
		show();
	}

	@Override
	public void onClick(View v) {
		// Taps on a hidden widget are ignored entirely.
		if (!this.mIsShown) { 
			return;
		}

		int id = v.getId();
		// A container tap while the widget is not faded falls into the else branch, where its id
		// matches neither candidate, so it does nothing.
		if (id == R.id.votingWidgetContainer && widgetIsFadedOut) {
			forceShow();
			stopFadeDown();
		} else {
			LinearLayout candidateVoteContainer = null;
			if (id == R.id.ll_candidate1) {
				candidateVoteContainer = candidateContainer1;
			} else if (id == R.id.ll_candidate2) {
				candidateVoteContainer = candidateContainer2;
			}
	
			if (candidateVoteContainer != null) {
				// prevent multiple votes
				candidateContainer1.setOnClickListener(null);
				candidateContainer2.setOnClickListener(null);
	
				ActionView av = (ActionView) candidateVoteContainer
						.getChildAt(0);
				TextView candidateTV = av.getTextView();
				// Marks the chosen candidate in red; step 1 of animateVote replaces both
				// backgrounds with a transparent border 500 ms later.
				candidateTV.setBackgroundResource(R.drawable.background_solid_red);
	
				forceShow();
				av.performAction(getAnnotationLocation());
				stopFadeDown();
	
				animateVote();
				hasPerformedAction = true;
			}
		}
	}

	@Override
	public String getAnnotationLocation() {
		return "Video Player Vote";
	}

	@Override
	public void setData(Annotation annotation) {
		this.mAnnotation = annotation;
		DisplayValues displayValues = this.mAnnotation.displayValues;

		this.mStartTime = displayValues.getStartTime();
		// The out time is the start plus the duration, e.g. start 10 and duration 15 give 25.
		this.mOutTime = displayValues.getDuration() + displayValues.getStartTime();

		// Sums results across every target, including targets without a vote action, and serves as
		// the denominator for the shares below.
		int voteTotal = 0;
		hasPerformedAction = false;

		int indexCandidate = 0;
		// The first vote action found goes into container 1 and the second into container 2; any
		// later ones are still created but not added. hasPerformedAction ends up holding the value
		// reported by the last vote ActionView created.
		for (AnnotationTarget at : this.mAnnotation.targets) {
			voteTotal += at.metaData.results;
			for (Action action : at.actions) {
				if (action.getActionType() == SUPPORTED_ACTION_TYPES.ACTION_VOTE) {
					ActionView actionView = new ActionView(getContext());
					actionView.setActionData(this.mAnnotation, action, at);
					hasPerformedAction = actionView.hasPerformedAction();
					
					if (indexCandidate == 0) {
						candidateContainer1.addView(actionView);
					} else if (indexCandidate == 1) {
						candidateContainer2.addView(actionView);
					}
					indexCandidate++;
				}
			}
		}

		// set percentage value
		indexCandidate = 0; // reset
		// Percentages are computed only for vote annotations; other types keep both values at -1.
		if (this.mAnnotation.getAnnotationType() == SUPPORTED_ANNOTATIONS.TYPE_VOTE) {
			for (AnnotationTarget at : this.mAnnotation.targets) {
				Logger.d("BaseAnnotationWidget", "vote total:" + voteTotal
						+ " results:" + at.metaData.results);
				// Takes the integer part of each share. For example, results 1 and 2 out of a
				// total of 3 give f = 0.333 and p = 33 for the first target. With no votes yet
				// the shares are even.
				float f = voteTotal == 0 ? 0.5f : (float) at.metaData.results / voteTotal;
				int p = (int) (f * 100);

				if (indexCandidate == 0) {
					votePercentCandidate1 = p;
				} else if (indexCandidate == 1) {
					// Deriving the second share from the first keeps the sum at 100 despite
					// truncation: results 1 and 2 give 33 and 67 rather than 33 and 66. Bar
					// colours are set once both values exist, and targets after the second are
					// ignored.
					votePercentCandidate2 = 100 - votePercentCandidate1;

					setPercentBarColors(votePercentCandidate1,
							votePercentCandidate2);
				}

				indexCandidate++;
			}
		}

		Logger.d("BaseAnnotationWidget", "set data, has performed action? "
				+ hasPerformedAction);
		if (hasPerformedAction) {
			showAsActionAlreadyPerformed();
		}
	}

	private void setPercentBarColors(long votePercentCandidate1,
			long votePercentCandidate2) {
		// Equal shares leave both bars white; otherwise only the larger side is red, e.g. 33
		// against 67 makes the right bar red.
		if (votePercentCandidate1 == votePercentCandidate2) {
			percent_bar_left
					.setImageResource(R.drawable.percent_rectangle_white_left);
			percent_bar_right
					.setImageResource(R.drawable.percent_rectangle_white_right);
		} else if (votePercentCandidate1 > votePercentCandidate2) {
			percent_bar_left
					.setImageResource(R.drawable.percent_rectangle_red_left);
			percent_bar_right
					.setImageResource(R.drawable.percent_rectangle_white_right);
		} else {
			percent_bar_left
					.setImageResource(R.drawable.percent_rectangle_white_left);
			percent_bar_right
					.setImageResource(R.drawable.percent_rectangle_red_right);
		}
	}

	/**
	 * Builds the post-vote animation as four runnables and hands them to performVoteAnimation with
	 * their start delays.
	 */
	private void animateVote() {
		final TextView btn1 = ((ActionView) candidateContainer1.getChildAt(0))
				.getTextView();
		final TextView btn2 = ((ActionView) candidateContainer2.getChildAt(0))
				.getTextView();

		// STEP 1: remove borders
		Runnable removeBorder_step1 = new Runnable() {
			@Override
			public void run() {
				btn1.setBackgroundResource(R.drawable.border_transparent_rectangle);
				btn2.setBackgroundResource(R.drawable.border_transparent_rectangle);
			}
		};

		// STEP2: move candidate containers to a top margin of 25
		Runnable animateUp_step2 = new Runnable() {
			@Override
			public void run() {
				AnimationHelper.animateChangeMargin(candidateContainer1, 25,
						AnimationHelper.Margin.TOP, 500L);
				AnimationHelper.animateChangeMargin(candidateContainer2, 25,
						AnimationHelper.Margin.TOP, 500L);
			}
		};

		// STEP 3: expand receding percent bar left and right
		Runnable expandPercentBars_step3 = new Runnable() {
			@Override
			public void run() {
				int offset = getResources().getDimensionPixelSize(
						R.dimen.erb_percent_bar_width);

				// The scale factor is the percentage divided by 100, so 67 scales the bar to 0.67
				// over 700 ms.
				AnimationHelper.animateScaleView(percent_bar_left,
						AnimationHelper.Orientation.HORIZONTAL,
						((float) votePercentCandidate1) / 100,
						700L, offset, 0);

				AnimationHelper.animateScaleView(percent_bar_right,
						AnimationHelper.Orientation.HORIZONTAL,
						((float) votePercentCandidate2) / 100,
						700L, 0, 0);
			}
		};

		// STEP 4: show percent values
		Runnable showPercentValues_step4 = new Runnable() {
			@Override
			public void run() {
				// START: set text for percentages
				if (votePercentCandidate1 >= 0 && votePercentCandidate2 >= 0) {
					percent_left_tv.setText(votePercentCandidate1 + "%");
					percent_right_tv.setText(votePercentCandidate2 + "%");

					AnimationHelper.animateSlideViewToLayoutPosition(
							percent_left_tv, AnimationHelper.Orientation.VERTICAL, 200,
							500L);
					AnimationHelper.animateSlideViewToLayoutPosition(
							percent_right_tv, AnimationHelper.Orientation.VERTICAL, 200,
							500L);
				} // endif // value of percentages are present
			}
		};

		Runnable[] runnables = { removeBorder_step1, animateUp_step2,
				expandPercentBars_step3, showPercentValues_step4 };
		// Each delay is measured from the moment of the vote, not from the previous step: borders
		// go at 500 ms, margins at 600 ms, bars at 700 ms and labels at 850 ms, so the steps
		// overlap rather than run one after another.
		long[] runnableTimes = { 500L, 600L, 700L, 850L };

		performVoteAnimation(runnables, runnableTimes);
	}

	private void performVoteAnimation(Runnable[] runnables, long[] runnableTimes) {
		// The no-argument Handler posts to the looper of the calling thread, here the thread
		// handling the click.
		Handler handler = new Handler();
		// Runnables and delays are paired by index, and the loop stops at the shorter array.
		for (int i = 0; i < runnables.length && i < runnableTimes.length; i++) {
			handler.postDelayed(runnables[i], runnableTimes[i]);
		}
	}

	/**
	 * Produces the same end state as animateVote without timing: listeners removed, borders
	 * cleared, top margin 25, bars resized and coloured, labels shown.
	 */
	private void showVoteStatsNoAnimation() {
		// STEP: freeze view in place - remove borders and adjust positions of
		// tvs and erb png's
		candidateContainer1.setOnClickListener(null);
		candidateContainer2.setOnClickListener(null);

		final TextView btn1 = ((ActionView) candidateContainer1.getChildAt(0))
				.getTextView();
		final TextView btn2 = ((ActionView) candidateContainer2.getChildAt(0))
				.getTextView();
		btn1.setBackgroundResource(R.drawable.border_transparent_rectangle);
		btn2.setBackgroundResource(R.drawable.border_transparent_rectangle);

		AndroidUtils.setMargins(candidateContainer1, null, null, 25, null);
		AndroidUtils.setMargins(candidateContainer2, null, null, 25, null);

		// STEP: expand percent bar left and right
		percent_bar_left.getLayoutParams().width = (int) (percent_bar_left.getLayoutParams().width
				* votePercentCandidate1 / 100.0F);
		percent_bar_right.getLayoutParams().width = (int) (percent_bar_right.getLayoutParams().width
				* votePercentCandidate2 / 100.0F);
		percent_bar_left.setVisibility(View.VISIBLE);
		percent_bar_right.setVisibility(View.VISIBLE);
		setPercentBarColors(votePercentCandidate1, votePercentCandidate2);

		// STEP: show percent values
		final TextView percent_left_tv = (TextView) findViewById(R.id.tv_percent_left);
		final TextView percent_right_tv = (TextView) findViewById(R.id.tv_percent_right);

		// START: set text for percentages
		if (votePercentCandidate1 >= 0 && votePercentCandidate2 >= 0) {
			percent_left_tv.setText(votePercentCandidate1 + "%");
			percent_right_tv.setText(votePercentCandidate2 + "%");

			percent_left_tv.setVisibility(View.VISIBLE);
			percent_right_tv.setVisibility(View.VISIBLE);
		} // endif // value of percentages are present
	}
	
	/**
	 * Reapplies padding, text sizes, image size and bar height from dimension resources, which
	 * resolve for the current configuration. The top margin is 25 after a vote to match the
	 * post-vote layout, otherwise the resource value.
	 */
	public void updateSizeForOrientation() {
		adjustVoteContainerSize();

		Resources res = getResources();
		int leftPadding = res
				.getDimensionPixelSize(R.dimen.erb_vote_container_padding_left);
		int rightPadding = res
				.getDimensionPixelSize(R.dimen.erb_vote_container_padding_right);
		int bottomPadding = res
				.getDimensionPixelSize(R.dimen.erb_vote_container_padding_bottom);
		votingWidgetContainer.setPadding(leftPadding, 0, rightPadding,
				bottomPadding);

		TextView leftCandidateText = ((ActionView) candidateContainer1.getChildAt(0))
				.getTextView();
		TextView rightCandidateText = ((ActionView) candidateContainer2.getChildAt(0))
				.getTextView();

		int marginTop;
		if (hasPerformedAction) {
			marginTop = 25;
		} else {
			marginTop = res
					.getDimensionPixelSize(R.dimen.erb_candidate_tv_margin_top);
		}
		AndroidUtils.setMargins(candidateContainer1, null, null, marginTop, null);
		AndroidUtils.setMargins(candidateContainer2, null, null, marginTop, null);

		int txtSize = res
				.getDimensionPixelSize(R.dimen.erb_candidate_name_text_size);
		leftCandidateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		rightCandidateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

		int imgWidth = res.getDimensionPixelSize(R.dimen.erb_image_width);
		int imgHeight = res.getDimensionPixelSize(R.dimen.erb_image_height);
		erbImg.getLayoutParams().width = imgWidth;
		erbImg.getLayoutParams().height = imgHeight;

		txtSize = res.getDimensionPixelSize(R.dimen.erb_percent_text_size);
		percent_left_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		percent_right_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

		int height = res.getDimensionPixelSize(R.dimen.erb_percent_bar_height);
		percent_bar_left.getLayoutParams().height = height;
		percent_bar_right.getLayoutParams().height = height;
	}
	

	/**
	 * In portrait the width is capped at the screen width minus the offset, e.g. a 1080 px screen
	 * with a 40 px offset gives 1040, so a width of 1200 becomes 1040 while 900 is kept. In
	 * landscape the width is always reset to the resource default.
	 */
	public void adjustVoteContainerSize() {
		int defaultVoteWidth = getResources().getDimensionPixelSize(
				R.dimen.erb_vote_container_width);
		int defaultVoteHeight = getResources().getDimensionPixelSize(
				R.dimen.erb_vote_container_height);
		int voteOffset = getResources().getDimensionPixelSize(
				R.dimen.erb_vote_container_offset);

		
		// MATCH_PARENT and WRAP_CONTENT are negative constants, so a width set to either is never
		// at or above the cap and stays unchanged in portrait.
		int votingWidgetWidth = votingWidgetContainer.getLayoutParams().width;
		
		// portrait mode if true
		if (AndroidUtils.getScreenOrientationInt() == Configuration.ORIENTATION_PORTRAIT) {
			
			// cap the width at the screen width minus the offset
			int videoWidthPixels = AndroidUtils.getScreenPixels().x;
			int noPaddingVoteWidthPixels = videoWidthPixels - voteOffset;

			if (votingWidgetWidth >= noPaddingVoteWidthPixels) {
				votingWidgetContainer.getLayoutParams().width = noPaddingVoteWidthPixels;
			}
		} else {
			votingWidgetContainer.getLayoutParams().width = defaultVoteWidth;
		}
		
		// The height is always reset to the default; without layout params the same value is
		// applied as a minimum height instead.
		if (votingWidgetContainer.getLayoutParams() != null) {
			votingWidgetContainer.getLayoutParams().height = defaultVoteHeight;
		} else {
			votingWidgetContainer.setMinimumHeight(defaultVoteHeight);
		}
	}
}
