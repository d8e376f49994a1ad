package com.ixtedex.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 
 * SwipeDetector abstract class to be extended by the classes which need to perform action like left or right swipe
 *
 */
public abstract class SwipeDetector implements View.OnTouchListener {
	
	private View mTouchView;

	private final GestureDetector gestureDetector;
	private Action mAction = Action.NONE; // or right/left

	private String TAG = "SwipeDetector";


	public SwipeDetector(final Context context) {
		super();
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mTouchView = v;
		// Stores the touched view so gesture callbacks can report it.
		return gestureDetector.onTouchEvent(event);
	}

	public enum Action {
		NONE, SWIPE_LEFT, SWIPE_RIGHT, CLICK
	}
	
	public abstract void onActionPerformed(Action action, View view);

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down lets the detector receive the rest of the gesture.
			mAction = Action.NONE;
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			mAction = Action.CLICK;
			onActionPerformed(mAction, mTouchView);
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) 
		{
			float distx;
			float disty;
			if (e1 != null && e2 != null) {
				distx = e2.getX() - e1.getX();
				disty = e2.getY() - e1.getY();
			} else {
				// Without both events, the last step is used instead. distanceX is previous minus
				// current, so a 10px move right gives distx = 10.
				distx = -distanceX;
				disty = -distanceY;
			}
			boolean swiped = false;
			// to allow user to scroll up/down trigger swipe only when sideways move is far more than vertical move,
			// and only once a gesture: onDown resets mAction
			if (mAction == Action.NONE && Math.abs(distx) > Math.abs(disty) && Math.abs(distx) > 100) 
			{
				if (distx > 0) 
				{
					mAction = Action.SWIPE_RIGHT;
				} 
				else 
				{
					mAction = Action.SWIPE_LEFT;
				}
				onActionPerformed(mAction, mTouchView);
				swiped = true;
			}
			else
				swiped = super.onScroll(e1, e2, distanceX, distanceY);
			return swiped;
		}
	}
}
