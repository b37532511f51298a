/*
 * The BBC英语 channels under news.iciba.com/study/<channel>/ for the remote-sites stand-in
 * (RemoteSites), from data/bbc/lessons.txt. news.iciba.com is DailyPages' host; its handler hands
 * the /study/ paths that are not its own here (BbcPages.study).
 *   /study/<channel>/index.shtml, /study/<channel>/<n>.shtml   list page 1, n (EnglishChineseInfoParser
 *       through EnglishChineseInfoLayout): per lesson a "detail" div line, one line with
 *       <a href="<lesson>"><li class="pic"><img src="<picture>" /></li></a>, the "title" and "text"
 *       p lines, the "date" span line, and an "icon" div line that ends the item
 *   /study/<channel>/lesson_<id>.shtml   the lesson page: "article-p" starts the text (WebviewActivity,
 *       BBCVideoNewsPLayerActivity), a <video> line on a video channel's page, "content-right" ends it
 */
package sites;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BbcPages {
    private BbcPages() {}

    static final List<String> CHANNELS = List.of("authentic_real_english", "story_of_the_week", "media_english",
            "todays_phrase", "take_away_english", "q_and_a", "bbc_quiz");
    private static final Pattern PATH = Pattern.compile("/study/([a-z_]+)/(index|\\d+|lesson_\\d+)\\.shtml");

    static RemoteSites.Reply study(RemoteSites.Request r) throws IOException {
        Matcher m = PATH.matcher(r.path());
        if (!m.matches() || !CHANNELS.contains(m.group(1))) return RemoteSites.notFound();
        String channel = m.group(1), page = m.group(2).equals("index") ? "1" : m.group(2);
        boolean video = channel.equals("authentic_real_english") || channel.equals("story_of_the_week");
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>BBC英语</title></head>\n<body>\n");
        int n = 0;
        for (String line : RemoteSites.lines(RemoteSites.data("bbc", "lessons.txt"))) {
            String[] f = line.split("\\s*\\|\\s*");
            if (f.length < 8 || !f[0].equals(channel)) continue;
            String lessonUrl = "http://news.iciba.com/study/" + channel + "/lesson_" + f[2] + ".shtml";
            if (page.startsWith("lesson_") && page.equals("lesson_" + f[2])) {
                h.append("<div class=\"article\">\n<h1>").append(RemoteSites.xml(f[3])).append("</h1>\n")
                        .append("<div class=\"article-p\">\n");
                if (video) h.append("<video controls=\"controls\" src=\"//news.iciba.com/study/video/").append(f[2]).append(".mp4\"></video>\n");
                h.append("<img src=\"http://pictures.example/").append(f[6]).append(".jpg\" />\n")
                        .append("<p>").append(RemoteSites.xml(f[4])).append("</p>\n")
                        .append("<p>").append(RemoteSites.xml(f[7])).append("</p>\n</div>\n</div>\n")
                        .append("<div class=\"content-right\">\n<p>更多课程</p>\n</div>\n</body>\n</html>\n");
                return RemoteSites.text(200, "text/html; charset=utf-8", h.toString());
            }
            if (!f[1].equals(page)) continue;
            n++;
            h.append("<div class=\"detail\">\n<a href=\"").append(lessonUrl).append("\"><li class=\"pic\"><img src=\"http://pictures.example/")
                    .append(f[6]).append(".jpg\" /></li></a>\n<p class=\"title\">").append(RemoteSites.xml(f[3]))
                    .append("</p>\n<p class=\"text\">").append(RemoteSites.xml(f[4])).append("</p>\n<span class=\"date\">")
                    .append(f[5]).append("</span>\n</div>\n<div class=\"icon\">\n</div>\n");
        }
        if (n == 0) return RemoteSites.notFound();
        return RemoteSites.text(200, "text/html; charset=utf-8", h.append(" <div class=\"page\">\n</div>\n</body>\n</html>\n").toString());
    }
}
