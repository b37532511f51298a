/*
 * Shows one news item passed in through an Intent and reads its plain text aloud on request.
 * onCreate takes the NewsSearchItem out of the intent and then starts a worker thread that
 * downloads the item's url. That thread keeps only the HTML between a start marker line and a stop
 * marker line. The worker and the TTS callback never touch views directly. They post message codes
 * to the handler field, which runs on the main thread: 0 shows the plain-text fallback, 1 shows
 * the parsed HTML, and 3 resets the play icon and loads an interaction ad.
 */
package com.jaldezo.activity.chinadaily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.layoutmanager.data.NewsSearchItem;
import com.sun.oxford.R;
import com.sun.util.AdUtil;
import com.sun.util.GlideUtil;
import com.sun.util.MyHttpClient;
import com.sun.util.UmengEvent;
import com.tool.GoogleTTSUtil;
import com.jaldezo.activity.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class ChinaDailyNewsDetailActivity extends BaseActivity {
    // View
    ImageView play;
    // Data
    NewsSearchItem data;
    /**
     * Holds the joined HTML fragment. It is written on the worker thread before message 1 is sent,
     * and read in the handler only for that message.
     */
    String formatContent;

    /**
     * The extra key "NewsSearchItem" must match the one read with getSerializableExtra in
     * onCreate.
     */
    public static void launch(Context context, NewsSearchItem searchItem) {
        Intent intent = new Intent();
        intent.setClass(context, ChinaDailyNewsDetailActivity.class);
        intent.putExtra("NewsSearchItem", searchItem);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdnews_detail);
        // data must be set before loadFormatContent and showData, since both dereference it
        // without a null check.
        data = (NewsSearchItem) getIntent().getSerializableExtra("NewsSearchItem");
        setTitle("资讯阅读");
        GoogleTTSUtil.init(this);
        // The listener is registered before the play button exists, so no speak call can happen
        // without it.
        GoogleTTSUtil.setOnUtteranceProgressListener(utteranceProgressListener);

        loadFormatContent();
        showData();
        initAd();
    }

    private void initAd() {
        AdUtil.initBanner_600_300(this, (LinearLayout) findViewById(R.id.layout_big_banner));
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs the blocking network read off the main thread. Each outcome reports back through the
     * handler: a null connection or any exception sends 0, and success sends 1.
     */
    private void loadFormatContent() {
        new Thread() {
            public void run() {
                try {
                    StringBuffer sb = new StringBuffer();
                    HttpURLConnection conn = MyHttpClient.getRespInputStream(data.url, null, 0);
                    if (conn == null) {
                        handler.obtainMessage(0).sendToTarget();
                        return;
                    }
                    InputStream in = conn.getInputStream();

                    InputStreamReader inr = new InputStreamReader(in, "utf-8");
                    BufferedReader reader = new BufferedReader(inr);
                    // An empty response leaves line null, so line.contains throws. The catch turns
                    // that into message 0 and the plain text is shown.
                    String line = reader.readLine();
                    boolean skipLines = true;
                    do {
                        // 开始读内容
                        if (line.contains("</figure>") || line.contains("id=\"Content\"")) {
                            skipLines = false;
                            line = reader.readLine();
                            continue;
                        }
                        if (skipLines) {
                            line = reader.readLine();
                            continue;
                        }

                        // Stops at the first pager or footer marker and keeps everything read so
                        // far. Example: the lines "x</figure>", "<p>A</p>", "  <p>B</p>" and
                        // "<!--/enpcontent-->" give formatContent "<p>A</p><p>B</p>".
                        if (line.contains("selectpage")
                                || line.contains("</p><p align=\"center\">")
                                || line.contains("<!--/enpcontent-->")) {
                            break;
                        }
                        // Lines are trimmed and joined without a separator, so any text split
                        // across lines loses the space between its parts.
                        sb.append(line.trim());
                        line = reader.readLine();
                    } while (line != null);
                    formatContent = sb.toString().trim();
                    handler.obtainMessage(1).sendToTarget();

                } catch (Exception e) {
                    handler.obtainMessage(0).sendToTarget();
                }
            }
        }.start();
    }

    private void showData() {
        ((TextView) findViewById(R.id.time)).setText(data.pubDateStr);
        ((TextView) findViewById(R.id.news_title)).setText(data.title);
        ImageView image = (ImageView) findViewById(R.id.image);
        // Uses only the first thumbnail. The ImageView is hidden when the list is null or empty.
        if (data.thumbnails != null && data.thumbnails.size() > 0)
            GlideUtil.showImage(this, image, data.thumbnails.get(0));
        else
            image.setVisibility(View.GONE);

        play = (ImageView) findViewById(R.id.play);
        play.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.sound_default));
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSpeaking alone decides between start and stop, and the icon is swapped to
                // match. The TTS text is always data.plainText, never the parsed HTML.
                if (!GoogleTTSUtil.isSpeaking()) {
                    play.setImageDrawable(ContextCompat.getDrawable(ChinaDailyNewsDetailActivity.this, R.drawable.sound_playing));
                    GoogleTTSUtil.speak(data.plainText);
                    UmengEvent.event(v.getContext(), UmengEvent.word_news_tts);
                } else {
                    GoogleTTSUtil.stop();
                    play.setImageDrawable(ContextCompat.getDrawable(ChinaDailyNewsDetailActivity.this, R.drawable.sound_default));
                }
            }
        });
    }

    UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
        public void onDone(String utteranceId) {
            // Goes through the handler so that the icon reset and the ad load run on the main
            // thread.
            handler.sendEmptyMessage(3);
        }

        public void onError(String utteranceId) {
            Toast.makeText(ChinaDailyNewsDetailActivity.this, "TTS 异常", Toast.LENGTH_LONG).show();
        }

        public void onStart(String utteranceId) {
        }
    };
    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main looper. That is what lets the worker thread's sendToTarget update views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ((TextView)findViewById(R.id.news_detail)).setText(data.plainText);
                    break;
                case 1:
                    ((TextView)findViewById(R.id.news_detail)).setText(Html.fromHtml(formatContent));
                    break;
                case 2:
                    play.setImageDrawable(ContextCompat.getDrawable(ChinaDailyNewsDetailActivity.this, R.drawable.sound_playing));
                    break;
                case 3:
                    play.setImageDrawable(ContextCompat.getDrawable(ChinaDailyNewsDetailActivity.this, R.drawable.sound_default));
                    // Code 3 has no break. It is the last case, so nothing falls through.
                    AdUtil.loadInteractionAd(ChinaDailyNewsDetailActivity.this);
            }
        }
    };

}
