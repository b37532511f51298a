/*
 * DailyPages: news.iciba.com and cdn.iciba.com for 每日英文 (CiBaNewsLayoutManager), registered in
 * RemoteSites.HOSTS. Each page has the lines its reader looks for, from data/daily/:
 *   /appv3/wwwroot/ds.php?page=N   EngPageParser (每日一句, 3 a page)         sentences.txt
 *   /dailysentence/detail-<date>.html  EnglishDailyLayout.getEngDetail (li en / li cn; no li en
 *                                  where the full English is given empty)
 *   /dailyword-N.html              WordDailyParser (每日单词, 16 a page)       words.txt
 *   /study/<channel>/index.shtml, 2.shtml  EnglishChineseInfoParser (3 a page) articles.txt
 *   /study/<channel>/<id>.shtml    WebviewActivity (article-p ... content-right)
 *   other /study/ paths            the BBC channels: BbcPages.study
 *   cdn.iciba.com /news/word/big_<date>b.jpg, /news/word/dw_<word>.jpg, /news/img/<id>.jpg
 *                 (pictures/sentence|word|article.jpg), /news/word/<word>.mp3 and
 *                 /news/tts/<date>.mp3 (media/<word>.mp3, media/<date>.mp3)
 */
package sites;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class DailyPages {
    static final String NEWS = "http://news.iciba.com", CDN = "http://cdn.iciba.com";

    private DailyPages() {}

    private static List<String[]> rows(String name) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String l : RemoteSites.lines(RemoteSites.data("daily", name))) out.add(l.split("\\s*\\|\\s*"));
        return out;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        return page < 1 || from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static RemoteSites.Reply html(String body) {
        return RemoteSites.text(200, "text/html; charset=utf-8",
                "<html>\n<head><meta charset=\"utf-8\"></head>\n<body>\n" + body + "</body>\n</html>\n");
    }

    private static int num(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return 0; }
    }

    static RemoteSites.Reply news(RemoteSites.Request r) throws IOException {
        String p = r.path();
        if (p.equals("/appv3/wwwroot/ds.php")) return sentences(num(r.query().getOrDefault("page", "1")));
        if (p.startsWith("/dailysentence/detail-") && p.endsWith(".html"))
            return sentence(p.substring("/dailysentence/detail-".length(), p.length() - 5));
        if (p.matches("/dailyword-\\d+\\.html")) return words(num(p.replaceAll("\\D", "")));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/study/(dianjin|syxw|meiwen)/(\\w+)\\.shtml").matcher(p);
        if (m.matches()) return m.group(2).equals("index") ? articles(m.group(1), 1)
                : m.group(2).matches("\\d+") ? articles(m.group(1), num(m.group(2))) : article(m.group(1), m.group(2));
        if (p.startsWith("/study/")) return BbcPages.study(r);  // the BBC channels
        return RemoteSites.notFound();
    }

    static RemoteSites.Reply sentences(int page) throws IOException {
        StringBuilder b = new StringBuilder("<div class=\"fl dailyEtext\">\n");
        for (String[] s : page(rows("sentences.txt"), page, 3)) {
            b.append("<a href=\"").append(NEWS).append("/dailysentence/detail-").append(s[0]).append(".html\">")
                    .append("<img alt=\"词霸每日一句\" src=\"").append(CDN).append("/news/word/").append(s[0]).append(".jpg\"></a>\n")
                    .append("<ul>\n<li class=\"c_l_m_en\"><a href=\"").append(NEWS).append("/dailysentence/detail-").append(s[0])
                    .append(".html\" target=\"_blank\">").append(s[1]).append("</a><span onclick=\"iciba_common_top_onSecondDelay('")
                    .append(CDN).append("/news/tts/").append(s[0]).append(".mp3')\"></span></li>\n")
                    .append("<li class=\"c_l_m_cn\">").append(s[2]).append("</li>\n</ul>\n");
        }
        return html(b.append("</div>\n<!-- Baidu Button START -->\n").toString());
    }

    static RemoteSites.Reply sentence(String date) throws IOException {
        for (String[] s : rows("sentences.txt"))
            if (s[0].equals(date)) return html("<ul class=\"detail\">\n" + (s.length > 3 && s[3].isEmpty() ? ""
                    : "<li class=\"en\">" + (s.length > 3 ? s[3] : s[1]) + "</li>\n") + "<li class=\"cn\">" + (s.length > 4 ? s[4] : s[2]) + "</li>\n</ul>\n");
        return RemoteSites.notFound();
    }

    static RemoteSites.Reply words(int page) throws IOException {
        StringBuilder b = new StringBuilder("<div class=\"wordList cl\">\n");
        for (String[] w : page(rows("words.txt"), page, 16)) {
            b.append("<a href=\"./dailyword_").append(w[0]).append(".html\" wid=\"").append(w[0]).append("\"><img src=\"")
                    .append(CDN).append("/news/word/dw_").append(w[0]).append(".jpg\" /></a>\n<a id=\"word\" href=\"#\"")
                    .append(w.length > 1 ? " onclick=\"asplay('" + CDN + "/news/word/" + w[0] + ".mp3')\"" : "")
                    .append(">").append(w[0]).append("</a>\n");
        }
        return html(b.append("</div>\n<!-- Baidu Button START -->\n").toString());
    }

    static RemoteSites.Reply articles(String channel, int page) throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String[] a : rows("articles.txt")) if (a[0].equals(channel)) list.add(a);
        StringBuilder b = new StringBuilder("<div class=\"content\">\n");
        for (String[] a : page(list, page, 3)) {
            b.append("<div class=\"detail\">\n<a href=\"").append(NEWS).append("/study/").append(channel).append('/').append(a[1])
                    .append(".shtml\"><li class=\"img\"><img src=\"").append(CDN).append("/news/img/").append(a[1]).append(".jpg\" /></li></a>\n")
                    .append("<p class=\"title\">").append(a[3]).append("</p>\n<p class=\"text\">").append(a[4]).append("</p>\n")
                    .append("<span class=\"date\">").append(a[2]).append("</span>\n<div class=\"icon\"></div>\n</div>\n");
        }
        return html(b.append("</div>\n <div class=\"page\"></div>\n").toString());
    }

    static RemoteSites.Reply article(String channel, String id) throws IOException {
        for (String[] a : rows("articles.txt"))
            if (a[0].equals(channel) && a[1].equals(id))
                return html("<div class=\"content-left\">\n<h1>" + a[3] + "</h1>\n<div class=\"article-p\">\n<p>" + a[5] + "</p>\n<p><img src=\""
                        + CDN + "/news/img/" + id + ".jpg\" /></p>\n<p>" + a[6] + "</p>\n</div>\n</div>\n<div class=\"content-right\">\n<p>Related</p>\n</div>\n");
        return RemoteSites.notFound();
    }

    static RemoteSites.Reply cdn(RemoteSites.Request r) throws IOException {
        String p = r.path(), name = p.replaceFirst("^.*/", "").replaceFirst("\\.\\w+$", "");
        for (String[] s : rows("sentences.txt")) {
            if (p.equals("/news/word/big_" + s[0] + "b.jpg")) return RemoteSites.file(RemoteSites.data("daily", "pictures", "sentence.jpg"), "image/jpeg");
            if (p.equals("/news/tts/" + s[0] + ".mp3")) return RemoteSites.file(RemoteSites.data("daily", "media", s[0] + ".mp3"), "audio/mpeg");
        }
        for (String[] w : rows("words.txt")) {
            if (p.equals("/news/word/dw_" + w[0] + ".jpg")) return RemoteSites.file(RemoteSites.data("daily", "pictures", "word.jpg"), "image/jpeg");
            if (p.equals("/news/word/" + w[0] + ".mp3") && w.length > 1) return RemoteSites.file(RemoteSites.data("daily", "media", name + ".mp3"), "audio/mpeg");
        }
        for (String[] a : rows("articles.txt"))
            if (p.equals("/news/img/" + a[1] + ".jpg")) return RemoteSites.file(RemoteSites.data("daily", "pictures", "article.jpg"), "image/jpeg");
        return RemoteSites.notFound();
    }
}
