package com.sun.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, each one as wide as this view, and shows one at a time. A
 * horizontal swipe (when scrolling is allowed) or snapToScreen pages between them. Each change of
 * screen is reported to the handler as a message with what 0 and the new index as an Integer obj.
 */
public class ScrollLayout extends ViewGroup {

	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;
	private boolean mScrollAble = true;
	private Handler mHandler;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * false turns swiping off; snapToScreen and setToScreen still work.
	 */
	public void setScrollAble(boolean scrollAble) {
		mScrollAble = scrollAble;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(childLeft, 0, childLeft + width, b - t);
				childLeft += width;
			}
		}
		// A new size keeps the current screen in view.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/**
	 * Scrolls smoothly to the screen; an index out of range is clamped to the first or last one.
	 */
	public void snapToScreen(int whichScreen) {
		whichScreen = clamp(whichScreen);
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		changeScreen(whichScreen);
	}

	/**
	 * Jumps to the screen without animation.
	 */
	public void setToScreen(int whichScreen) {
		whichScreen = clamp(whichScreen);
		mScroller.forceFinished(true);
		scrollTo(whichScreen * getWidth(), 0);
		changeScreen(whichScreen);
	}

	private int clamp(int whichScreen) {
		return Math.max(0, Math.min(whichScreen, getChildCount() - 1));
	}

	private void changeScreen(int whichScreen) {
		if (whichScreen == mCurScreen) {
			return;
		}
		mCurScreen = whichScreen;
		if (mHandler != null) {
			mHandler.obtainMessage(0, Integer.valueOf(whichScreen)).sendToTarget();
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		snapToScreen(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Takes the gesture from the children once it moves sideways further than the touch slop and
	 * more than it moves up or down.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mScrollAble) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastMotionX);
			float dy = Math.abs(ev.getY() - mLastMotionY);
			if (dx > mTouchSlop && dx > dy) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mScrollAble) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// The drag stops at the left edge of the first screen and the right edge of the last.
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A fast fling turns one page that way; a slow release goes to the nearer screen.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		return true;
	}
}
