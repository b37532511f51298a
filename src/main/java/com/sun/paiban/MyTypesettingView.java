/*
 * Renders a tagged dictionary entry as wrapped, per-character text and lets the user scroll it
 * vertically by dragging and flinging. setData hands the raw string to parseData, which splits it
 * into typed Line records, and countDataLine, which counts wrapped rows to size the scrollable
 * content. onDraw lays the characters out again on every pass into Word objects (kept in allWords
 * for hit-testing) and then draws each one with a typeface and color chosen by its line type.
 * Touch input goes through processScroll, which drives a Scroller whose positions computeScroll
 * clamps to the content height. setData must run before updateTextSize, because row counting walks
 * listLine.
 */
package com.sun.paiban;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.sun.layoutmanager.MainLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyTypesettingView extends View {
	Typeface fontk ;
	Typeface fontT ;
	Typeface fontOP ;
	Typeface fontS ;
	Typeface fontI ;
	Typeface fontP ;
	Typeface fontD ;
	Typeface fontDS ;
	Typeface fontKsp ;
	Typeface fondNewUnicode;
	Typeface fontso;
	/**
	 * Full content height in pixels, not just the visible height; computeScroll and fling subtract
	 * getHeight() from it to get the scroll range.
	 */
	int measuredHeight;
	int measuredWidth;
	int downx;
	int downy;
	int upx;
	int upy;
	/**
	 * Static, so every instance shares it; countDataLine and onDraw write it and onMeasure reads
	 * it as the minimum height.
	 */
	public static int m_iTextHeight;
	int m_iFontHeight;
	
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Determines speed during touch scrolling
	 */
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	/**
	 * Last Y that actually produced a scroll step; it only advances once movement exceeds the
	 * touch slop, so small moves add up until they cross it.
	 */
	private float mLastMotionY;
	private boolean mIsBeingDragged;
	private int mTouchSlop;
	private int mActivePointerId = INVALID_POINTER;
	private static final int INVALID_POINTER = -1;
	
	private int keywordTextSize = 25;
	public int explainTextSize = 20;
	/**
	 * Index 0, 1 or 2 picks a keyword/explanation size pair in updateTextSize.
	 */
	private int size = 0;//选择字体大小的索引
	
	float downX;
	float downY;
	/**
	 * Characters hit by onSelectDown, with no duplicates.
	 */
	List<Word> downWords = new ArrayList<Word>();
	private boolean isSelectWords = true;;
	private Paint mPaint = null;
	private Context context;
	private WindowManager wm = null;
	private String string = "";
	/**
	 * One entry per closed tag from parseData; each data string ends in '\n'.
	 */
	List<Line> listLine = null;//显示的内容用对象放到集合中

	public int getTextSize(){
		return size;
	}
	/**
	 * Maps the index to sizes (1 gives 35/30) and sets the paint to the explanation size so
	 * countDataLine measures with it; any index other than 1 or 2 falls back to 30/25.
	 */
	public void updateTextSize(int pos){
		this.size = pos;
		switch(size){
		case 0:
			keywordTextSize = 30;
			explainTextSize = 25;
			break;
		case 1:
			keywordTextSize = 35;
			explainTextSize = 30;
			break;
		case 2:
			keywordTextSize = 40;
			explainTextSize = 35;
			break;
		default:
			keywordTextSize = 30;
			explainTextSize = 25;
			break;
		
		}
		
		mPaint.setTextSize(explainTextSize);
		//重新计算
		line = 0;
		// Needs listLine from an earlier setData; with it still null the loop inside would fail.
		countDataLine();
	}
	/**
	 * Reads the platform's scaled touch slop and fling velocity limits that processScroll compares
	 * against.
	 */
	private void initView(){
		mScroller = new Scroller(context, new DecelerateInterpolator(0.01f));
		final ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinimumVelocity = config.getScaledMinimumFlingVelocity();
		mMaximumVelocity = config.getScaledMaximumFlingVelocity();
	}
	/**
	 * Called while the Scroller is running; each step is clamped to 0..range, where range is
	 * content plus padding minus view height. Example: content 1200, no padding, view 800 gives
	 * range 400, so a scroller Y of 450 is drawn at 400.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()){
			int y= mScroller.getCurrY();
			int range = measuredHeight + getPaddingTop() + getPaddingBottom() - getHeight();
			final boolean inRange = y >= 0 && y <= range;
			if (y<0) {
				y = 0;
			} else if (y > range){
				y = range;
			}
			scrollTo(0, y);
			// Scroll bars are woken only when the scroller overshot and the position had to be
			// clamped.
			if (!inRange) awakenScrollBars();
		}
	}
	/**
	 * Flings vertically from the current scroll position; the max bound is floored at 0 so content
	 * shorter than the view cannot give a negative limit.
	 */
	public void fling(int velocityY){
		int range = measuredHeight + getPaddingTop() + getPaddingBottom() - getHeight();
		mScroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, 0, Math.max(0, range));
		invalidate();
	}
	/**
	 * Sends down and move to the selection handlers; up only records its coordinates.
	 */
	public void processSelectWord(MotionEvent event){//处理选取单词
		final int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN){
			downx = (int)event.getX();
			downy = (int)event.getY();
			onSelectDown(downx,downy);
		}
		if(action == MotionEvent.ACTION_MOVE){
			onSelectMove((int)event.getX(),(int)event.getY());
		}
		if(action == MotionEvent.ACTION_UP){
			upx = (int)event.getX();
			upy = (int)event.getY();
		}
	}
	public MyTypesettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		// The context field must be set before initFont and initView, which read it.
		this.context = context;
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(22);
		mPaint.setTextSize(20);
		
		// Without this a plain View may skip onDraw.
		setWillNotDraw(false); 
		initFont();
		initView();
	}
	/**
	 * Picks the first laid-out character whose x and y are both at or beyond the touch point, adds
	 * it once and stops; allWords is empty until the first onDraw, so earlier touches select
	 * nothing.
	 */
	public void onSelectDown(int x,int y){
		Iterator<Word> itr = allWords.iterator();
		while(itr.hasNext()){
			Word w = itr.next();
			if(w.x>=x && w.y>=y){
				if(!downWords.contains(w)){
					downWords.add(w);
				}
				return;
			}
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean processScroll = processScroll(event);
		// The non-short-circuit | makes super.onTouchEvent run even when the scroll handling
		// already consumed the event.
		return super.onTouchEvent(event)|processScroll;
	}
	/**
	 * Returns true only when the event started a drag, moved by more than the touch slop, or ended
	 * a drag; getAction is compared unmasked, so secondary pointer events reach the default branch
	 * and return false.
	 */
	private boolean processScroll(MotionEvent event){
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		final int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// A new touch stops any fling still in progress so the content holds still under
				// the finger.
				if(!mScroller.isFinished()){
					mScroller.forceFinished(true);
				}
				mLastMotionY = event.getY();
				mActivePointerId = event.getPointerId(0);
				mIsBeingDragged = true;
				break;
			}
			case MotionEvent.ACTION_MOVE:
				final int activePointerIndex = event.findPointerIndex(mActivePointerId);
				if (mIsBeingDragged && INVALID_POINTER != activePointerIndex) {
					final float y = event.getY(activePointerIndex);
					// Positive when the finger moves up, which raises the scroll Y; e.g. last 500
					// and now 460 gives 40.
					int deltaY = (int) (mLastMotionY - y);
					if (Math.abs(deltaY)>mTouchSlop){
						mLastMotionY = y;
						// A zero duration makes the scroller jump to the target at once;
						// computeScroll then applies the clamped position.
						mScroller.startScroll(getScrollX(), getScrollY(), 0, deltaY, 0);
						this.invalidate();
						break;
					}
				}
				return false;
			case MotionEvent.ACTION_UP:
				final int activePointerId = mActivePointerId;
				if (mIsBeingDragged && INVALID_POINTER != activePointerId) {
					VelocityTracker velocityTracker = mVelocityTracker;
					
					// Units of 4000 give pixels per four seconds, four times the per-second
					// figure, capped at the maximum fling velocity before it is compared with the
					// minimum.
					velocityTracker.computeCurrentVelocity(4000, mMaximumVelocity);
					int initialVelocity = (int)velocityTracker.getYVelocity(activePointerId);
					if (Math.abs(initialVelocity) > mMinimumVelocity) {
						// Negated because an upward finger velocity (negative) must raise the
						// scroll Y.
						fling(-initialVelocity);
					}
					mActivePointerId = INVALID_POINTER;
					mIsBeingDragged = false;
					if(mVelocityTracker!=null){
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}
					break;
				}
				return false;
			default:
				return false;
		}
		return true;
	}
	/**
	 * currentDic and allWords are set after initData, so they play no part in this parse or row
	 * count; allWords is rebuilt on the next draw.
	 */
	public void setData(String string,int dic){
		this.string = string;
		initData();
		line = 0;
		currentDic = dic;
		allWords.clear();
	}
	/**
	 * Height is rows plus two, times the font height (10 rows at 30 px give 360); measuredHeight
	 * only takes it when it exceeds the current value, otherwise it is reset to the view height.
	 */
	private void updatDrawingCanvasHeight(int fontHeight){
		m_iTextHeight = (line+2)*fontHeight ;
		 if(m_iTextHeight>measuredHeight){
			 measuredHeight = m_iTextHeight;
		 }else{
			 measuredHeight = getHeight();
		 }
		 invalidate();
	}
	/**
	 * Row count built up by countDataLine; callers reset it to 0 before a new count.
	 */
	int line = 0;
	/**
	 * Walks every character at the paint's current size, wrapping at measuredWidth - 4, to count
	 * rows and set the content height; keyword lines are measured at the explanation size here,
	 * not at their larger drawn size.
	 */
	private void countDataLine(){
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Row height from the font metrics plus 2 px; e.g. descent 6 and top -26 give 34.
		int fontHeight = (int) Math.ceil(fm.descent - fm.top) + 2;  
		m_iFontHeight = fontHeight;
		int x1 = 0;
		for(int i=0;i<listLine.size();i++){
			Line l = listLine.get(i);
			String str = l.data;
			for (int j = 0; j < str.length(); j++) {
				char c = str.charAt(j);//拿到数据
				float[] widths = new float[1];
				String text = String.valueOf(c);
				mPaint.getTextWidths(text, widths);//得到数据宽度
				if(c == '\n'){//判断是否换行
					line++;//行数加1
					x1 = 0;//X坐标重新开始
					continue;
				}
				x1+=(int)Math.ceil(widths[0]);//重新绘制X坐标
				// The second test keeps a character wider than the whole line from wrapping
				// forever: alone on a row, x1 equals its width and no wrap occurs. Before the
				// first measure measuredWidth is 0, so every character after the first in a line
				// wraps onto its own row.
				if(x1>measuredWidth-4 && x1>(int)Math.ceil(widths[0])){
					line++;//行数加1
					x1 = 0;//X坐标重新开始
					// Steps back so the same character is measured again at the start of the new
					// row.
					j--;
					continue;
				}
				if(j==string.length()-1 ){
					line++;//行数加1
				}
			}
		}
		// Example: 20 rows at 34 px give 748; in a 600 px view measuredHeight becomes 748, a
		// scroll range of 148 with no padding.
		m_iTextHeight = (line+2)*fontHeight ;
		 if(m_iTextHeight>getHeight()){
			 measuredHeight = m_iTextHeight;
		 }else{
			 measuredHeight = getHeight();
		 }
		 invalidate();
	}
	private void initData(){
		parseData();
		countDataLine();
	}
	/**
	 * Loads every typeface from assets once at construction.
	 */
	private void initFont(){
		fontk = Typeface.createFromAsset(context.getAssets(),
                "font/times-new-roman.ttf");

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
		fontKsp = Typeface.createFromAsset(context.getAssets(),
                "font/nhphn.ttf");
		// The phonetic font is chosen from MainLayoutManager.currentDic at construction only; the
		// dic passed to setData later does not change it.
		switch (MainLayoutManager.currentDic) {
		case 1:
			fontso = Typeface.createFromAsset(context.getAssets(),
					"font/phonetic.ttf");
			break;
		case 2:
			fontso = Typeface.createFromAsset(context.getAssets(),
					"font/nhphn.ttf");
			break;
		default:
			fontso = Typeface.createFromAsset(context.getAssets(),
					"font/ksphonet2.ttf");
			break;
		}
	}
	/**
	 * 将数据解析
	 */
	StringBuffer sb  = new StringBuffer();
	/**
	 * Appends one character at a time and, as soon as the buffer ends with a known closing tag,
	 * keeps the text between the first matching opening tag and that closing tag plus '\n', then
	 * starts a new buffer; text before the opening tag is dropped.
	 */
	private void parseData(){
		listLine = new ArrayList<Line>();
		char[] arr = string.toCharArray();
		for(int i=0;i<arr.length;i++){
			sb.append(arr[i]);
			if(sb.toString().endsWith("</keyword>")){
				Line line = new Line();
				line.type = "k";
				// Example: a buffer "<keyword>run</keyword>" yields type "k" with data "run\n".
				line.data = sb.toString().substring(sb.toString().indexOf("<keyword>")+"<keyword>".length(), sb.toString().indexOf("</keyword>"))+"\n";
				listLine.add(line);
				sb = new StringBuffer();
			}else if(sb.toString().endsWith("</type>")){
				Line line = new Line();
				line.type = "t";
				line.data = sb.toString().substring(sb.toString().indexOf("<type>")+"<type>".length(), sb.toString().indexOf("</type>"))+"\n";
				listLine.add(line);
				sb = new StringBuffer();
			}else if(sb.toString().endsWith("</sound>")){
				Line line = new Line();
				line.type = "so";
				// Square brackets become slashes and the whole is wrapped in slashes: inner "x[y]"
				// becomes "/x/y//\n".
				line.data = "/"+sb.toString().substring(sb.toString().indexOf("<sound>")+"<sound>".length(), sb.toString().indexOf("</sound>")).replace("[", "/").replaceAll("]", "/")+"/\n";
				listLine.add(line);
				sb = new StringBuffer();
			}else if(sb.toString().endsWith("</interpret>")){
				Line line = new Line();
				line.type = "i";
				line.data = sb.toString().substring(sb.toString().indexOf("<interpret>")+"<interpret>".length(), sb.toString().indexOf("</interpret>"))+"\n";
				listLine.add(line);
				sb = new StringBuffer();
			}else if(sb.toString().endsWith("</sen-example>")){
				Line line = new Line();
				line.type = "s";
				line.data = sb.toString().substring(sb.toString().indexOf("<sen-example>")+"<sen-example>".length(), sb.toString().indexOf("</sen-example>"))+"\n";
				listLine.add(line);
				sb = new StringBuffer();
			}else if(sb.toString().endsWith("</phrase>")){
				Line line = new Line();
				line.type = "p";
				line.data = sb.toString().substring(sb.toString().indexOf("<phrase>")+"<phrase>".length(), sb.toString().indexOf("</phrase>"))+"\n";
				listLine.add(line);
				sb = new StringBuffer();
			}else if(sb.toString().endsWith("</derivative>")){
				Line line = new Line();
				line.type = "d";
				line.data = sb.toString().substring(sb.toString().indexOf("<derivative>")+"<derivative>".length(), sb.toString().indexOf("</derivative>"))+"\n";
				listLine.add(line);
				sb = new StringBuffer();
			}else if(sb.toString().endsWith("</discriminate>")){
				Line line = new Line();
				line.type = "ds";
				line.data = sb.toString().substring(sb.toString().indexOf("<discriminate>")+"<discriminate>".length(), sb.toString().indexOf("</discriminate>"))+"\n";
				listLine.add(line);
				sb = new StringBuffer();
			}else if(sb.toString().endsWith("</synonym>")){
				Line line = new Line();
				line.type = "sy";
				line.data = sb.toString().substring(sb.toString().indexOf("<synonym>")+"<synonym>".length(), sb.toString().indexOf("</synonym>"))+"\n";
				listLine.add(line);
				sb = new StringBuffer();
			}else if(sb.toString().endsWith("</synonyms>")){
				Line line = new Line();
				line.type = "syn";
				line.data = sb.toString().substring(sb.toString().indexOf("<synonyms>")+"<synonyms>".length(), sb.toString().indexOf("</synonyms>"))+"\n";
				listLine.add(line);
				sb = new StringBuffer();
			}else if(sb.toString().endsWith("</opposites>")){
				Line line = new Line();
				line.type = "opp";
				line.data = sb.toString().substring(sb.toString().indexOf("<opposites>")+"<opposites>".length(), sb.toString().indexOf("</opposites>"))+"\n";
				listLine.add(line);
				sb = new StringBuffer();
			}
		}
		
		
	}
	/**
	 * Every laid-out character of the last draw, in layout order, used by onSelectDown for
	 * hit-testing.
	 */
	List<Word> allWords = new ArrayList<Word>();
	boolean isPenSelectMode = true;
	@Override
	public void onDraw(Canvas canvas) {
		mPaint.setColor(0xffffff);
		mPaint.setTextSize(explainTextSize);
		canvas.drawColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		// Nothing is laid out or drawn until setData has produced at least one line.
		if (listLine==null || listLine.size()==0) {
			super.onDraw(canvas);
			return ;
		}
		int x1 = 6;
		int baselineY = 0;
			
		List<Line> newList = new ArrayList<Line>();
		
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		int fontHeight = (int) Math.ceil(fm.descent - fm.top);  
		// 一行的行高
		
		int maxx =  measuredWidth-3;
		// Baseline of row r is fontHeight * r + fontHeight + 5; with fontHeight 30, row 2 sits at
		// 95.
		int lineHigh = fontHeight + 5;
		int row = 0;
		// Positions depend on the current width and text sizes, so the whole layout is rebuilt on
		// every draw.
		allWords.clear();//每次绘制重新排列全部字符
		for(int i=0;i<listLine.size();i++){
			Line line = new Line();
			String str = listLine.get(i).data;
			// Keyword lines are measured at the larger keyword size for widths, but row spacing
			// keeps the explanation-size fontHeight measured above.
			mPaint.setTextSize(listLine.get(i).type.equals("k") ? keywordTextSize : explainTextSize);
			List<Word> listWord = new ArrayList<Word>();
			for (int j = 0; j < str.length(); j++) {
				 baselineY = fontHeight * row + lineHigh;
				char c = str.charAt(j);
				float[] widths = new float[1];
				String text = String.valueOf(c);
				mPaint.getTextWidths(text, widths);
				Word w = new Word();
				w.ch = c;
				w.x = x1;
				w.y = baselineY;
				w.width =(int) Math.ceil(widths[0]);
				w.height = fontHeight;
				listWord.add(w);
				allWords.add(w);
				// The '\n' Word stays in the row's list so the row is closed here; the drawing
				// loop skips it.
				if(c == '\n'){
					row = row + 1;
					line.type = listLine.get(i).type;
					line.dataWord = listWord;
					newList.add(line);
					x1 = 6;
					line = new Line();
					listWord = new ArrayList<Word>();
				}else{
					x1 = x1 + (int) Math.ceil(widths[0]);
					// A character that would pass maxx is taken off this row and, through j - 1,
					// laid out again at x 6 on the next row.
					if(x1>maxx){
						row = row + 1;
						
						line.type = listLine.get(i).type;
						listWord.remove(listWord.size()-1);
						line.dataWord = listWord;
						newList.add(line);
						x1 = 6;
						line = new Line();
						j = j-1;
						listWord = new ArrayList<Word>();
					}else if(j==str.length()-1){
						row = row +1 ;
						line.type =listLine.get(i).type;
						line.dataWord = listWord;
						newList.add(line);
						line = new Line();
						listWord = new ArrayList<Word>();
					}
				}
			}
		}
		// Feeds onMeasure at the next layout pass.
		m_iTextHeight =  row*fontHeight + 2;
		
		// Second pass: each row sets the paint for its type once, then draws its characters at the
		// positions computed above.
		for(int i=0;i<newList.size();i++){
			Line l1 = newList.get(i);
			String type = l1.type;
			if(type.equals("k") && l1.dataWord!=null){
				mPaint.setColor(Color.BLACK);
				mPaint.setTextSize(keywordTextSize);
				mPaint.setTypeface(fontk);
			}else if(type.equals("t")){
				mPaint.setTextSize(explainTextSize);
				mPaint.setColor(Color.BLACK);
				mPaint.setTypeface(fontT);
			}else if(type.equals("so")){
				mPaint.setTypeface(fontso);
				mPaint.setTextSize(explainTextSize);
				mPaint.setColor(Color.BLACK);
			}else if(type.equals("s")){
				mPaint.setTextSize(explainTextSize);
				mPaint.setColor(Color.BLACK);
				mPaint.setTypeface(fontS);
			}else if(type.equals("i")){
				mPaint.setColor(Color.BLACK);
				mPaint.setTypeface(fontI);
				mPaint.setTextSize(explainTextSize);
			}else if(type.equals("p")){
				mPaint.setColor(Color.BLACK);
				mPaint.setTypeface(fontP);
				mPaint.setTextSize(explainTextSize);
			}else if(type.equals("d")){
				mPaint.setColor(Color.BLACK);
				mPaint.setTypeface(fontD);
				mPaint.setTextSize(explainTextSize);
			}else if(type.equals("ds")){
				mPaint.setColor(Color.BLACK);
				mPaint.setTypeface(fontDS);
				mPaint.setTextSize(explainTextSize);
			}else if(type.equals("opp")||type.equals("syn")||type.equals("sy")){
				mPaint.setColor(Color.BLACK);
				mPaint.setTypeface(fontD);
				mPaint.setTextSize(explainTextSize);
			}
			if(l1.dataWord!=null){
			for(int k=0;k<l1.dataWord.size();k++){
				if(l1.dataWord.get(k).ch == '\n'){
					continue;
				}else{
					
					if(l1.type.equals("k") ||l1.type.equals("so") || l1.type.equals("t")){
						// keyword, sound and type lines keep the color set above
					}else if((l1.dataWord.get(k).ch>='A' && l1.dataWord.get(k).ch<='Z') || 
							(l1.dataWord.get(k).ch>='a' && l1.dataWord.get(k).ch<='z')){
						// Only ASCII letters turn blue; digits, punctuation and other scripts stay
						// black.
						mPaint.setColor(Color.BLUE);//解释区的英文也设定成兰色
					}else{
			
						mPaint.setColor(Color.BLACK);
					}
				}
				// Draws a single character at its stored x and baseline y.
				canvas.drawText(new char[]{l1.dataWord.get(k).ch}, 0, 1, l1.dataWord.get(k).x, l1.dataWord.get(k).y, mPaint);
			}
			
					
			}
		}
		

		canvas.save();
		super.onDraw(canvas);
		canvas.restore();
	}
	/**
	 * Height is the spec size (AT_MOST or EXACTLY) or the text height, raised to at least
	 * m_iTextHeight; the fields, not getMeasuredHeight, feed wrapping and the scroll range.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredHeight = measureHeight(heightMeasureSpec);
		if (measuredHeight < m_iTextHeight) {
			measuredHeight = m_iTextHeight;
		}
		measuredWidth = measureWidth(widthMeasureSpec);

		setMeasuredDimension(measuredWidth, measuredHeight);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	private int measureHeight(int measureSpec) {
		int specModel = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = m_iTextHeight;
		if (specModel == MeasureSpec.AT_MOST
				|| specModel == MeasureSpec.EXACTLY) {
			result = specSize;
		}

		return result;
	}
	/**
	 * With an UNSPECIFIED spec the width defaults to 500 px.
	 */
	private int measureWidth(int measureSpec) {
		int specModel = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 500;
		if (specModel == MeasureSpec.AT_MOST
				|| specModel == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}
	/**
	 * A char is at most 0xFFFF, so the upper bound never applies and any char from 0x4E00 up
	 * returns true.
	 */
	public boolean isChinese(char c) {
		if(c<0x4E00||c>0x29FFF)
		{
			return false;
		}
		return true;
	}
	
	

	private void onSelectMove(int x,int y){

	}
	int currentDic = 0;
	

}
