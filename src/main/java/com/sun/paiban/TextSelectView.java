/*
 * An EditText that, while copy mode is on, turns touches into word-aligned text selection and
 * shows a popup menu for the selected text. It can also scroll its own content from touch events
 * handed to it. onTouchEvent records an anchor offset on press and moves a blue highlight and the
 * selection while dragging. On release it widens both ends to whole English words, then picks a
 * popup layout. With copy mode off, touches go to normal EditText handling. Scrolling is separate:
 * a caller passes events to onTouchEventforScroll, which drives a Scroller whose position
 * computeScroll clamps to the content height.
 */
package com.sun.paiban;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.Scroller;

public class TextSelectView extends EditText {
	GestureDetector mGestureDetector;
	/**
	 * One shared span instance. Setting it again moves the highlight instead of adding a second
	 * one, and removing it clears the highlight.
	 */
	ForegroundColorSpan foreColorSpan;

	private TextPopupWindow mMenuPopwindow;

	public void setOnMenusSelectListener(
			TextPopupWindow.OnMenusSelectListener menusSelectListener) {
		mMenuPopwindow.setOnMenusSelectListener(menusSelectListener);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

	}

	private Context mContext;

	public TextSelectView(Context context) {
		super(context);
		mContext = context;
		initialize();
		initView();
	}

	public TextSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
		initView();
	}

	private void initialize() {
		setGravity(Gravity.TOP);
		this.setBackgroundColor(Color.WHITE);
		foreColorSpan = new ForegroundColorSpan(Color.BLUE);
		mMenuPopwindow = new TextPopupWindow(mContext);
	}

	private void switchPopLayout(int index) {
		mMenuPopwindow.swicthLayoutWords(index);
	}

	public void showPopupWindow(int x, int y) {
		if (mMenuPopwindow.isShowing()) {
			mMenuPopwindow.showPopupWindow(this, x, y);
		} else {
			mMenuPopwindow.showPopupWindow(this, x, y);
		}
	}

	public void dismissPopupWindow() {
		mMenuPopwindow.cancelShow();
	}

	private boolean copyState = false;

	public boolean getCopyState() {
		return copyState;
	}

	/**
	 * Turning copy mode off hides the popup and removes the highlight. Turning it on only changes
	 * how later touches are handled.
	 */
	public void setCopyState(boolean copyEnabled) {
		copyState = copyEnabled;
		if (!copyState) {
			dismissPopupWindow();
			getEditableText().removeSpan(foreColorSpan);
		}
	}

	/**
	 * Reattaches the highlight span as a zero-length range at the start of the text, so later
	 * setSpan calls move an attached span.
	 */
	public void restoreTextSelectState() {
		getEditableText().setSpan(foreColorSpan, 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	}

	private static double getDistance(double x1, double y1, double x2, double y2) {
		double x = x1 - x2;
		double y = y1 - y2;
		return Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		int action = event.getAction();
		if (!copyState) {
			return super.onTouchEvent(event);
		}

		// Layout maps the touch position to a character offset. getScrollY is added because event
		// Y is relative to the visible top, not the content top.
		Layout layout = getLayout();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			int line = layout.getLineForVertical(getScrollY()
					+ (int) event.getY());
			off = layout.getOffsetForHorizontal(line, (int) event.getX());
			// Press collapses the selection to a caret at the touched offset. The off field keeps
			// this anchor for the move and release steps.
			Selection.setSelection(getEditableText(), off);
			getEditableText().setSpan(foreColorSpan, off, off,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
			break;

		case MotionEvent.ACTION_MOVE: {

			int line = layout.getLineForVertical(getScrollY()
					+ (int) event.getY());
			final int offset = layout.getOffsetForHorizontal(line,
					(int) event.getX());

			// setSpan needs start no greater than end, so the anchor and the current offset are
			// ordered before use whichever way the finger moved.
			if (offset > off) {
				Selection.setSelection(getEditableText(), off, offset);
				getEditableText().setSpan(foreColorSpan, off, offset,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else {
				Selection.setSelection(getEditableText(), offset, off);
				getEditableText().setSpan(foreColorSpan, offset, off,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}

		}

			// Consuming move events keeps the normal EditText drag handling from changing the
			// selection.
			return true;

		case MotionEvent.ACTION_UP: {

			int line = layout.getLineForVertical(getScrollY()
					+ (int) event.getY());
			int offset = layout.getOffsetForHorizontal(line, (int) event.getX());
				
			// When dragging forward, off is the selection start and offset is the end. Each is
			// widened to the enclosing English word.
			if (offset > off) {

				// extend the selection start back to the beginning of the word
				char[] s1 = new char[1];
				if (off > 0) {
					getEditableText().toString().substring(off - 1, off)
							.getChars(0, 1, s1, 0);
				}
				// When off is 0, s1 keeps '\0'. isEnglishLetter rejects that, so no backward scan
				// runs.
				if (isEnglishLetter(s1[0])) {
					char[] s2 = new char[1];
					// Walks back from the anchor until the character before index i is not a
					// letter. In "hello world" with off 2, indexes 1 and 0 hold letters, so off
					// becomes 0.
					for (int i = off - 1; i >= 0; i--) {
						if (i - 1 >= 0) {
							getEditableText().toString().substring(i - 1, i)
									.getChars(0, 1, s2, 0);
							if (!isEnglishLetter(s2[0])) {
								off = i;
								break;
							}
						} else {
							off = 0; // the word starts the text
						}
					}
				}

				char[] s3 = new char[1];

				if (getEditableText().toString() != null
						&& getEditableText().toString().length() > 0) {
					// offset is at least 1 here because it exceeds off, so offset - 1 is a valid
					// index.
					getEditableText().toString().substring(offset - 1, offset)
							.getChars(0, 1, s3, 0);
					if (isEnglishLetter(s3[0])) {
						char[] s4 = new char[1];
						// Walks forward while characters are letters. Reaching the text end sets
						// offset to the length, so in "hello world" an offset of 8 becomes 11.
						for (int i = offset - 1; i <= getEditableText()
								.toString().length(); i++) {
							if ((i + 1 <= getEditableText().toString().length())) {
								getEditableText().toString()
										.substring(i, i + 1)
										.getChars(0, 1, s4, 0);
								if (!isEnglishLetter(s4[0])) {
									offset = i;
									break;

								}
							} else {
								offset = i; // the word ends the text
							}
						}
					}

					Selection.setSelection(getEditableText(), off, offset);
					getEditableText().setSpan(foreColorSpan, off, offset,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			} else {

				// When the finger ends at or before the anchor, offset is the start and off the
				// end. A plain tap lands here and selects the tapped word. In "the cat sat", a tap
				// at 5 widens to 4 and 7, selecting "cat".
				char[] s1 = new char[1];
				if (offset > 0) {
					getEditableText().toString().substring(offset - 1, offset)
							.getChars(0, 1, s1, 0);
				}
				if (isEnglishLetter(s1[0])) {
					char[] s2 = new char[1];
					for (int i = offset - 1; i > 0; i--) {
						getEditableText().toString().substring(i - 1, i)
								.getChars(0, 1, s2, 0);
						if (!isEnglishLetter(s2[0])) {
							offset = i;
							break;
						}
					}
				}

				// extend the selection end forward to the end of the word
				char[] s3 = new char[1];
				if (off > 0) {
					getEditableText().toString().substring(off - 1, off)
							.getChars(0, 1, s3, 0);
				}
				if (isEnglishLetter(s3[0])) {
					char[] s4 = new char[1];
					for (int i = off; i < getEditableText().toString()
							.length(); i++) {
						if ((i + 1 <= getEditableText().toString().length())) {
							getEditableText().toString().substring(i, i + 1)
									.getChars(0, 1, s4, 0);
							if (!isEnglishLetter(s4[0])) {
								off = i;
								break;

							}
						}
					}
				}

				Selection.setSelection(getEditableText(), offset, off);
				getEditableText().setSpan(foreColorSpan, offset, off,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}

			// The selection may have been stored in either order, so the smaller bound is used as
			// the start.
			String selectedText = null;
			if (getSelectionEnd() > getSelectionStart()) {
				selectedText = getEditableText().subSequence(getSelectionStart(),
						getSelectionEnd()).toString();

			} else {

				selectedText = getEditableText().subSequence(getSelectionEnd(),
						getSelectionStart()).toString();
			}

			// A selection of only whitespace hides the popup instead of showing a menu for it.
			if (selectedText != null && !selectedText.trim().equals("")) {
				if (isEnglishLetter(selectedText.charAt(0))) {
					// Layout 0 is used when the selection starts with an ASCII letter, layout 1
					// otherwise. getPopLayoutType exposes this choice to callers.
					popLayoutType = 0;
				} else {
					popLayoutType = 1;
				}
				switchPopLayout(popLayoutType);
				// The popup is placed at the screen position of the release, raised by one line
				// height so it sits above the finger.
				showPopupWindow((int) event.getRawX(),
						((int) event.getRawY() - getLineHeight()));
			} else {
				dismissPopupWindow();
			}
	
		}
			return true;
		}
		return true;
	}

	/**
	 * Anchor character offset set on press and overwritten with the widened word bound on release.
	 */
	private int off;

	/**
	 * -1 until the first non-blank selection chooses a popup layout.
	 */
	private int popLayoutType = -1;

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {

		return;
	}

	@Override
	public boolean getDefaultEditable() {

		return false;
	}

	public int getPopLayoutType() {
		return popLayoutType;
	}

	/**
	 * Only ASCII a-z and A-Z count. Accented letters, digits, apostrophes and '\0' end a word.
	 */
	private boolean isEnglishLetter(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return true;
		} else {
			return false;
		}
	}

	private Scroller mScroller;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;

	private int mActivePointerId = INVALID_POINTER;
	private static final int INVALID_POINTER = -1;
	private float mLastMotionY;
	private boolean mIsBeingDragged;
	private VelocityTracker mVelocityTracker;

	private void initView() {
		Context ctx = getContext();
		// A very small deceleration factor makes the interpolator close to linear.
		mScroller = new Scroller(ctx, new DecelerateInterpolator(0.01f));
		final ViewConfiguration configuration = ViewConfiguration.get(ctx);
		// A slop of 0 lets any nonzero vertical movement scroll the content.
		mTouchSlop = 0;
		// 获得允许执行一个fling手势动作的最小速度值
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		// 获得允许执行一个fling手势动作的最大速度值
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

		mGestureDetector = new GestureDetector(ctx, new LearnGestureListener());
	}

	/**
	 * Called during drawing while the Scroller runs. It moves the content and clamps it between 0
	 * and the scrollable range.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();

		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			// Range is content height minus view height. For example, 20 lines of 30 px with 10 px
			// padding top and bottom in a 400 px view gives 620 - 400 = 220.
			int range = getLineCount() * getLineHeight() + getPaddingTop()
					+ getPaddingBottom() - getHeight();
			boolean outOfRange = y < 0 || y > range;
			// keep the scroll position inside the content
			if (y < 0) {
				y = 0;
			} else if (y > range) {
				y = range;
			}
			scrollTo(0, y);
			if (outOfRange) {
				// Shows the scroll bars when the Scroller overshoots either end of the range.
				awakenScrollBars();
			}
		}
	}

	public void fling(int velocityY) {
		int range = getLineCount() * getLineHeight() + getPaddingTop()
				+ getPaddingBottom() - getHeight();
		// The vertical range passed to the Scroller is 0 to the content range, floored at 0, so a
		// fling cannot start beyond the content.
		mScroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, 0,
				Math.max(0, range));
		invalidate();
	}

	//out can scroll this method return true
	public boolean onTouchEventforScroll(final MotionEvent ev) {
		// Returns false without consuming the event when all lines fit in the view height, so the
		// caller can handle it. Padding is not counted in this check.
		if ((getLineCount() * getLineHeight()) > getHeight())
			return processScroll(ev);
		else
			return false;
	}

	private boolean processScroll(final MotionEvent ev) {
		if (mVelocityTracker == null) {
			// Tracker is obtained lazily on the first event and recycled on release.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final int action = ev.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// A new press stops any running fling so the content stays under the finger.
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
			}

			mLastMotionY = ev.getY();
			mActivePointerId = ev.getPointerId(0);
			mIsBeingDragged = true;
			break;

		}
		case MotionEvent.ACTION_MOVE: {
			final int pointerIndex = ev.findPointerIndex(mActivePointerId);
			if (mIsBeingDragged && INVALID_POINTER != pointerIndex) {
				final float y = ev.getY(pointerIndex);
				// deltaY is positive when the finger moves up, which scrolls the content down the
				// text.
				final int deltaY = (int) (mLastMotionY - y);

				// enough length
				if (Math.abs(deltaY) > mTouchSlop) {
					mLastMotionY = y;
					// A zero-duration scroll makes the next computeScroll jump straight to the new
					// position, with clamping.
					mScroller.startScroll(getScrollX(), getScrollY(), 0,
							deltaY, 0);
					invalidate();
					break;
				}
			}
			// Move events with no active drag or pointer, or no movement, are reported as not
			// consumed.
			return false;
		}

		case MotionEvent.ACTION_UP: {
			final int activePointerId = mActivePointerId;

			if (mIsBeingDragged && INVALID_POINTER != activePointerId) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Units of 4000 give velocity per 4000 ms, which is four times the per-second
				// value, capped at mMaximumVelocity, before it is compared to the minimum fling
				// velocity.
				velocityTracker.computeCurrentVelocity(4000, mMaximumVelocity);
				final int velocityY = (int) velocityTracker
						.getYVelocity(activePointerId);

				if (Math.abs(velocityY) > mMinimumVelocity) {
					// The velocity is negated because an upward swipe (negative Y velocity) must
					// increase scrollY.
					fling(-velocityY);
				}

				mActivePointerId = INVALID_POINTER;
				mIsBeingDragged = false;

				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
			} else {
				return false;
			}

			break;
		}

		default:
			return false;
		}
		return true;
	}

	/**
	 * Logs press, scroll, tap and double-tap gestures, and reports scroll, single tap up and
	 * double tap as handled.
	 */
	class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			Log.e("onScroll", "onScroll");
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			Log.e("onScroll", "onScroll");
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			Log.e("onSingleTapUp", "onSingleTapUp");
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.e("onDoubleTap", "onDoubleTap");
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			Log.e("onDoubleTap", "onDoubleTap");
			return super.onDoubleTapEvent(e);
		}

	}

}
