/*
 * Opens a page URL passed in the intent, downloads that page's HTML on a worker thread and scans
 * it line by line for the video player's source URL and the paragraph text that follows it. The
 * worker stores the results in fields and signals the main-thread handler with message 1 (success)
 * or 0 (failure). On success the handler loads the video into the WebView, fills the text box and
 * only then loads the banner ads. A reward-video listener preloads the next video and, after an ad
 * closes, clicks the WebView. Pause, resume and destroy are forwarded to the WebView.
 */
package com.jaldezo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.sun.oxford.R;
import com.sun.util.AdUtil;
import com.sun.util.AppParamsUtil;
import com.sun.util.GDTBannerView;
import com.sun.util.MyHttpClient;
import com.sun.util.UmengEvent;
import com.tool.VideoRewardManager;
import com.ralvotix.RewardUpdateListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

public class ChinaDailyPlayVideoNewsActivity extends BaseActivity{
    WebView videoWebView;
    EditText editTextContent;
    LinearLayout layout_ad;
    String videoPageUrl;
    String videoUrl;
    String englishContent;
    boolean isLoadVideoAd=false;

    /**
     * The extra key written here must match the one onCreate reads.
     */
    public static void launche(Context context, String videoPageUrl) {
        Intent intent = new Intent();
        intent.setClass(context, ChinaDailyPlayVideoNewsActivity.class);
        intent.putExtra("videoPageUrl", videoPageUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video);
        // A missing URL leaves nothing to load, so a toast is shown and the activity is finished.
        videoPageUrl=getIntent().getStringExtra("videoPageUrl");
        if(videoPageUrl==null){
            Toast.makeText(this,"无法访问视频与内容",Toast.LENGTH_LONG).show();
            finish();
        }
        layout_ad= (LinearLayout) findViewById(R.id.layout_ad);
        // Logs an analytics event for every touch on the ad container; returning false leaves the
        // touch unconsumed so the ad views inside still get it.
        layout_ad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                UmengEvent.event(ChinaDailyPlayVideoNewsActivity.this,UmengEvent.china_daily_click_big_banner);
                return false;
            }
        });
        videoWebView= (WebView) findViewById(R.id.video_layout);
        editTextContent= (EditText) findViewById(R.id.english_content);
        // Views must be looked up before loadData runs, because the handler later writes into
        // videoWebView and editTextContent.
        setTitle();
        //加载设置
        initWebViewSetting();
        loadData();
    }
    /**
     * Runs only when the release flag is set; the listener is registered before loadVideo so load
     * callbacks reach mRewardUpdateListener.
     */
    private void loadRewardVideoAd() {
        if(AppParamsUtil.getReleaseFlag(this)){
            VideoRewardManager.getInstance(this).setUpdateListener(mRewardUpdateListener);
            VideoRewardManager.getInstance(this).loadVideo();
        }
    }
    private void showVideoAd() {
        VideoRewardManager.getInstance(this).showVideo();
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSetting() {
        videoWebView.getSettings().setJavaScriptEnabled(true);
        videoWebView.getSettings().setUseWideViewPort(true);
        videoWebView.getSettings().setLoadWithOverviewMode(true);
        videoWebView.getSettings().setAllowFileAccess(false);
        videoWebView.getSettings().setSupportZoom(true);
        videoWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // The setter is invoked through reflection only on API 16 and up; any failure is only
        // printed and the other settings still apply.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Class<?> clazz = videoWebView.getSettings().getClass();
                Method method = clazz.getMethod(
                        "setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(videoWebView.getSettings(), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Lets the page start playback without a tap; DOM storage is turned on for page scripts
        // that need it.
        videoWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        videoWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        videoWebView.getSettings().setDomStorageEnabled(true);
        videoWebView.setWebChromeClient(new WebChromeClient());
        videoWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        // Lets https pages load http subresources on API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            videoWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }
    private void setTitle() {
        ((TextView)findViewById(R.id.title)).setText("视频播放");
    }

    public void back(View v){
        finish();
    }
    /**
     * Network and parsing run off the main thread; videoUrl and englishContent are written before
     * message 1 is sent, so the handler reads finished values.
     */
    private void loadData(){
        new Thread(){
            public void run() {
                try {
                    StringBuffer text=new StringBuffer();
                    HttpURLConnection urlConnection = MyHttpClient.getRespInputStream(videoPageUrl,null,0);
                    // No connection counts as a failure and posts message 0.
                    if(urlConnection==null){
                        handler.obtainMessage(0).sendToTarget();
                        return;
                    }
                    InputStream inputStream =urlConnection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    String line = reader.readLine();
                    boolean beginGetVideo=false;
                    // Text is collected only after the line holding the player frame has been
                    // found. That line's src value is cut out between src=" and the last ">,
                    // trimmed and prefixed with "http:", so a protocol-relative value that starts
                    // with "//" becomes an http URL.
                    do {
                        if(line.contains("id=\"playerFrame\"")){
                            videoUrl="http:"+line.substring(line.indexOf("src=\"")+"src=\"".length(),line.lastIndexOf("\">")).trim();
                            beginGetVideo=true;
                        }else if(beginGetVideo && line.contains("<p>")){
                            text.append(line.trim().replaceAll("<p>","")
                                    .replaceAll("</p>","\n    ")
                                    .replaceAll("<em>","")
                                    .replaceAll("</em>","")
                                    .replaceAll("<strong>","")
                                    .replaceAll("</strong>","")
                                    .replaceAll("</br>","\n    ")
                                    .replaceAll("&nbsp;","")
                                    .replaceAll("&quot;","\n    ")
                            );
                            // The first paragraph line containing "<strong><em>" is appended and
                            // then ends the scan.
                            if(line.contains("<strong><em>")){
                                break;
                            }
                        }

                        line = reader.readLine();
                    }while(line != null);
                    englishContent=text.toString();
                    handler.obtainMessage(1).sendToTarget();
                } catch (Exception e) {
                    handler.obtainMessage(0).sendToTarget();
                }
            }
        }.start();
    }
    /**
     * Built during field initialisation, so it uses the main looper and its callbacks can touch
     * views. Message 0 shows an error toast; message 1 applies the parsed results and then loads
     * the banners.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "无法打开页面..", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    videoWebView.loadUrl(videoUrl);
                    editTextContent.setText(englishContent);
                    LinearLayout linearLayout= (LinearLayout) findViewById(R.id.banner);
                    ImageView close_banner= (ImageView) findViewById(R.id.close);
                    GDTBannerView.loadGDTBanner(ChinaDailyPlayVideoNewsActivity.this,linearLayout,close_banner);
                    initAd();
                    break;
            }
        }
    };

    /**
     * Both callbacks request a new video so the next one is preloaded; closing an ad also
     * schedules mHandler one second later.
     */
    RewardUpdateListener mRewardUpdateListener = new RewardUpdateListener() {
        @Override
        public void onUpdate() {
            VideoRewardManager.getInstance(ChinaDailyPlayVideoNewsActivity.this).loadVideo();
        }

        @Override
        public void onAdClosed() {
            VideoRewardManager.getInstance(ChinaDailyPlayVideoNewsActivity.this).loadVideo();
            mHandler.sendEmptyMessageDelayed(0,1000);
        }
        };
    /**
     * Ignores the message contents and simply clicks the WebView.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            videoWebView.performClick();
        }
    };
    /**
     * Forwards any touch as a click on the WebView without consuming it.
     */
    View.OnTouchListener mOnTouchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            videoWebView.performClick();
            return false;
        }
    };
    /**
     * Pausing the WebView stops page media and scripts while the activity is hidden; onResume
     * undoes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            videoWebView.onPause();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            videoWebView.onResume();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timers are shared by all WebViews in the process, so they are resumed before this one is
        // destroyed.
        videoWebView.resumeTimers();
        videoWebView.destroy();
    }
    /**
     * Close, complete and skip all show the same hint toast; show and bar-click do nothing.
     */
    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenAdListener=new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener(){

        @Override
        public void onAdShow() {

        }

        @Override
        public void onAdVideoBarClick() {

        }

        @Override
        public void onAdClose() {
            Toast.makeText(ChinaDailyPlayVideoNewsActivity.this,"再点一词视频就可以播放啦<!!>",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onVideoComplete() {
            Toast.makeText(ChinaDailyPlayVideoNewsActivity.this,"再点一词视频就可以播放啦<!!>",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSkippedVideo() {
            Toast.makeText(ChinaDailyPlayVideoNewsActivity.this,"再点一词视频就可以播放啦<!!>",Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Fills layout_ad with a banner from AdUtil; it is called only after a successful page load.
     */
    private void initAd() {
        AdUtil.initBanner_600_300(this,layout_ad);
    }
}
