/*
 * An EditText subclass that parses a tagged dictionary entry into typed Line records and paints
 * them itself, row by row, with a font and size chosen by each record's type. setData stores the
 * string; parseData splits it at closing tags; countDataLine estimates the wrapped row count and
 * sets measuredHeight, which computeScroll and fling use as the scroll range. onDraw wraps each
 * record again at the width that onMeasure recorded, draws the rows, and then lets EditText draw
 * on top. onTouchEvent turns touches into a text selection through the EditText layout and also
 * passes each event to processScroll, which drives the Scroller for dragging and flinging.
 */
package com.sun.paiban;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class MyTypesettingView2 extends EditText {
	/**
	 * Level set by updateTextSize: 0, 1 and 2 select preset size pairs, and any other value gets
	 * the level 0 sizes.
	 */
	private int size = 0;

	Typeface fondNewUnicode;

	private Context context;
	private Paint mPaint = null;

	private WindowManager wm = null;

	private String string = "";

	List<Line> listLine = null;

	int currentDic = 0;

	/**
	 * Static, so every instance shares it; countDataLine and onDraw write it, and onMeasure uses
	 * it as the minimum height.
	 */
	public static int m_iTextHeight = 0;

	/**
	 * m_iFontHeight is the row height from countDataLine, measuredHeight is the content height
	 * that bounds scrolling, and measuredWidth is the wrapping width taken in onMeasure.
	 */
	int m_iFontHeight = 0, measuredHeight = 0, measuredWidth = 0;

	Typeface fontKsp;
	Typeface fontk, fontso, fontT, fontI, fontS, fontP, fontD, fontOP, fontDS;

	public MyTypesettingView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.context = context;
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(22);
		// The field initializer has already run at this point, so the paint starts at 20.
		mPaint.setTextSize(explainTextSize);
		// Without this, the view could skip onDraw, and the custom rows would never be painted.
		this.setWillNotDraw(false);
		// Must come after this.context is assigned, because initFont reads the assets through it.
		initFont();
		initView();
	}

	public int getMyTextSize() {
		return size;
	}

	/**
	 * 更新字体大小
	 * @param size 字体大小
	 */
	public void updateTextSize(int size) {
		// Example: size 1 gives keyword 30 and explanation 25. line is reset because countDataLine
		// adds to it rather than recounting. listLine must already exist, so setData has to be
		// called first.
		this.size = size;
		switch (this.size) {
		case 0:
			keywordTextSize = 25;
			explainTextSize = 20;
			break;
		case 1:
			keywordTextSize = 30;
			explainTextSize = 25;

			break;
		case 2:
			keywordTextSize = 35;
			explainTextSize = 30;
			break;
		default:
			keywordTextSize = 25;
			explainTextSize = 20;
			break;
		}
		mPaint.setTextSize(explainTextSize);
		line = 0;
		countDataLine();	
	}

	private static final int INVALID_POINTER = -1;
	private Scroller mScroller;
	private int mActivePointerId = INVALID_POINTER;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private int mTouchSlop;
	private boolean mIsBeingDragged;
	private float mLastMotionY;
	private VelocityTracker mVelocityTracker;

	private void initView() {
		mScroller = new Scroller(context, new DecelerateInterpolator(0.01f));
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Clamps each Scroller step to [0, range]. Example: measuredHeight 1200, no padding and height
	 * 800 give range 400, so a currY of 450 scrolls to 400 and wakes the scrollbars.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			final int range = measuredHeight + getPaddingTop()
					+ getPaddingBottom() - getHeight();
			boolean outOfRange = y < 0 || y > range;
			if (y < 0)
				y = 0;
			else if (y > range)
				y = range;
			this.scrollTo(0, y);
			if (outOfRange) {
				awakenScrollBars();
			}
		}
	}

	public void fling(int velocityY) {
		final int range = measuredHeight + getPaddingTop()
				+ getPaddingBottom() - getHeight();
		// The Math.max floor means content shorter than the view gives a maximum of 0, so the
		// fling cannot move the view.
		this.mScroller.fling(this.getScrollX(), this.getScrollY(), 0,
				velocityY, 0, 0, 0, Math.max(0, range));
		this.invalidate();
	}

	/**
	 * Returns true when the event was consumed for scrolling. A drag is applied through
	 * startScroll with zero duration, which computeScroll then applies and clamps.
	 */
	private boolean processScroll(MotionEvent ev) {

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(ev);
		final int action = ev.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// A new touch stops any fling that is still running, so the content stays under the
			// finger.
			if (!this.mScroller.isFinished()) {
				this.mScroller.forceFinished(true);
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
				int deltaY = (int) (mLastMotionY - y);

				// mLastMotionY moves only when a step beats the touch slop, so small moves add up
				// until together they pass it.
				if (Math.abs(deltaY) > mTouchSlop) {
					mLastMotionY = y;
					this.mScroller.startScroll(this.getScrollX(),
							this.getScrollY(), 0, deltaY, 0);
					this.invalidate();
					break;
				}
			}

			// Moves within the slop, or moves without a tracked pointer, are reported as not
			// handled.
			return false;
		}
		case MotionEvent.ACTION_UP: {
			final int pointerId = mActivePointerId;

			if (mIsBeingDragged && INVALID_POINTER != pointerId) {
				final VelocityTracker velocityTracker = this.mVelocityTracker;
				// Units of 4000 ms give four times the per-second velocity. The value is negated
				// because an upward swipe has negative velocity but must raise scrollY.
				velocityTracker.computeCurrentVelocity(4000, mMaximumVelocity);

				final int initialVelocity = (int) velocityTracker
						.getYVelocity(pointerId);

				if (Math.abs(initialVelocity) > mMinimumVelocity) {
					fling(-initialVelocity);
				}

				mActivePointerId = INVALID_POINTER;
				mIsBeingDragged = false;

				// The tracker is released only on this drag-ending path, and the next touch
				// obtains a new one.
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
	 * 设置数据
	 * 
	 * @param string
	 * @param currentDic
	 */
	public void setData(String string, int currentDic) {
		// Parses and measures right away. currentDic is read only by onDraw, where the value 2
		// switches phonetic rows to fontKsp.
		this.string = string;
		initData();
		line = 0;
		this.currentDic = currentDic;
	}

	/**
	 * 输入内容进行重新绘制
	 * 
	 * @param m_iFontHeight
	 */
	private void updatDrawingCanvasHeight(int m_iFontHeight) {
		m_iTextHeight = (line + 2) * m_iFontHeight;
		if (m_iTextHeight > measuredHeight)
			measuredHeight = m_iTextHeight;
		else
			measuredHeight = this.getHeight();
		this.invalidate();
	}

	/**
	 * Counts rows at the explanation size for every record, measuring one character at a time.
	 * Example: a measuredWidth of 500 breaks a row once the rounded widths pass 496.
	 */
	private void countDataLine() {
		// 第index行已经占用的长度
		int occupiedLength = 0;
		Paint.FontMetrics fm = mPaint.getFontMetrics();

		// The row height adds 2 px to the rounded glyph height from top to descent.
		m_iFontHeight = (int) Math.ceil(fm.descent - fm.top) + 2;
		for (Line entry : listLine) {
			String data = entry.data;
			for (int i = 0; i < data.length(); i++) {
				char c = data.charAt(i);
				float[] temp = new float[2];
				String str = String.valueOf(c);
				mPaint.getTextWidths(str, temp);
				if (c == '\n') {
					line += 1;
					occupiedLength = 0;
				} else {
					occupiedLength += (int) Math.ceil(temp[0]);
					// On overflow the row ends and i-- measures the same character again on the
					// next row. A character alone on its row stays there, so an unmeasured (zero)
					// width cannot loop.
					if (occupiedLength > measuredWidth - 4 && occupiedLength > (int) Math.ceil(temp[0])) {
						line += 1;
						occupiedLength = 0;
						i--;
					} else {
						if (i == string.length() - 1) {
							line += 1;
						}
					}
				}
			}
		}

		// Two extra rows of margin. Example: 10 rows at height 30 give 360; in an 800 px view,
		// measuredHeight stays 800 and the scroll range is 0.
		m_iTextHeight = (line + 2) * m_iFontHeight;
		if (m_iTextHeight > this.getHeight())
			measuredHeight = m_iTextHeight;
		else
			measuredHeight = this.getHeight();

		this.invalidate();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		parseData();
		countDataLine();
	}

	/**
	 * Public and read by the constructor, updateTextSize and onDraw; the paint is reset to it at
	 * the start of every draw.
	 */
	public int explainTextSize = 20;

	/**
	 * Each record type gets its own Typeface field so onDraw can switch by type, even where
	 * several fields load the same asset.
	 */
	private void initFont() {
		fontk = Typeface.createFromAsset(context.getAssets(),
				"font/times-new-roman.ttf");
		fontso = Typeface.createFromAsset(context.getAssets(),
				"font/ksphonet2.ttf");
		fontT = Typeface.createFromAsset(context.getAssets(),
				"font/timesi.ttf");
		fontOP = Typeface.createFromAsset(context.getAssets(),
				"font/opposite.ttf");
		fontS = Typeface.createFromAsset(context.getAssets(),
				"font/times-new-roman.ttf");
		fontI = Typeface.createFromAsset(context.getAssets(),
				"font/times-new-roman.ttf");
		fontP = Typeface.createFromAsset(context.getAssets(),
				"font/times-new-roman.ttf");
		fontD = Typeface.createFromAsset(context.getAssets(),
				"font/times-new-roman.ttf");
		fontDS = Typeface.create("\ufffd\ufffd\ufffd\ufffd", Typeface.BOLD_ITALIC);
		fondNewUnicode = Typeface.createFromAsset(context.getAssets(),
				"font/newunicode.ttf");
		fontKsp = Typeface.createFromAsset(context.getAssets(),
				"font/nhphn.ttf");
	}

	/**
	 * A field rather than a local, so characters after the last closing tag stay in the buffer and
	 * lead into the next parseData call.
	 */
	StringBuffer sb = new StringBuffer();

	// 获取词典对应的内容，获得对应排版信息
	private void parseData() {
		listLine = new ArrayList<>();

		char[] cc = string.toCharArray();
		for (int i = 0; i < cc.length; i++) {

			sb.append(cc[i]);

			if (sb.toString().endsWith("</keyword>")) {
				Line temp = new Line();
				temp.type = "k";
				temp.data = sb.toString().substring(
						sb.toString().indexOf("<keyword>")
								+ "<keyword>".length(),
						sb.toString().indexOf("</keyword>")) + "\n";
				listLine.add(temp);
				sb = new StringBuffer();

			} else if (sb.toString().endsWith("</type>")) {

				Line temp = new Line();
				temp.type = "t";
				temp.data = sb.toString().substring(
						sb.toString().indexOf("<type>") + "<type>".length(),
						sb.toString().indexOf("</type>"))
						+ "\n";
				listLine.add(temp);
				sb = new StringBuffer();

			} else if (sb.toString().endsWith("</sound>")) {

				Line temp = new Line();
				temp.type = "so";
				// 将 /音标/ 转换为 [音标]
				temp.data = sb
						.toString()
						.substring(
								sb.toString().indexOf("<sound>")
										+ "<sound>".length(),
								sb.toString().indexOf("</sound>"))
						.replaceAll("/([^/]*)/", "[$1]") + "\n";
				listLine.add(temp);
				sb = new StringBuffer();

			} else if (sb.toString().endsWith("</interpret>")) {

				Line temp = new Line();
				temp.type = "i";
				temp.data = sb.toString().substring(
						sb.toString().indexOf("<interpret>")
								+ "<interpret>".length(),
						sb.toString().indexOf("</interpret>"))
						+ "\n";
				listLine.add(temp);
				sb = new StringBuffer();

			} else if (sb.toString().endsWith("</sen-example>")) {

				Line temp = new Line();
				temp.type = "s";
				temp.data = sb.toString().substring(
						sb.toString().indexOf("<sen-example>")
								+ "<sen-example>".length(),
						sb.toString().indexOf("</sen-example>"))
						+ "\n";
				listLine.add(temp);
				sb = new StringBuffer();

			} else if (sb.toString().endsWith("</phrase>")) {

				Line temp = new Line();
				temp.type = "p";
				temp.data = sb.toString().substring(
						sb.toString().indexOf("<phrase>") + "<phrase>".length(),
						sb.toString().indexOf("</phrase>"))
						+ "\n";
				listLine.add(temp);
				sb = new StringBuffer();

			} else if (sb.toString().endsWith("</derivative>")) {

				Line temp = new Line();
				temp.type = "d";
				temp.data = sb.toString().substring(
						sb.toString().indexOf("<derivative>")
								+ "<derivative>".length(),
						sb.toString().indexOf("</derivative>"))
						+ "\n";
				listLine.add(temp);
				sb = new StringBuffer();

			} else if (sb.toString().endsWith("</discriminate>")) {

				Line temp = new Line();
				temp.type = "ds";
				temp.data = sb.toString().substring(
						sb.toString().indexOf("<discriminate>")
								+ "<discriminate>".length(),
						sb.toString().indexOf("</discriminate>"))
						+ "\n";
				listLine.add(temp);
				sb = new StringBuffer();

			} else if (sb.toString().endsWith("</synonym>")) {

				Line temp = new Line();
				temp.type = "sy";
				temp.data = sb.toString().substring(
						sb.toString().indexOf("<synonym>")
								+ "<synonym>".length(),
						sb.toString().indexOf("</synonym>"))
						+ "\n";
				listLine.add(temp);
				sb = new StringBuffer();

			} else if (sb.toString().endsWith("</synonyms>")) {

				Line temp = new Line();
				temp.type = "syn";
				temp.data = sb.toString().substring(
						sb.toString().indexOf("<synonyms>")
								+ "<synonyms>".length(),
						sb.toString().indexOf("</synonyms>"))
						+ "\n";
				listLine.add(temp);
				sb = new StringBuffer();

			} else if (sb.toString().endsWith("</opposites>")) {

				Line temp = new Line();
				temp.type = "opp";
				temp.data = sb.toString().substring(
						sb.toString().indexOf("<opposites>")
								+ "<opposites>".length(),
						sb.toString().indexOf("</opposites>"))
						+ "\n";
				listLine.add(temp);
				sb = new StringBuffer();

			}
		}
	}

	/**
	 * Running row count from countDataLine; onDraw uses its own local variable of the same name
	 * instead.
	 */
	int line = 0;
	private int keywordTextSize = 25;

	@Override
	public void onDraw(Canvas canvas) {
		// 0xffffff has zero alpha. Every type handled below sets its own colour, so this value is
		// never used to draw.
		mPaint.setColor(0xffffff);
		// The font metrics below are taken at the explanation size, so every row, including
		// keyword rows, is spaced by the same fontHeight.
		mPaint.setTextSize(explainTextSize);
		canvas.drawColor(Color.WHITE);
		mPaint.setAntiAlias(true);

		if (listLine == null || listLine.size() == 0) {
			super.onDraw(canvas);
		} else {

			// First pass: cut each record into drawable rows in newListLine. Second pass: draw row
			// j with its baseline at j*fontHeight + firstRowY.
			List<Line> newListLine = new ArrayList<>();

			int maxRowWidth = measuredWidth - 3;
			Paint.FontMetrics fm = mPaint.getFontMetrics();

			// 作为行标，累计
			int line = 0,
			// 每行占用的高度
			fontHeight = (int) Math.ceil(fm.descent - fm.top);
			// 下一次首行绘制的开始y
			int firstRowY = fontHeight + 5;
			// 第index行已经占用的长度
			int occupiedLength = 0;
			for (int j = 0; j < listLine.size(); j++) {
				String data = listLine.get(j).data;
				// Rows are wrapped at the size they are drawn with.
				mPaint.setTextSize(listLine.get(j).type.equals("k") ? keywordTextSize : explainTextSize);
				int iStart = 0;
				for (int i = 0; i < data.length(); i++) {
					char c = data.charAt(i);
					float[] temp = new float[2];
					String str = String.valueOf(c);
					mPaint.getTextWidths(str, temp);
					if (c == '\n') {
						line += 1;
						newListLine.add(new Line(listLine.get(j).type, data
								.substring(iStart, i)));
						iStart = i + 1;
						occupiedLength = 0;
					} else {
						occupiedLength += (int) Math.ceil(temp[0]);
						// On overflow, the characters before i make a row, and i-- starts the next
						// row with the same character, measured again.
						if (occupiedLength > maxRowWidth) {
							line += 1;
							newListLine.add(new Line(
									listLine.get(j).type,
									data.substring(iStart, i)
											));
							iStart = i;
							occupiedLength = 0;
							i--;
						} else {
							// Parsed records always end in "\n", which closes their last row, so
							// this branch is reached only by text without a trailing newline.
							if (i == data.length() - 1) {
								line += 1;
								newListLine.add(new Line(
										listLine.get(j).type,
										data.substring(
												iStart,
												data.length())));
							}
						}
					}
				}

			}
			// onMeasure reads this height on the next measure pass, so a long entry can grow the
			// view.
			m_iTextHeight = (line) * fontHeight + 2;

			for (int j = 0; j < line; j++) {
				Line l = newListLine.get(j);
				String type = l.type, data = l.data;

				if (type.equals("k") && data != null) {
					mPaint.setColor(Color.BLACK);
					mPaint.setTextSize(keywordTextSize);
					mPaint.setTypeface(fontk);
				} else if (type.equals("t")) {
					mPaint.setTextSize(explainTextSize);
					mPaint.setColor(Color.BLACK);
					mPaint.setTypeface(fontT);

				} else if (type.equals("so")) {
					// currentDic 2 selects the fontKsp phonetic font; every other value uses
					// fontso.
					if (this.currentDic != 2)
						mPaint.setTypeface(fontso);
					else
						mPaint.setTypeface(fontKsp);
					mPaint.setTextSize(explainTextSize);
					mPaint.setColor(Color.BLACK);

				} else if (type.equals("s")) {
					mPaint.setTextSize(explainTextSize);
					mPaint.setColor(Color.BLACK);
					mPaint.setTypeface(fontS);

				} else if (type.equals("i")) {
					mPaint.setColor(Color.BLACK);
					mPaint.setTypeface(fontI);
					mPaint.setTextSize(explainTextSize);

				} else if (type.equals("p")) {
					mPaint.setColor(Color.BLACK);
					mPaint.setTypeface(fontP);
					mPaint.setTextSize(explainTextSize);

				} else if (type.equals("d")) {
					mPaint.setColor(Color.BLACK);
					mPaint.setTypeface(fontD);
					mPaint.setTextSize(explainTextSize);
				} else if (type.equals("ds")) {
					mPaint.setColor(Color.BLACK);
					mPaint.setTypeface(fontDS);
					mPaint.setTextSize(explainTextSize);
				} else if (type.equals("opp") || type.equals("syn")
						|| type.equals("sy")) {
					mPaint.setColor(Color.BLACK);
					mPaint.setTypeface(fontD);
					mPaint.setTextSize(explainTextSize);
				}

				// Example: with fontHeight 27, firstRowY is 32, so row 2 is drawn at y = 86, 2 px
				// from the left edge.
				if (data != null)
					canvas.drawText(data, 2, (j) * fontHeight + firstRowY, mPaint);

			}

			// EditText's own drawing comes last, so its text, cursor and selection are painted
			// over the custom rows.
			canvas.save();
			super.onDraw(canvas);
			canvas.restore();
		}
	}

	/*
	 * 根据文本所需要的高度和测量规格，确定具体宽高
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height comes from the spec but is never less than the drawn text height. super.onMeasure
		// then sets the measured size again, while the fields keep the values worked out here.
		measuredHeight = measureHeight(heightMeasureSpec);
		if (measuredHeight < m_iTextHeight)
			measuredHeight = m_iTextHeight;

		measuredWidth = measureWidth(widthMeasureSpec);

		setMeasuredDimension(measuredWidth, measuredHeight);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * An UNSPECIFIED spec falls back to the last computed text height.
	 */
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = m_iTextHeight;

		if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// 500 px is the width used when the parent gives no bound.
		int result = 500;
		if (specMode == MeasureSpec.AT_MOST
				|| specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	float downX, downY;

	boolean isPenSelectMode = true;

	/**
	 * Left empty, so no items are added to the context menu.
	 */
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {

	}

	/**
	 * DOWN puts the cursor at the touched offset; MOVE and UP select from offset 0 to the touched
	 * offset. getScrollY converts view y to layout y. Both processScroll and super.onTouchEvent
	 * run on every event, and the result is true if either one handled it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		Layout layout = getLayout();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			int line = layout.getLineForVertical(getScrollY() + y);
			int off = layout.getOffsetForHorizontal(line, x);
			Selection.setSelection(getEditableText(), off);
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE: {
			int line = layout.getLineForVertical(getScrollY() + y);
			int off = layout.getOffsetForHorizontal(line, x);
			Selection.setSelection(getEditableText(), 0, off);
			break;
		}
		}

		boolean handled = false;

		handled |= processScroll(event);

		handled |= super.onTouchEvent(event);
		return handled;
	}
}
