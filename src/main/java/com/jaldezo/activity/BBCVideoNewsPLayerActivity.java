/*
 * Fetches an article page on a background thread, takes the first video source and the article
 * body's HTML lines from it, and shows them in a WebView as a page built here. launche passes the
 * page url and a poster picture url as extras; onCreate sets up the WebView and starts loadData.
 * The worker thread writes videoUrl and content, then posts message 1 on success or 0 on any
 * failure. The handler reads those fields only after that message arrives and builds the HTML. The
 * lifecycle methods pass pause, resume and destroy on to the WebView.
 */
package com.jaldezo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sun.oxford.R;
import com.sun.util.MyHttpClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * Plays the video of a BBC lesson page, with the list's picture as its poster and the page's
 * English text below it.
 */
public class BBCVideoNewsPLayerActivity extends BaseActivity {
    WebView webview;
    ProgressBar progress;
    String url;
    String imgUrl;
    String videoUrl;
    String content;

    /**
     * A null url makes onCreate show a toast and finish; a null imgUrl only means no poster.
     */
    public static void launche(Context context, String url, String imgUrl) {
        Intent intent = new Intent();
        intent.setClass(context, BBCVideoNewsPLayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("imgUrl", imgUrl);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbc_video);
        url = getIntent().getStringExtra("url");
        imgUrl = getIntent().getStringExtra("imgUrl");
        progress = (ProgressBar) findViewById(R.id.progress);
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // Lets the built video tag start playing without needing a tap first.
        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient());
        // The check comes after the WebView setup, and the return keeps loadData from ever running
        // with a null url.
        if (url == null) {
            Toast.makeText(this, "无法访问视频与内容", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        loadData();
    }

    public void back(View v) {
        finish();
    }

    private void loadData() {
        new Thread() {
            public void run() {
                try {
                    // A null connection counts as failure and is reported as message 0, the same
                    // as an exception.
                    HttpURLConnection connection = MyHttpClient.getRespInputStream(url, null, 0);
                    if (connection == null) {
                        handler.obtainMessage(0).sendToTarget();
                        return;
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                    StringBuffer text = new StringBuffer();
                    // write turns on at the first line containing "article-p", and that line is
                    // kept too. It turns off only at a later "content-right" or banner_download
                    // line, which is left out because the loop breaks first.
                    boolean write = false;
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // 第一个 <video>/<source> 的 src 就是视频地址
                        if (videoUrl == null && (line.contains("<video") || line.contains("<source"))) {
                            // getSrc can return null when the tag has no src on that line, and
                            // then later lines are still tried.
                            videoUrl = getSrc(line);
                        }
                        if (line.contains("article-p")) {
                            write = true;
                        } else if (write && (line.contains("content-right") || line.contains("<div class=\"banner_download\">"))) {
                            break;
                        }
                        // 正文段落，不要图片和视频
                        if (write && !line.contains("<img src") && !line.contains("<video") && !line.contains("<source")) {
                            // Lines are trimmed and joined with nothing between them, so text
                            // split across two lines loses the space at the break.
                            text.append(line.trim());
                        }
                    }
                    reader.close();
                    content = text.toString().replaceAll("</div>", "");
                    handler.obtainMessage(1).sendToTarget();
                } catch (Exception e) {
                    handler.obtainMessage(0).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * The src attribute of the tag on the line; "//host/..." gets "http:" in front.
     */
    private static String getSrc(String line) {
        int start = line.indexOf("src=\"");
        if (start < 0) {
            return null;
        }
        start += "src=\"".length();
        String src = line.substring(start, line.indexOf("\"", start)).trim();
        return src.startsWith("//") ? "http:" + src : src;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The spinner is hidden for both outcomes.
            progress.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "无法打开页面..", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    StringBuffer html = new StringBuffer("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>");
                    // A missing imgUrl leaves an empty poster attribute rather than the text
                    // "null".
                    String poster = imgUrl == null ? "" : imgUrl.trim();
                    if (videoUrl != null) {
                        html.append("<video controls style=\"width:100%\" poster=\"").append(poster)
                                .append("\" src=\"").append(videoUrl).append("\"></video>");
                    } else {
                        // Without a video the picture stands in for it, and the article text is
                        // still shown below.
                        Toast.makeText(getApplicationContext(), "该页面没有视频", Toast.LENGTH_LONG).show();
                        if (imgUrl != null) {
                            html.append("<img style=\"width:100%\" src=\"").append(poster).append("\"/>");
                        }
                    }
                    html.append(content).append("</body></html>");
                    // 以页面地址为基址，相对地址的视频和图片也能加载
                    webview.loadDataWithBaseURL(url, html.toString(), "text/html", "utf-8", null);
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        webview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed here, after which onPause and onResume must not reach it.
        webview.destroy();
    }
}
