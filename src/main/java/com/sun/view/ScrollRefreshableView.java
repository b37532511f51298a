/*
 * A vertical layout with a pull-down header showing a stored quote and its author, placed above
 * the content with a negative top margin equal to its height so it starts hidden.
 * onInterceptTouchEvent takes a gesture when a downward move starts while the second child, a
 * ListView or ScrollView, is at its top. onTouchEvent then pushes the header's top margin down as
 * the finger moves. On release, fling picks an animation for the Scroller, and computeScroll
 * applies each animated margin to the header.
 */
package com.sun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.sun.oxford.R;
import com.sun.util.CelebritySentence;
import com.sun.util.SharePreferencesUtil;

public class ScrollRefreshableView extends LinearLayout {
	private final static String TAG = "LILITH";
	/**
	 * Serves as both the hidden top margin and, negated, the header height of 200.
	 */
	private int refreshTargetTop = -200;
	private int lastY;
	LayoutParams lpr;
	private Scroller scroller;
	private Long refreshTime = null;
	private View refreshView;
	private boolean isDragging = false;
	private boolean isRefreshEnabled = true;
	private boolean isRefreshing = false;
	private Context mContext;
	private TextView msg, author;

	public ScrollRefreshableView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ScrollRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	/**
	 * Copies the stored quote and author into the header; if none is stored, the header keeps its
	 * current text.
	 */
	public void updateSentence() {
		CelebritySentence cs = SharePreferencesUtil.getCelebritySentence(mContext);
		if (cs != null) {
			msg.setText(cs.msg);
			msg.invalidate();
			author.setText(cs.autor);
			author.invalidate();
			refreshView.invalidate();
		}
	}

	private void init() {
		scroller = new Scroller(mContext, new LinearInterpolator());
		refreshView = LayoutInflater.from(mContext).inflate(
				R.layout.refresh_top_item, null);
		msg = (TextView) refreshView.findViewById(R.id.msg);
		author = (TextView) refreshView.findViewById(R.id.author);
		lpr = new LayoutParams(LayoutParams.MATCH_PARENT,
				-refreshTargetTop);
		lpr.topMargin = refreshTargetTop;
		lpr.gravity = Gravity.CENTER;
		addView(refreshView, lpr);
		updateSentence();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses screen coordinates, so moving the header, which shifts this view's content, does
		// not change the measured finger position.
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "ACTION_MOVE");
			int deltaY = y - lastY;
			int maxLength = 6;
			// isDragging is never set true, so every move reaches doMovement, which ignores deltas
			// that are zero or negative.
			if ((deltaY < maxLength && deltaY > -1)  || !isDragging) {
				doMovement(deltaY);
			}
			lastY = y;
			msg.setVisibility(View.VISIBLE);
			break;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "ACTION_UP");
			fling();
			msg.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	private void fling() {
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		Log.i(TAG, "fling()" + lp.topMargin);
		// Starts refresh() only when the header has been pulled below margin 0, that is, fully
		// shown; otherwise it slides back.
		if (lp.topMargin > 0) {
			refresh();
		} else {
			returnInitState();
		}
	}

	private void returnInitState() {
		LayoutParams lp = (LayoutParams) refreshView
				.getLayoutParams();
		int i = lp.topMargin;
		// Scrolls from i by (-200 - i), so it ends at -200; for example, a margin of -80 moves by
		// -120.
		scroller.startScroll(0, i, 0, refreshTargetTop - i);
		invalidate();
	}

	private void refresh() {
		LayoutParams lp = (LayoutParams) refreshView
				.getLayoutParams();
		int i = lp.topMargin;
		// Scrolls by minus the sum of the current margin's magnitude and the magnitude of the
		// margin held in lpr.
		scroller.startScroll(0, i, 0, -(Math.abs(i) + Math.abs(lpr.topMargin)));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// invalidate() makes the view call this again on each redraw until computeScrollOffset
		// reports that the animation has finished.
		if (scroller.computeScrollOffset()) {
			int i = this.scroller.getCurrY();
			LayoutParams lp = (LayoutParams) refreshView
					.getLayoutParams();
			// Each animation frame moves the header to the scroller's position, never above the
			// hidden margin of -200.
			lp.topMargin = Math.max(i, refreshTargetTop);
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			invalidate();
		}
	}

	private void doMovement(int moveY) {
		if (moveY > 0) {
			LayoutParams lp = (LayoutParams) refreshView
					.getLayoutParams();
			// 使刷新栏向下的动作产生延迟感，类似于正在用很大力气在拖拽它一样
			float f = lp.topMargin + moveY * 0.3f; 
			// For example, a 10 px move from -200 gives -197; the int cast truncates toward zero,
			// so fractions are lost.
			lp.topMargin = (int) f; 
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int y = (int) ev.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - lastY;
			lastY = y;
			// Takes the gesture only for a downward step over 6 px while the child is at its top;
			// smaller moves and upward scrolls stay with the child.
			if (deltaY > 6 && canScroll()) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Checks only the second child; with a single child, or a child of any other type, it returns
	 * false.
	 */
	private boolean canScroll() {
		boolean scrollable = false;
		View childView;
		if (getChildCount() > 1) {
			childView = this.getChildAt(1);
			if (childView instanceof ListView) {
				int pad = ((ListView) childView).getListPaddingTop();
				// A list without rows counts as at its top.
				int top = ((ListView) childView).getChildCount() == 0 ? pad
						: ((ListView) childView).getChildAt(0).getTop();
				// A first row within 3 px of the list's top padding, with first visible position
				// 0, means the list is scrolled fully up.
				if ((Math.abs(top - pad)) < 3 
						&& ((ListView) childView)
								.getFirstVisiblePosition() == 0) {
					scrollable = true;
				} else {
					scrollable = false;
				}
			} else if (childView instanceof ScrollView) {
				// A ScrollView is at its top when scrollY is 0.
				if (((ScrollView) childView).getScrollY() == 0) {
					scrollable = true;
				} else {
					scrollable = false;
				}
			}
		}

		return scrollable;
	}
}
