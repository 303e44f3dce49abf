/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), the side drawer library, which no
 * registry here serves. Only the members the app calls are here, written from those calls:
 * attachToActivity moves the activity's content into this view, setMenu inflates the drawer
 * layout behind the content, showMenu slides the content aside so the menu shows (and tells the
 * OnOpenListener), showContent slides it back and hides the menu. There is no drag gesture and
 * no animation; a tap on the uncovered content while the menu shows closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu lies on the left of the content. */
	public static final int LEFT = 0;

	/** attachToActivity: only the activity's content view slides, the title/action bar stays. */
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout mMenuHolder;
	private final FrameLayout mContentHolder;

	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private int mBehindOffset;
	private boolean mMenuShowing;
	private OnOpenListener mOnOpenListener;

	public SlidingMenu(Context context) {
		super(context);
		mMenuHolder = new FrameLayout(context);
		mMenuHolder.setVisibility(View.INVISIBLE);
		mContentHolder = new FrameLayout(context);
		addView(mMenuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		if (mode != LEFT) {
			throw new IllegalArgumentException("Only SlidingMenu.LEFT is supported");
		}
	}

	/**
	 * Which drags on the content open the menu. The app asks for none (2), and this stand-in opens
	 * the menu by calls only, so there is nothing to set.
	 */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** The content keeps this much of its width on screen while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams lp = (LayoutParams) mMenuHolder.getLayoutParams();
		lp.rightMargin = mBehindOffset;
		mMenuHolder.setLayoutParams(lp);
		if (mMenuShowing) {
			requestLayout();
		}
	}

	/**
	 * How much the menu is dimmed while it is partly covered during a slide. This stand-in does not
	 * slide, and a fully open menu is not dimmed, so the degree is only checked.
	 */
	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1) {
			throw new IllegalArgumentException("The fade degree must be between 0 and 1");
		}
	}

	/** Puts the activity's content inside this view, and this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu is already attached");
		}
		if (slideStyle != SLIDING_CONTENT) {
			throw new IllegalArgumentException("Only SlidingMenu.SLIDING_CONTENT is supported");
		}
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			contentParent.removeViewAt(0);
			mContentHolder.addView(child, lp != null ? lp
					: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOnOpenListener = listener;
	}

	/** Inflates the menu layout into the menu place, replacing any earlier menu. */
	public void setMenu(int layoutResId) {
		mMenuHolder.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mMenuHolder, true);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		if (mMenuShowing) {
			return;
		}
		mMenuShowing = true;
		mMenuHolder.setVisibility(View.VISIBLE);
		mContentHolder.setTranslationX(menuWidth());
		invalidate();
		if (mOnOpenListener != null) {
			mOnOpenListener.onOpen();
		}
	}

	public void showContent() {
		showContent(true);
	}

	/** The stand-in has no animation, so animate changes nothing. */
	public void showContent(boolean animate) {
		if (!mMenuShowing) {
			return;
		}
		mMenuShowing = false;
		mContentHolder.setTranslationX(0);
		mMenuHolder.setVisibility(View.INVISIBLE);
		invalidate();
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mMenuShowing) {
			mContentHolder.setTranslationX(menuWidth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the menu shows, the part of the content still on screen only closes the menu.
		return mMenuShowing && ev.getX() >= mContentHolder.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuShowing && ev.getX() >= mContentHolder.getTranslationX()) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent(true);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow falls from the content's left edge onto the menu.
		if (mMenuShowing && mShadowDrawable != null && mShadowWidth > 0) {
			int edge = (int) mContentHolder.getTranslationX();
			mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
