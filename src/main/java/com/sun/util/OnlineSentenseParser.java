/*
 * Scans an HTML page line by line for bilingual example sentences, ignoring lines until one
 * contains "双语例句". After that, an English-sentence marker starts a new OnlineSentense filled from
 * the next line with tags stripped. A machine-pronunciation line supplies the mp3 address, and a
 * Chinese-sentence marker fills the translation from the next line and adds the entry. Any
 * exception ends parsing and returns the entries gathered so far.
 */
package com.sun.util;

import com.sun.model.OnlineSentense;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

public class OnlineSentenseParser extends BasePageParser {

	@SuppressWarnings("unchecked")
	@Override
	public List onParsePage(BufferedReader br)
	{
		List<OnlineSentense> list = new ArrayList<OnlineSentense>();
		String current = null;
        int state=0;//0:不符合解析条件 1:符合类型
		OnlineSentense onlineSentense=null;
		try
		{
			while ((current = br.readLine()) != null)
			{
				{
					
					//0:定位起始点
					if(current.contains("双语例句")){
						state=1;
						continue;
					}
					if(state!=0 && current.contains("stc_en_txt font_arial")){//英文语句
						onlineSentense=new OnlineSentense();
						current=br.readLine();
						onlineSentense.stc_en_txt=HtmlUtil.filterHtml(current.trim()).trim();
					}
					if(state!=0 && current.contains("机器发音")){
						// Takes the text from just after "onSecondDelay('" through ".mp3", e.g.
						// "...onSecondDelay('a/b.mp3')" gives "a/b.mp3".
						onlineSentense.tts=current.substring(current.indexOf("onSecondDelay('")+"onSecondDelay('".length(),
								current.lastIndexOf(".mp3")+".mp3".length()).trim();
					}
					if(state!=0 && current.contains("stc_cn_txt")){//中文语句(双语语句)
						current=br.readLine();
						onlineSentense.stc_cn_txt=HtmlUtil.filterHtml(current.trim()).trim();
						
						list.add(onlineSentense);
					}
					if(list.size()>=15)return list; //只获取前15条例句
				}
			}
		} catch (Exception e)
		{
			return list;
		}
		return list;
	}

}
