/*
 * Shows one article as a trimmed reader page with a day/night toggle and read-aloud. onCreate
 * reads the URL and image URL from the Intent, sets up the WebView and the mode controls, then
 * calls loadData. loadData fetches the raw HTML on a worker thread, cuts out the article body and
 * derives a letters-only text. It reports back to the UI thread through handler codes: 0 for
 * failure, 1 for content ready, 2 when the page finishes rendering. content and englishContent are
 * written by the worker and read only after message 1 or a later click.
 */
package com.jaldezo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sun.oxford.R;
import com.sun.util.AdUtil;
import com.sun.util.CommonUtil;
import com.sun.util.GlideUtil;
import com.sun.util.HtmlUtil;
import com.sun.util.MyHttpClient;
import com.sun.util.SharePreferencesUtil2;
import com.sun.util.UmengEvent;
import com.tool.GoogleTTSUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class WebviewActivity extends BaseActivity {
    WebView webview;
    ProgressBar progress;
    String url;
    String content;
    String imgUrl;
    String englishContent;
    ImageView read_text;
    View main;

    ImageView viewmode;
    RelativeLayout head;

    ImageView news_logo;
    /**
     * Passes both values under the Intent keys "URL" and "imgUrl", which onCreate reads back;
     * imgUrl may be null, and then no logo image is shown.
     */
    public static void launche(String url, Context context,String imgUrl) {
        Intent i = new Intent();
        i.putExtra("URL", url);
        i.putExtra("imgUrl", imgUrl);
        i.setClass(context, WebviewActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("URL");
        imgUrl= getIntent().getStringExtra("imgUrl");

        main = View.inflate(this, R.layout.webview, null);
        setContentView(main);
        UmengEvent.event(WebviewActivity.this,UmengEvent.english_info_detail_page);
        webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(mWebViewClient);
        webview.getSettings().setSupportZoom(false);//不支持缩放
        webview.getSettings().setBuiltInZoomControls(false);//不出现缩放工具
        webview.getSettings().setJavaScriptEnabled(true);// 支持js

        webview.getSettings().setAppCacheEnabled(true);// 支持缓存
        // 设置webview推荐使用的窗口，使html界面自适应屏幕,
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        read_text= (ImageView) findViewById(R.id.read_text);
        read_text.setOnClickListener(readTextClickListener);

        news_logo=(ImageView) findViewById(R.id.news_logo);
        head= (RelativeLayout) findViewById(R.id.head);
        viewmode= (ImageView) findViewById(R.id.viewmode);
        // initViewMode needs head, viewmode, webview and main already found, so it must stay after
        // the findViewById calls above.
        initViewMode();
        loadData();
    }

    View.OnClickListener readTextClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // englishContent stays null until loadData succeeds, so taps before then, or after a
            // failed load, do nothing.
            if(englishContent!=null){
                GoogleTTSUtil.speak(englishContent);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webview.loadUrl("http://blank");
    }

    private void iniAd() {
        LinearLayout layout_ad = (LinearLayout) findViewById(R.id.layout_ad);

        //banner
        AdUtil.initBanner(this, layout_ad);

        LinearLayout banner_600_300= (LinearLayout) findViewById(R.id.banner_600_300);
        AdUtil.initBanner_600_300(this, banner_600_300);
    }

    View.OnClickListener mOnClickListenermode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the stored mode: a stored 1 becomes -1 (night), and any other value becomes
            // 1 (day). It then re-applies the colours through initViewMode.
            int flag = SharePreferencesUtil2.getViewMode(WebviewActivity.this);
            if(flag==1){flag=-1;}else {flag=1;}
            SharePreferencesUtil2.putViewMode(WebviewActivity.this,flag);
            initViewMode();
        }
    };
    private void initViewMode() {
        // Only -1 selects night. Every other stored value, including 1, gives day mode.
        if(-1==SharePreferencesUtil2.getViewMode(this)){
            viewmode.setImageResource(R.drawable.night);
            setViewNight();
        }else{
            viewmode.setImageResource(R.drawable.sun);
            setViewSun();
        }
        viewmode.setOnClickListener(mOnClickListenermode);
    }

    private void setViewSun() {
        head.setBackgroundColor(getResources().getColor(R.color.white));
        CommonUtil.setScreenDay(this);
        webview.setBackgroundColor(getResources().getColor(R.color.white));
        main.setBackgroundColor(getResources().getColor(R.color.white));
    }
    private void setViewNight() {
        head.setBackgroundColor(getResources().getColor(R.color.night));
        CommonUtil.setScreenNight(this);
        webview.setBackgroundColor(getResources().getColor(R.color.night));
        main.setBackgroundColor(getResources().getColor(R.color.night));
    }

    private void initGiftImg(){
        ImageView gift=(ImageView) findViewById(R.id.gift);
        gift.setVisibility(View.VISIBLE);
        gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void slidingMenu(View view) {
        finish();
    }

    /**
     * Reads the page on a background thread because network I/O is not allowed on the UI thread.
     * Results reach the UI only through handler messages.
     */
    private void loadData(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    HttpURLConnection connection = MyHttpClient.getRespInputStream(url, null, 0);
                    // A null connection means the request could not be made; message 0 shows the
                    // error toast and hides the spinner.
                    if (connection == null) {
                        handler.obtainMessage(0).sendToTarget();
                        return;
                    }
                    InputStream inputStream = connection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(inputStream, "utf-8");
                    BufferedReader reader = new BufferedReader(isr);
                    StringBuffer text = new StringBuffer();
                    // If the response is empty, line is null here and the first contains call
                    // throws; the catch then sends message 0.
                    String line = reader.readLine();
                    // Collect the article body lines, skipping images, until the footer markers appear
                    boolean write=false;
                    do {
                        if(line.contains("article-p")){
                            write=true;
                            text.append(line.trim());
                        }else{
                            if((line.contains("content-right")|| line.contains("<img src=\"http://cdn.iciba.com/news/img/images/BBC_footer.jpg\"")||line.contains("<div class=\"banner_download\">"))&& write==true){
                                break;
                            }else if(write==true&&!line.contains("<img src")){
                                text.append(line.trim());
                            }
                        }
                        line=reader.readLine();
                    } while (line != null);
                    // Stripping every "</div>" keeps the closing tags of skipped wrappers out of
                    // the body that is wrapped in a bare html page in case 1.
                    content=text.toString().trim().replaceAll("</div>","");
                    englishContent=keepEnglishLetters(HtmlUtil.filterHtml(content));
                    handler.obtainMessage(1).sendToTarget();
                }catch (Exception e){
                    handler.obtainMessage(0).sendToTarget();
                }

            }
        }.start();

    }

    /**
     * Keeps only letters and space characters, then removes CJK ideographs in U+4E00 to U+9FA5,
     * because Character.isLetter also accepts them. Example: "Hi, 你好!" becomes "Hi 你好" after the
     * loop and "Hi " after replaceAll.
     */
    private String keepEnglishLetters(String input) {
        if (input.equals("")) {
            return "";
        }
        String result = "";
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isLetter(c) || Character.isSpaceChar(c))
                result += c;
        }
        result = result.replaceAll("[\\u4e00-\\u9fa5]", "");
        return result;
    }
    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Message 2 hides the spinner once the WebView has rendered, whether that is the
            // injected article or a followed link.
            handler.obtainMessage(2).sendToTarget();
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links ending in "apk" (any case) are also handed to an ACTION_VIEW Intent so another
            // app can handle the download.
            if ((url.toLowerCase().endsWith("apk"))) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent); //自定义处理下载的代码
                return false;
            }else{
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    };
    /**
     * A Handler made this way binds to the thread that creates the activity, the UI thread.
     * Because of that, the worker can post results while only this code touches views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "无法打开页面..", Toast.LENGTH_LONG).show();
                    progress.setVisibility(View.GONE);
                    break;
                // Sends the article HTML with a null base URL, so relative links in it do not
                // resolve against the source page. The ad banners are set up only after a
                // successful load.
                case 1:
                    if(imgUrl!=null){
                        news_logo.setVisibility(View.VISIBLE);
                        GlideUtil.showImage(WebviewActivity.this,news_logo, imgUrl);
                    }
                    webview.loadDataWithBaseURL(null, "<html><head></head><body>" + content + "</body>", "text/html", "utf-8", null);
                    iniAd();
                    break;
                case 2:
                    progress.setVisibility(View.GONE);
                    break;
                // Code 3 shows the spinner again, the reverse of codes 0 and 2.
                case 3:
                    progress.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
}
