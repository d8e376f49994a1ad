/*
 * Shows a vertical column of FillingDot children for the playlist items from the current position
 * onward, plus a preview image, title and description for one of them. A touch on the dots splits
 * the container's height into mDisplayedDotCount equal slots to pick an index. updateImage,
 * updateImageToPosition and updateDots then refresh the preview, move it beside that dot and mark
 * the dot. A tap on the preview skips the playlist to the item whose index updateImage stored as
 * the image container's tag. While attached, the widget listens on EventBus, and a
 * PlayListChangeEvent rebuilds the item window and resets everything to index 0.
 */
package com.ixtedex.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtedex.analytics.events.PlayerEvent;
import com.ixtedex.api.model.Item;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.FillingDot;
import com.ixtedex.util.AnalyticsUtils;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.MakerUtils;
import com.ixtedex.video.playlist.Events.PlayListChangeEvent;
import com.ixtedex.video.playlist.PlayListManager;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DotNavWidget extends FrameLayout {

	private final ViewGroup mDotsContainer;
	private final ViewGroup mImgContainer;
	private final ImageView mImg;

	private final TextView mTitle;
	private final TextView mDesc;
	/**
	 * Upper bound for mDisplayedDotCount, so at most five touch slots.
	 */
	private final int defaultDotCount = 5;

	/**
	 * Window of the playlist starting at the current position, so index 0 is the item now playing
	 * and matches dot 0.
	 */
	private List<Item> mItemSet = new ArrayList<Item>();

	/**
	 * Number of equal touch slots the dots container is divided into: min(items in window, 5). At
	 * 0, touches are ignored.
	 */
	private int mDisplayedDotCount = defaultDotCount;
	/**
	 * Reused buffer for getLocationOnScreen, filled on each touch.
	 */
	private int[] dotsLocation = new int[2];

	private MediaControlsView mControls;
	/**
	 * Set after the first index change of a gesture, so PlaylistPanned is posted once per drag.
	 */
	private boolean userPanning = false;
	/**
	 * True between DOWN and UP; show() skips its reset to index 0 while this is set.
	 */
	private boolean userTouching = false;
	/**
	 * Last slot index seen in the current gesture; MOVE refreshes only when the slot changes.
	 */
	private int startIndex = 0;

    public DotNavWidget(Context context) {
        this(context, null);
    }

	public void setControl(MediaControlsView mediaControlsView) {
		mControls = mediaControlsView;
	}

    public DotNavWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotNavWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View rootView = inflate(context, R.layout.widget_dot_nav, this);
        mDotsContainer = (ViewGroup) rootView.findViewById(R.id.dots_container);
        mImgContainer = (ViewGroup) rootView.findViewById(R.id.img_container);
        mImg = (ImageView) rootView.findViewById(R.id.img);
        mTitle = (TextView) rootView.findViewById(R.id.txt_title);
        mDesc = (TextView) rootView.findViewById(R.id.txt_description);
		// Registering a click listener makes the container clickable, so it consumes ACTION_DOWN
		// and the touch listener, which always returns false, keeps receiving MOVE and UP.
		mDotsContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mDotsContainer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.v("DotNavWidget", "onTouch");
				if (AndroidUtils.isTouchInBounds(v, event)) {
					v.getLocationOnScreen(dotsLocation);
					int eventY = (int) event.getRawY();
					int eventViewY = eventY - dotsLocation[1];
					if (v.getHeight() == 0) {
						return false;
					}
					if (mDisplayedDotCount == 0) {
						return false;
					}
					// Example: height 500 px and 5 dots give 100 px slots, so a touch 250 px below
					// the container's top gives index 2.
					int dotSize = v.getHeight() / mDisplayedDotCount;
					int index = (eventViewY / dotSize);

					// DOWN only records the starting slot; nothing is refreshed until the finger
					// moves to another slot or lifts.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						userPanning = false;
						userTouching = true;
						if (mControls != null) {
							mControls.show(0);
						}
						startIndex = index;
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (index != startIndex) {
							startIndex = index;
							updateImage(index);
							updateImageToPosition(index);
							updateDots(index);
							if (!userPanning) {
								AnalyticsUtils.postAnalyticsEvent(new PlayerEvent(
										PlayerEvent.Type.PlaylistPanned));
								userPanning = true;
							}
						}
					}
					// Lifting inside the dots commits the released slot to the preview, even if it
					// equals the start slot, and resets startIndex.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (mControls != null) {
							mControls.show();
						}
						userPanning = false;
						userTouching = false;
						updateImage(index);
						updateImageToPosition(index);
						updateDots(index);
						AnalyticsUtils.postAnalyticsEvent(new PlayerEvent(
								PlayerEvent.Type.PlaylistItemPreviewd));
						startIndex = 0;
					}
				}
				// A release outside the dots, or a cancelled gesture, ends the touch as well.
				if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| (event.getAction() == MotionEvent.ACTION_UP && !AndroidUtils.isTouchInBounds(v, event))) {
					if (mControls != null) {
						mControls.show();
					}
					userPanning = false;
					userTouching = false;
					startIndex = 0;
				}
				return false;
			}
		});
		mImgContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the index that updateImage last displayed; no tag means nothing has
				// been previewed yet.
				if (mImgContainer != null && mItemSet != null
						&& mItemSet.size() != 0) {
					if (mImgContainer.getTag() == null) {
						return;
					}
					Integer tag = (Integer) mImgContainer.getTag();
					AnalyticsUtils.postAnalyticsEvent(new PlayerEvent(
							PlayerEvent.Type.PlaylistItemSelected, tag.intValue()));
					// The window may have shrunk since the tag was set, so the index is checked
					// before skipping to that item's code.
					if (tag.intValue() <= mItemSet.size() - 1) {
						Item item = mItemSet.get(tag);
						PlayListManager.getInstance().getCurrentPlaylist()
								.skipTo(item.code);
					}
				}
			}
		});
    }

	/**
	 * Moves the preview to the selected dot's Y, clamped between 0 and the widget height minus the
	 * preview height minus 20 dp. Example: height 800, preview 200, 20 dp = 40 px caps Y at 560,
	 * so a dot at 600 puts the preview at 560. Out-of-range indexes leave it where it is.
	 */
	private void updateImageToPosition(int index) {
		if (index < 0) {
			return;
		}
		if (index >= mDotsContainer.getChildCount()) {
			return;
		}
		if (index > mItemSet.size() - 1) {
			return;
		}
		FillingDot dot = (FillingDot) mDotsContainer.getChildAt(index);
		if (dot == null) {
			return;
		}
		if (mImgContainer != null) {
			int newMargin = (int) Math
					.max(0,
							Math.min(this.getHeight() - mImgContainer.getHeight()
									- AndroidUtils.dpToPixels(20), dot.getY()));
			// A zero duration makes the move take effect immediately.
			mImgContainer.animate().y(newMargin).setDuration(0).start();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		init();
	}

	/**
	 * Tags each dot with its position, loads the window from the playlist's current position and
	 * shows item 0. It runs from onFinishInflate, so only when the widget itself is inflated from
	 * XML.
	 */
	private void init() {

		if (mDotsContainer != null) {
			for (int i = 0; i < mDotsContainer.getChildCount(); i++) {
				FillingDot dot = (FillingDot) mDotsContainer.getChildAt(i);
				dot.setTag(i);
			}
		}
		updateDataSet(PlayListManager.getInstance().getCurrentPlaylist()
				.getCurrentPosition());
		updateDots(0);
		updateImage(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.d("DotNavWidget", "onAttachedToWindow");
        // Paired with the unregister in onDetachedFromWindow; PlayListChangeEvent is delivered
        // only while attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d("DotNavWidget", "onDetachedFromWindow");

        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(PlayListChangeEvent pce) {
		Logger.d("DotNavWidget", "PlaylistChangeEvent");
        updateDataSet(pce.playListPosition);
        updateDots(0);
        updateImage(0);
        updateImageToPosition(0);
	}

	/**
	 * If the position is past the end or the playlist is empty, the previous window and dot count
	 * stay. Example: 8 items at position 5 give a 3-item window and 3 slots; position 8 gives an
	 * empty window and 0 slots. subList is a view backed by the list from MakerUtils.
	 */
	private void updateDataSet(int playListPosition) {
		ArrayList<Item> allPlaylist = MakerUtils.getItemsFromCurrentPlayList();
		if (playListPosition > allPlaylist.size() || allPlaylist.size() <= 0) {
			return;
		}
		this.mItemSet = allPlaylist.subList(playListPosition,
				allPlaylist.size());
		mDisplayedDotCount = Math.min(mItemSet.size(), defaultDotCount);
	}

    /**
     * Dot 0 is always shown as Viewing; dots 1 to window size − 1 are shown as ToBeViewed with
     * their playback percent, and the rest are hidden. Example: 3 items and 5 dots show dots 0–2
     * and hide 3 and 4. Only the dot at the selected index is marked.
     */
    private void updateDots(int selected) {
        Logger.d("DotNavWidget", "updateDots");

        for (int i = 0; i < mDotsContainer.getChildCount(); i++) {
            FillingDot dot = (FillingDot) mDotsContainer.getChildAt(i);
            if (i > 0 && i < mItemSet.size()) {
                Item item = mItemSet.get(i);
                if (item != null) {
                    if (dot != null) {
						Logger.v("DotNavWidget", "update dot with percent::"
								+ item.getPlaybackPercent());
                        dot.setVisibility(View.VISIBLE);
                        dot.setStatus(FillingDot.Status.ToBeViewed);
						dot.setPercent(item.getPlaybackPercent());
                        if (i == selected) {
                            dot.setSelected();
                        } else {
                            dot.clearSelected();
                        }
                    }
                }
            } else if (dot != null) {
                dot.setVisibility(View.GONE);
            }
            if (i == 0) {
                if (dot != null) {
                    dot.setVisibility(View.VISIBLE);
                    dot.setStatus(FillingDot.Status.Viewing);
                    if (selected == 0) {
                        dot.setSelected();
                    } else {
                        dot.clearSelected();
                    }
                }
            }
            if (dot != null) {
                dot.invalidate();
                dot.requestLayout();
            }
        }
    }

	/**
	 * Fills dot 0, the playing item; zero or negative values are ignored, so a restart at 0 does
	 * not clear the dot.
	 */
	public void setProgress(float progressPercent) {
		if (progressPercent <= 0) {
			return;
		}
		if (mDotsContainer == null || mDotsContainer.getChildAt(0) == null) {
			return;
		}
		FillingDot dot = (FillingDot) mDotsContainer.getChildAt(0);
		dot.setPercent(progressPercent);
		dot.invalidate();
	}

	private void updateImage(int index) {
		if (mItemSet == null) {
			return;
		}
		if (index < 0) {
			return;
		}
		if (index > mItemSet.size() - 1) {
			return;
		}
		Item item = mItemSet.get(index);
		// Stored before the null check, so a tap on the preview targets this index even when the
		// item is null.
		mImgContainer.setTag(index);
        if (item != null) {
            Picasso.with(getContext()).load(item.images.s).into(mImg);
            // Items with a duration show a formatted "ago" and duration pair; the rest show only
            // how long ago they were published.
            if (item.durationSecs > 0) {
                mTitle.setText(String.format(
                        getContext().getString(R.string.dot_nav_title),
						AndroidUtils.ago(System.currentTimeMillis(),
								item.getPublishedDate(), TimeUnit.MILLISECONDS),
						AndroidUtils.formatToDuration(item.durationSecs, TimeUnit.SECONDS)));
            } else {
				mTitle.setText(AndroidUtils.ago(System.currentTimeMillis(),
						item.getPublishedDate(), TimeUnit.MILLISECONDS));
            }
            mDesc.setText(item.title);
        }
    }

	/**
	 * Resets the preview to the playing item unless a touch gesture is in progress.
	 */
	public void show() {
		if (!userTouching) {
			updateImage(0);
			updateImageToPosition(0);
			updateDots(0);
		}
	}

	public void hide() {
	}

}
