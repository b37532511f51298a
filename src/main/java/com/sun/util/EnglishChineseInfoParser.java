/*
 * Scans an HTML page line by line and turns each block that opens at a detail div and closes at an
 * icon div into a DataInfo, returning them in page order. A block's image line gives imgUrl and
 * dataurl, and its title, text and date lines, stripped of tags by HtmlUtil.filterHtml, give
 * title, content and read. Lines outside a block are ignored, and a read error ends the scan with
 * the items gathered so far.
 */
package com.sun.util;

import com.sun.model.DataInfo;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

//双语阅读的  页面解析
public class EnglishChineseInfoParser extends BasePageParser {

    String start = "<div class=\"content\">";

    String end = " <div class=\"page\">";

    @Override
    public List<DataInfo> onParsePage(BufferedReader reader) {


        List<DataInfo> list = new ArrayList<DataInfo>();
        try {
            String html = null;

            DataInfo dataInfo = null;
            while ((html = reader.readLine()) != null) {
                if (html.contains("<div class=\"detail\">")) {
                    // A new detail div starts a fresh item; an unfinished previous one is dropped
                    // because it was never added.
                    dataInfo = new DataInfo();
                }else if (dataInfo != null){
                    if (html.contains("<img src=\"")) {
                        try{
                            String imgStart = "<img src=\"";
                            String imgEnd = "\" /></li></a>";
                            // Cuts between markers: for <a href="p"><li class="x"><img src="i"
                            // /></li></a>, imgUrl is i and dataurl is p. A missing marker makes
                            // indexOf return -1, substring throws, and the line falls through.
                            dataInfo.imgUrl = html.substring(html.indexOf(imgStart)
                                    + imgStart.length(), html.indexOf(imgEnd));


                            String dataKeyStart = "<a href=\"";
                            String dataKeyEnd = "\"><li class";
                            dataInfo.dataurl = html.substring(html.indexOf(dataKeyStart) + dataKeyStart.length(), html.indexOf(dataKeyEnd)).trim();
                            continue;
                        }catch(Exception e){
                            //特殊页面处理
                        }
                    }

                    // 页面阅读信息
                    if (dataInfo != null && html.contains("<p class=\"title\">")) {
                        dataInfo.title = HtmlUtil.filterHtml(html).trim();	//提取标题
                        continue;
                    }
                    //英文
                    if (dataInfo != null && html.contains("<p class=\"text\">")) {
                        dataInfo.content = HtmlUtil.filterHtml(html).trim(); //内容
                        continue;
                    }
                     //时间
                    if (dataInfo != null && html.contains("<span class=\"date\">")) {
                        dataInfo.read= HtmlUtil.filterHtml(html);
                        continue;
                    }


                    if (html.contains("<div class=\"icon\">")) {
                        list.add(dataInfo);
                        // 当前条目结束，等待下一个条目
                        dataInfo = null;
                    }
                }

            }
        } catch (Exception e) {
        }

        return list;
    }
}
