/*
 * Scans an HTML listing page line by line and turns each item block into a DataInfo. A marker line
 * starts a new entry. Later lines fill its image, link, text and read count until a title or count
 * line closes it. The entry is added to the list when it is created, so partly filled entries are
 * returned too.
 */
package com.sun.layoutmanager.parser;

import com.sun.model.DataInfo;
import com.sun.util.BasePageParser;
import com.sun.util.HtmlUtil;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

public class VideoListParser extends BasePageParser{


	@Override
	public List<DataInfo> onParsePage(BufferedReader reader) {
			List<DataInfo> list = new ArrayList<DataInfo>();
			DataInfo dataInfo = null;
			try {
				
				String line;
				boolean inEntry = false;
				while( ( line = reader.readLine())!=null )
				{
					// Each item marker starts a new entry; its fields are read from the following lines
					// until the title or read count ends it.
					if(line.contains("<span class=\"tw3_01_2_p\">") ||line.contains("<div class=\"twBox1")){
						
						dataInfo = new DataInfo();
						list.add(dataInfo);
						inEntry = true;
					}
					
					else if(inEntry==true){
						if(line.contains("<img width")){
							try{
								// The image address is the text between src=" and " />, prefixed
								// with "http:". A line without both markers throws, and imgUrl
								// stays unset.
								dataInfo.imgUrl = ("http:"+ line.substring(line.indexOf("src=\"") +"src=\"".length(),line.indexOf("\" />")).trim());
							}catch(Exception e1){
								
							}
						}else if(line.contains("<h4><a shape=\"rect\"") || line.contains("<a target=\"_blank\"")){
							try{
								dataInfo.content = (HtmlUtil.filterHtml(line).trim());
								dataInfo.dataurl = ("http:"+line.substring(line.indexOf("href=\"")+"href=\"".length(),line.indexOf("\">")).trim());
							}catch(Exception e2){
								
							}
							// Reached only on lines that also matched the anchor test. lastIndexOf
							// makes the href run to the final "> on the line.
							if(line.contains("<div class=\"twBox_t1\">")){
								try{
									dataInfo.content = (HtmlUtil.filterHtml(line).trim());
									dataInfo.dataurl = ("http:"+line.substring(line.indexOf("href=\"")+"href=\"".length(),line.lastIndexOf("\">")).trim());
								}catch(Exception e1){
								}
							}
							
						}else if(line.contains("<h3>")){
							dataInfo.content = (HtmlUtil.filterHtml(line).trim());
							// Closing the entry makes later lines be ignored until the next
							// marker.
							inEntry = false;
						}else if(line.contains("<b>")){
							dataInfo.read = (HtmlUtil.filterHtml(line).trim());
							inEntry = false;
						}
					}
				
				}
			}catch(Exception e){
				
			}
	
			return list;
		}
}
