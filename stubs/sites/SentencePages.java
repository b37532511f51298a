/*
 * dj.iciba.com for the remote-sites stand-in (RemoteSites): the example-sentence page and its
 * recordings, read by OnlineSentenseParser through DataClient (OnlineSentenseActivity,
 * OnlineSencenseLayoutManager) and played from IConts.APP_ONLINESETENSE_FOLDER.
 *   /<word>-1.html   up to 15 sentences of data/sentences/sentences.txt that contain the word
 *                    (any case, whole word); a word with none gets the page without sentences
 *   /mp3/<name>.mp3  data/sentences/<name>.mp3 (data/sentences/make-data.sh)
 * Page lines as the parser reads them: "双语例句" starts the list; after a line with
 * "stc_en_txt font_arial" the next line is the English; a line with "机器发音" holds
 * onSecondDelay('<mp3 url>'); after a line with "stc_cn_txt" the next line is the Chinese.
 */
package sites;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

final class SentencePages {
    private SentencePages() {}

    static RemoteSites.Reply djIciba(RemoteSites.Request r) throws IOException {
        String mp3 = RemoteSites.fileName(r.path().replaceFirst("^/mp3/", "/"), ".mp3");
        if (r.path().startsWith("/mp3/") && mp3 != null)
            return RemoteSites.file(RemoteSites.data("sentences", mp3 + ".mp3"), "audio/mpeg");
        String page = RemoteSites.fileName(r.path(), "-1.html");
        if (page == null) return RemoteSites.notFound();
        String word = page.toLowerCase(Locale.ROOT);
        Pattern has = Pattern.compile("\\b" + Pattern.quote(word) + "\\b", Pattern.CASE_INSENSITIVE);
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>")
                .append(RemoteSites.xml(word)).append(" - 爱词霸句库</title></head>\n<body>\n<div class=\"dj_main\">\n")
                .append("<h2 class=\"dj_title\">双语例句</h2>\n<ul class=\"dj_list\">\n");
        int n = 0;
        for (String line : RemoteSites.lines(RemoteSites.data("sentences", "sentences.txt"))) {
            String[] f = line.split("\\s*\\|\\s*");
            if (f.length < 3 || !has.matcher(f[1]).find() || n++ >= 15) continue;
            h.append("<li>\n<div class=\"stc_en_txt font_arial\">\n")
                    .append(has.matcher(RemoteSites.xml(f[1])).replaceAll("<b>$0</b>")).append("\n</div>\n")
                    .append("<a class=\"icon_laba\" title=\"机器发音\" href=\"javascript:;\" onclick=\"onSecondDelay('http://dj.iciba.com/mp3/")
                    .append(f[0]).append(".mp3');\"></a>\n<div class=\"stc_cn_txt\">\n")
                    .append(RemoteSites.xml(f[2])).append("\n</div>\n</li>\n");
        }
        if (n == 0) h.append("<li class=\"dj_none\">没有找到“").append(RemoteSites.xml(word)).append("”的例句</li>\n");
        return RemoteSites.text(200, "text/html; charset=utf-8", h.append("</ul>\n</div>\n</body>\n</html>\n").toString());
    }
}
