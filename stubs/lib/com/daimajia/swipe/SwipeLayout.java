/*
 * Stand-in for SwipeLayout (com.daimajia.swipe), the swipe-to-reveal row layout library, which no
 * registry here serves. Only what the app uses is here, written from its calls: a layout whose
 * last child is the surface, lying over the children before it (the bottom views, hidden while
 * the row is closed); a swipe to the left drags the surface aside and shows the bottom views, a
 * swipe to the right covers them again, and the SwipeListener hears each step.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

	/**
	 * Callbacks of one row. Opening: onStartOpen, onUpdate for each move, onHandRelease when the
	 * finger lifts, then onOpen (or onClose when the swipe was too short). Closing: onStartClose,
	 * onUpdate, onHandRelease, onClose.
	 */
	public interface SwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);

		void onClose(SwipeLayout layout);

		void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

		void onHandRelease(SwipeLayout layout, float xvel, float yvel);
	}

	private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
	private final int mTouchSlop;

	/** How far the surface is moved, 0 (closed) down to minus the bottom width (open). */
	private int mOffset;
	private boolean mOpen;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;
	private int mDownOffset;
	private VelocityTracker mVelocityTracker;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addSwipeListener(SwipeListener listener) {
		mSwipeListeners.add(listener);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showBottom(false);
	}

	private View getSurfaceView() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	private void showBottom(boolean show) {
		for (int i = 0; i < getChildCount() - 1; i++) {
			getChildAt(i).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** The widest bottom view: how far the surface moves to open. */
	private int getDragDistance() {
		int distance = 0;
		for (int i = 0; i < getChildCount() - 1; i++) {
			View bottom = getChildAt(i);
			distance = Math.max(distance, bottom.getWidth() > 0 ? bottom.getWidth() : bottom.getMeasuredWidth());
		}
		return distance;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			if (isHorizontalDrag(ev)) {
				beginDrag();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endGesture();
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch on the row itself, not on a child that takes clicks.
			startGesture(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			if (!mDragging && isHorizontalDrag(ev)) {
				beginDrag();
			}
			if (mDragging) {
				moveSurface(mDownOffset + (int) (ev.getX() - mDownX));
			}
			return true;
		case MotionEvent.ACTION_UP:
			trackVelocity(ev);
			if (mDragging) {
				release();
			}
			endGesture();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				settle(mOpen);
			}
			endGesture();
			return true;
		}
		return true;
	}

	private void startGesture(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDownOffset = mOffset;
		mDragging = false;
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.clear();
		mVelocityTracker.addMovement(ev);
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker != null) {
			mVelocityTracker.addMovement(ev);
		}
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		return dx > mTouchSlop && dx > dy;
	}

	private void beginDrag() {
		mDragging = true;
		ViewParent parent = getParent();
		if (parent != null) {
			// The list must not scroll or take the gesture while the row is dragged.
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	private void endGesture() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void release() {
		float xvel = 0;
		float yvel = 0;
		if (mVelocityTracker != null) {
			mVelocityTracker.computeCurrentVelocity(1000);
			xvel = mVelocityTracker.getXVelocity();
			yvel = mVelocityTracker.getYVelocity();
		}
		for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
			l.onHandRelease(this, xvel, yvel);
		}
		// More than half way (or a flick) opens, anything less closes.
		int distance = getDragDistance();
		boolean open = -mOffset * 2 > distance;
		if (xvel < -ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
			open = true;
		} else if (xvel > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
			open = false;
		}
		settle(open);
	}

	private void settle(boolean open) {
		moveSurface(open ? -getDragDistance() : 0);
	}

	/** Moves the surface to offset (kept between open and closed) and tells the listeners. */
	private void moveSurface(int offset) {
		int distance = getDragDistance();
		offset = Math.max(-distance, Math.min(0, offset));
		if (offset == mOffset) {
			return;
		}
		List<SwipeListener> listeners = new ArrayList<SwipeListener>(mSwipeListeners);
		boolean wasClosed = mOffset == 0;
		boolean wasOpen = mOpen;
		if (wasClosed) {
			showBottom(true);
			for (SwipeListener l : listeners) {
				l.onStartOpen(this);
			}
		} else if (wasOpen) {
			mOpen = false;
			for (SwipeListener l : listeners) {
				l.onStartClose(this);
			}
		}
		mOffset = offset;
		getSurfaceView().setTranslationX(offset);
		for (SwipeListener l : listeners) {
			l.onUpdate(this, offset, 0);
		}
		if (offset == 0) {
			showBottom(false);
			for (SwipeListener l : listeners) {
				l.onClose(this);
			}
		} else if (offset == -distance) {
			mOpen = true;
			for (SwipeListener l : listeners) {
				l.onOpen(this);
			}
		}
	}
}
