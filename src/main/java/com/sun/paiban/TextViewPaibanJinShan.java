/*
 * Turns a dictionary entry marked up with key, pos, acceptation, orig and trans tags into styled
 * text in a TextSelectViewJinShan. setData clears the view and passes the string to initData.
 * initData runs parseData to build one plain text plus a list of typed segments with their
 * offsets. setSpannableString then lays colour, size and typeface spans over those offsets and
 * puts a clickable speaker icon on the headword line. The parsed AllData is kept so updateTextSize
 * can re-render at new sizes without parsing again.
 */
package com.sun.paiban;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.sun.layoutmanager.MainLayoutManager;
import com.sun.oxford.R;

import java.util.ArrayList;
import java.util.List;

public class TextViewPaibanJinShan {
	private Context ctx ;
	private TextSelectViewJinShan tv;
	/**
	 * Held only for callers through getCopyState and updateCopyState; nothing else in this class
	 * reads it.
	 */
	private boolean copyState=false;	//是否点击了复制
	private ClickableSpan mClickableSpan;
	/**
	 * Set by initFont: fontS, fontI, fontP and fontD all point at the same face as fontk, and
	 * initFont leaves fontKsp, fontOP and fontPinyin unset.
	 */
	Typeface fontk ,fontT, fontKsp, fontS ,fontI,fontP,fontD,fontDS,fontso,fontOP,fontPinyin;  
	/**
	 * Starts from the static MainLayoutManager.currentDic when the object is built and is
	 * overwritten by each setData call.
	 */
	int currentDic = MainLayoutManager.currentDic ;
	AllData allData ; 
	
	int playingState  = 0;
	
	//字体大小
	private int size = 1;
	//关键字
	private int keywordTextSize = 22 ;
	//例句字体大小
	public int explainTextSize = 18;
	
	/**
	 * Computed once from the initial explainTextSize (18 + 2 = 20); updateTextSize does not change
	 * it.
	 */
	public int englishTextSize = explainTextSize +2;
	
	private int imgSize = 35 ;
	

	
	
	public boolean getCopyState() {
		return copyState;
	}

	public void updateCopyState(boolean copyState) {
		this.copyState = copyState;
	}

	/**
	 * Fonts load here, so asset reads happen once per instance rather than on every render.
	 */
	public TextViewPaibanJinShan (TextSelectViewJinShan tv, Context ctx,ClickableSpan mClickableSpan) {
		this.tv = tv;
		this.ctx = ctx;
		this.mClickableSpan = mClickableSpan;
		initFont();
	}
	
	public void invalidate(){
		tv.invalidate();
	}
	
	public  TextSelectViewJinShan getTv() {
		return tv;
	}
	
	/**
	 * playingState must be stored before initData runs, because setSpannableString reads it to
	 * pick the speaker icon. The view is cleared first, so if parsing or rendering fails it stays
	 * empty.
	 */
	public void setData(String data, int currentDic, int playingState){
		tv.setText("");
		this.playingState  = playingState;
		initData(data);
		this.currentDic = currentDic ;
	}
	
    /**
     * Any exception while building spans is swallowed, leaving the view cleared.
     * LinkMovementMethod is what lets taps reach the ClickableSpan on the icon.
     */
    private void initData(String value) {
    	allData = parseData(value);
    	if(allData == null){
    		return ;
    	}
		try {
			SpannableString spDesc = setSpannableString(allData) ;
			if(spDesc == null) {
	    		return ;
	    	}
			tv.setText(spDesc);
			tv.setMovementMethod(LinkMovementMethod.getInstance());  
			
		} catch (Exception e) {
		}
	}
    
    /**
     * Appends one character at a time and checks whether the buffer now ends with a known closing
     * tag. If it does, the text between the matching opening tag and that closing tag becomes a
     * segment, and the buffer restarts. Text before the opening tag, unknown tags and anything
     * after the last closing tag are dropped. Example: "<key>go</key><pos>v.</pos>" yields "go
     * \n" at 0..9 and "v.\n" at 9..12.
     */
    private AllData parseData(String value){
    	AllData data = new AllData();
		List<DataWord> list = new ArrayList<DataWord>();
		StringBuffer temp = new StringBuffer();
		char[] ch = value.toCharArray();
		for(int i = 0; i < ch.length; i ++){
			temp.append(ch[i]);
			if(temp.toString().endsWith("</key>")){
				DataWord dw = new DataWord();
				dw.type = "key";
				dw.dataSub = temp.toString().substring(temp.toString().indexOf("<key>")+"<key>".length(), temp.toString().indexOf("</key>"));
				// The six spaces and the newline give the icon a slot; setSpannableString counts
				// back from the segment end to find it.
				dw.dataSub += "      \n";
				// start and end are offsets into the accumulated plain text, the same text the
				// SpannableString is built from, so the spans line up with their segments.
				dw.start = data.allData.toString().length();
				data.allData.append(dw.dataSub);
				dw.end = data.allData.toString().length();
				list.add(dw);
				temp = new StringBuffer();
				continue;
			}else if(temp.toString().endsWith("</pos>")){
				DataWord dw = new DataWord();
				dw.type = "pos";
				dw.dataSub = temp.toString().substring(temp.toString().indexOf("<pos>")+"<pos>".length(), temp.toString().indexOf("</pos>"));
				dw.dataSub += "\n";
				dw.start = data.allData.toString().length();
				data.allData.append(dw.dataSub);
				dw.end = data.allData.toString().length();
				list.add(dw);
				temp = new StringBuffer();
				continue;
			}else if(temp.toString().endsWith("</acceptation>")){
				DataWord dw = new DataWord();
				dw.type = "acce";
				dw.dataSub = temp.toString().substring(temp.toString().indexOf("<acceptation>")+"<acceptation>".length(), temp.toString().indexOf("</acceptation>"));
				dw.dataSub += "\n";
				dw.start = data.allData.toString().length();
				data.allData.append(dw.dataSub);
				dw.end = data.allData.toString().length();
				list.add(dw);
				temp = new StringBuffer();
				continue;
			}else if(temp.toString().endsWith("</orig>")){
				DataWord dw = new DataWord();
				dw.type = "orig";
				dw.dataSub = temp.toString().substring(temp.toString().indexOf("<orig>")+"<orig>".length(), temp.toString().indexOf("</orig>"));
				dw.dataSub += "\n";
				dw.start = data.allData.toString().length();
				data.allData.append(dw.dataSub);
				dw.end = data.allData.toString().length();
				list.add(dw);
				temp = new StringBuffer();
				continue;
			}else if(temp.toString().endsWith("</trans>")){
				DataWord dw = new DataWord();
				dw.type = "trans";
				dw.dataSub = temp.toString().substring(temp.toString().indexOf("<trans>")+"<trans>".length(), temp.toString().indexOf("</trans>"));
				dw.dataSub += "\n";
				dw.start = data.allData.toString().length();
				data.allData.append(dw.dataSub);
				dw.end = data.allData.toString().length();
				list.add(dw);
				temp = new StringBuffer();
				continue;
			}
		
		}
		data.list = list;
    	return data;
    }

	
    /**
     * fontDS is looked up by family name rather than loaded from an asset.
     */
    private void initFont(){
    	fontk = Typeface.createFromAsset(ctx.getAssets(), "font/times-new-roman.ttf");
    	fontT = Typeface.createFromAsset(ctx.getAssets(), "font/timesi.ttf");
    	fontS = fontk ; fontI= fontS; fontP=fontS;fontD=fontS;
    	fontDS = Typeface.create("宋体",Typeface.BOLD_ITALIC);
    	fontso = Typeface.createFromAsset(ctx.getAssets(), "font/phonetic.ttf");
    }
    
	/**
	 * Spans are applied per segment type over [start, end), with sizes in dip because of the true
	 * flag on AbsoluteSizeSpan. A segment type not matched here gets no styling.
	 */
	private SpannableString setSpannableString(AllData allData){
		SpannableString sp = new SpannableString(allData.allData);
		
		for(int i = 0; i < allData.list.size(); i ++){
			DataWord dw = allData.list.get(i);
			String type = dw.type;
			if(type.equals("key")){
				sp.setSpan(new AbsoluteSizeSpan(keywordTextSize,true), dw.start, dw.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new ForegroundColorSpan(Color.BLUE), dw.start, dw.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new CustomTypefaceSpan("sans-serif", fontk), dw.start, dw.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				Drawable drawable = null;
				// Value 0 shows the idle speaker and 1 the active one; the square bounds below
				// come from imgSize.
				switch (playingState) {
				case 0:
					drawable = ctx.getResources().getDrawable(R.drawable.horn);
					break;
				case 1:
					drawable = ctx.getResources().getDrawable(R.drawable.horn_on);
					break;
				}
				drawable.setBounds(0, 0, imgSize, imgSize);
				
				// For "go      \n" (start 0, end 9), end - 6 = 3 and end - 5 = 4, so the icon
				// replaces the second of the six trailing spaces, and the click span covers that
				// same single character.
				sp.setSpan(new ImageSpan(drawable), dw.end - 6, dw.end - 5,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				// 对特定文本添加Clickable事件
				sp.setSpan(mClickableSpan, dw.end - 6, dw.end - 5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			}else if(type.equals("pos")){
				sp.setSpan(new ForegroundColorSpan(Color.MAGENTA), dw.start, dw.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new AbsoluteSizeSpan(explainTextSize,true), dw.start, dw.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new CustomTypefaceSpan("fontT", fontT), dw.start, dw.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}else if(type.equals("acce")){
				sp.setSpan(new ForegroundColorSpan(Color.BLACK), dw.start, dw.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new AbsoluteSizeSpan(explainTextSize,true), dw.start, dw.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new CustomTypefaceSpan("fontT", fontS), dw.start, dw.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}else if(type.equals("orig")){
				sp.setSpan(new ForegroundColorSpan(Color.BLACK), dw.start, dw.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new AbsoluteSizeSpan(explainTextSize,true), dw.start, dw.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new CustomTypefaceSpan("fontT", fontS), dw.start, dw.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}else if(type.equals("trans")){
				sp.setSpan(new ForegroundColorSpan(Color.BLACK), dw.start, dw.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new AbsoluteSizeSpan(explainTextSize,true), dw.start, dw.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new CustomTypefaceSpan("fontT", fontS), dw.start, dw.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			
		}
		return sp;
	}
	
	
	/**
	 * 获取设置的字体大小
	 * @return
	 */
	public int getTextSize() {
		return size;
	}
	
	/**
	 * 更新字体大小
	 * @param size
	 */
	public void updateTextSize(int size) {
		// Sizes 0, 1 and 2 step the keyword and explanation sizes up. Any other value falls back
		// to the size-0 text sizes but keeps the current imgSize. The view is then rebuilt from
		// the cached parse, so a call before any setData only stores the sizes.
		this.size = size;
		
		switch (this.size) {
		case 0:
			keywordTextSize = 18 ;
	    	explainTextSize = 13;
	    	imgSize = 35 ;
			break;
		case 1:
	    	keywordTextSize = 20 ;
	    	explainTextSize = 15;
	    	imgSize = 35 ;
			break;
		case 2:
			keywordTextSize = 23 ;
	    	explainTextSize = 18;
	    	imgSize = 35 ;
			break;
		default:
	    	keywordTextSize = 18 ;
	    	explainTextSize = 13;
			break;
		}
		tv.setText("");
		if(allData != null)
			tv.setText(setSpannableString(allData));
	}
	
}
