/*
 * Displays example sentences for the word passed in the launch intent, with audio, copy, share,
 * bookmark and ad actions on each sentence. A worker thread fetches and parses the page into
 * listDataTemp and posts a result code to handler. On the main thread, handler appends the result
 * to listData and refreshes ListAdapter. listData is the shared store: the adapter binds rows from
 * it, and onSpeak reads a row's audio URL from it by position on a background thread. Audio is
 * cached as word-position mp3 files: onSpeak downloads a file if it is absent, then posts code 2
 * so the main thread plays it with one reused MediaPlayer.
 */
package com.jaldezo.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.model.OnlineSentense;
import com.sun.oxford.R;
import com.sun.util.AdUtil;
import com.sun.util.DataClient;
import com.sun.util.IConts;
import com.sun.util.MyHttpClient;
import com.sun.util.NetWorkUtil;
import com.sun.util.OnlineSentenseParser;
import com.sun.util.ShareSdkUtil;
import com.sun.util.UmengEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class OnlineSentenseActivity extends BaseActivity {
    ListView listview;
    Context ctx;
    Thread thread;
    OnlineSentenseParser parser;
    String file, word;
    LinearLayout mBannerContainer;
    FinalDb mFinalDb;
    ImageView icon;
    /**
     * Controls the gift icon in every row; at its default of false, each bound row hides that
     * icon.
     */
    boolean showPop;

    /**
     * Runs on the main thread and hides both the banner container and its close icon. It handles
     * the delayed message scheduled by the close icon's touch listener, so both views must already
     * have been found in initAd.
     */
    Handler bannerAdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mBannerContainer.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
        }
    };

    /**
     * Starts this screen for a word. The "word" extra set here is what onCreate reads for the
     * title and for every URL and file name built later.
     */
    public static void launche(Context ctx, String word) {
        Intent intent = new Intent();
        intent.setClass(ctx, OnlineSentenseActivity.class);
        intent.putExtra("word", word);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinesentense);
        mFinalDb = FinalDb.create(this);
        ctx = this;
        word = getIntent().getStringExtra("word");
        ((TextView) findViewById(R.id.title)).setText(word);
        listview = (ListView) findViewById(R.id.listview);
        // The adapter is attached before loadData starts the worker, because the result message
        // calls adapter.notifyDataSetChanged. The parser is also created before the worker, since
        // the worker uses it.
        adapter = new ListAdapter();
        listview.setAdapter(adapter);
        parser = new OnlineSentenseParser();
        loadData();
        initAd();
    }


    private void initAd() {
        // Views are looked up only on the first call, so calling initAd again reuses them.
        if (mBannerContainer == null) {
            mBannerContainer = (LinearLayout) this.findViewById(R.id.layout_ad);
        }
        mBannerContainer.setVisibility(View.VISIBLE);
        AdUtil.initBanner(this, mBannerContainer);
        if (icon == null) {
            icon = (ImageView) findViewById(R.id.icon);
        }

        // touching the close icon hides the banner a second later
        icon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each delivered touch event schedules another hide message 1000 ms later.
                // Returning false leaves the event unconsumed, so the view's own handling still
                // runs.
                bannerAdHandler.sendEmptyMessageDelayed(0, 1000);
                return false;
            }
        });
    }

    private void loadData() {
        thread = new Thread() {
            public void run() {
                try {
                    // Only the first page is requested; page index 1 is part of the URL. The cache
                    // file name depends on the word alone, e.g. word "run" gives
                    // "OnlineSentenserun.html".
                    String url = "http://dj.iciba.com/" + word + "-" + 1 + ".html";
                    file = "OnlineSentense" + word + ".html";
                    Log.e("loadData", "url:" + url);
                    listDataTemp = DataClient.requestPageData(ctx, url, parser, file);
                    // The result is reported as a message so that the list is only changed on the
                    // main thread: 1 for a non-empty list, -1 for a null or empty one.
                    if (listDataTemp != null && listDataTemp.size() > 0) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    List<OnlineSentense> listDataTemp;
    List<OnlineSentense> listData = new ArrayList<OnlineSentense>();
    ListAdapter adapter;

    /**
     * Message codes are -1 for load or playback failure, 1 for page parsed, 2 to play the cached
     * mp3 for row arg1, 3 for download starting and 4 for no network. Because this runs on the
     * main thread, changes to listData and the adapter stay off worker threads.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1: {
                    break;
                }
                case 1: {
                    // Appends rather than replaces, so rows already shown stay and the new ones
                    // follow them.
                    listData.addAll(listDataTemp);
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 2: {
                    int number = msg.arg1;
                    // The path matches the one onSpeak writes: folder, separator, word, "-", row
                    // index, ".mp3". For example, word "run" and row 2 give run-2.mp3. Only arg1
                    // is read here; obj is not used.
                    File file = new File(IConts.APP_ONLINESETENSE_FOLDER + File.separator + word + "-" + number + ".mp3");
                    // One player is created lazily and reused. reset returns it to the idle state,
                    // so setDataSource is allowed even if a previous clip was playing.
                    if (mMediaPlayer == null) {
                        mMediaPlayer = new MediaPlayer();
                    }
                    mMediaPlayer.reset();
                    try {
                        mMediaPlayer.setDataSource(file.getAbsolutePath());
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                            }
                        });
                        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                        // Preparation runs off the main thread, and playback starts in onPrepared
                        // once the clip is ready. Errors from an absent or unreadable file are
                        // only logged.
                        mMediaPlayer.prepareAsync();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 3: {
                    break;
                }
                case 4: {
                    Toast.makeText(ctx, "网络未打开哦..", Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };
    MediaPlayer mMediaPlayer = null;

    /**
     * Entry point from the row's sound button; it passes the position unchanged to onSpeak.
     */
    public void onSpeakWord(int pos) {
        onSpeak(pos);
    }

    /**
     * File work runs on a new thread because it may do disk and network I/O, and results reach the
     * UI only through handler. number is a position in listData and also names the cache file.
     */
    public void onSpeak(final int number) {
        new Thread() {
            public void run() {
                try {
                    File dir = new File(IConts.APP_ONLINESETENSE_FOLDER);
                    // Creates the cache folder, including parents, if it is absent or if the path
                    // is not a directory.
                    if (!dir.exists() || !dir.isDirectory()) {
                        dir.mkdirs();
                    }
                    File musicFile = new File(dir.getAbsolutePath() + File.separator + word + "-" + number + ".mp3");
                    // A cached file skips both the network check and the download and goes
                    // straight to playback.
                    if (!musicFile.exists()) {
                        // Without a network connection, code 4 shows a toast and nothing is
                        // downloaded or played.
                        if (!NetWorkUtil.checkNetStatus(ctx)) {
                            Message msg = new Message();
                            msg.what = 4;
                            msg.arg1 = number;
                            handler.sendMessage(msg);
                            return;
                        }
                        Message msg = new Message();
                        msg.what = 3;
                        msg.arg1 = number;
                        handler.sendMessage(msg);
                        // The file is created before the download starts, so later calls see it as
                        // present. A failed download removes it again, so a later tap retries.
                        musicFile.createNewFile();
                        // Copies in 4096-byte chunks; the loop ends when read returns 0 or -1.
                        byte[] buffer = new byte[4096];
                        // The audio URL is the tts field of the row at this position.
                        // Try-with-resources closes both streams whether or not the copy succeeds.
                        try (InputStream is = MyHttpClient.getRespInputStream(listData.get(number).tts, null, 0).getInputStream();
                             FileOutputStream fos = new FileOutputStream(musicFile)) {
                            int len = 0;
                            while ((len = is.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);
                                fos.flush();
                            }
                        } catch (Exception e) {
                            musicFile.delete();
                            // Rethrowing skips the play message; the outer catch then posts -1.
                            throw e;
                        }
                        Message msg1 = new Message();
                        msg1.obj = listData.get(number).tts;
                        msg1.what = 2;
                        msg1.arg1 = number;
                        handler.sendMessage(msg1);
                    } else {
                        Message msg2 = new Message();
                        msg2.obj = listData.get(number).tts;
                        msg2.what = 2;
                        msg2.arg1 = number;
                        handler.sendMessage(msg2);
                    }
                } catch (Exception e) {
                    // Any failure, including a position outside listData, ends with code -1 and no
                    // playback.
                    handler.sendEmptyMessage(-1);
                }
            }

        }.start();
    }
    /**
     * Takes a View so it can serve as a click handler; it closes this screen.
     */
    public void back(View view)
    {
        finish();
    }
    /**
     * Puts the row's English and Chinese text on the clipboard, separated by a newline, and
     * confirms with a toast.
     */
    public void oncopy(final int pos)
    {
        ClipboardManager cbm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cbm.setText(listData.get(pos).stc_en_txt+"\n"+listData.get(pos).stc_cn_txt);
        Toast.makeText(ctx, "内容已复制到黏贴板，你可以在其他地方通过长按输入框来黏贴出来", Toast.LENGTH_LONG).show();
    }

    /**
     * Binds listData to rows; each row's buttons call back into the activity with that row's
     * position.
     */
    class ListAdapter extends BaseAdapter {
        public int getCount() {
            // The count is null-safe; with an empty list the view shows no rows.
            return listData == null ? 0 : listData.size();
        }

        public Object getItem(int position) {
            return listData == null ? null : listData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            final View itemView;
            // Child views are inflated and looked up only for a new row. Recycled rows reuse the
            // Holder stored in their tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(ctx, R.layout.item_oninesentense, null);
                holder.chn = (TextView) convertView.findViewById(R.id.chn);
                holder.eng = (TextView) convertView.findViewById(R.id.eng);
                // The drawing cache is turned on once per inflated row so the share button can
                // take the row as a bitmap.
                convertView.setDrawingCacheEnabled(true);
                holder.sound = (ImageView) convertView.findViewById(R.id.sound);
                holder.share = (ImageView) convertView.findViewById(R.id.share);
                holder.bookmark = (ImageView) convertView.findViewById(R.id.bookmark);
                holder.copy = (ImageView) convertView.findViewById(R.id.copy);
                holder.gift = (ImageView) convertView.findViewById(R.id.gift);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.chn.setText(listData.get(position).stc_cn_txt);
            holder.eng.setText(listData.get(position).stc_en_txt);
            itemView = convertView;
            // Listeners are set on every bind, not only at inflation. A recycled row therefore
            // acts on its current position rather than the one it was first built for.
            holder.share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    UmengEvent.event(OnlineSentenseActivity.this, UmengEvent.onlinesencence_share);
                    // 通过调用getDrawingCache,系统会帮我们生成当前画面的快照,然后以bitmap来保存
                    if (itemView.getDrawingCache() != null) {
                        ShareSdkUtil.shareImgText(listData.get(position).stc_en_txt + "\r\n" + listData.get(position).stc_cn_txt
                                + "\r\n 分享源自安卓应用:" + ctx.getResources().getString(com.qq.e.R.string.app_name), ctx, itemView.getDrawingCache());
                    } else {
                        ShareSdkUtil.shareImgText(listData.get(position).stc_en_txt + "\r\n" + listData.get(position).stc_cn_txt
                                + "\r\n 分享源自安卓应用:" + ctx.getResources().getString(com.qq.e.R.string.app_name), ctx, null);
                    }
                }
            });

            holder.sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengEvent.event(OnlineSentenseActivity.this, UmengEvent.onlinesencence_voice);
                    onSpeakWord(position);
                }
            });
            holder.copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengEvent.event(OnlineSentenseActivity.this, UmengEvent.onlinesencence_copy);
                    oncopy(position);
                }
            });

            holder.gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdUtil.atpopAd((Activity) ctx);
                }
            });
            holder.bookmark.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UmengEvent.event(OnlineSentenseActivity.this, UmengEvent.onlinesencence_add_to_folder);
                    // Saves the whole sentence object through FinalDb; each tap calls save again.
                    mFinalDb.save(listData.get(position));
                    Toast.makeText(OnlineSentenseActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
                }
            });

            // Visibility is set on every bind because a recycled row keeps whatever the previous
            // bind left.
            if (showPop) {
                holder.gift.setVisibility(View.VISIBLE);
            } else {
                holder.gift.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is inflated.
         */
        class Holder {
            public TextView chn;
            public TextView eng;
            public ImageView sound;
            public ImageView share;
            public ImageView bookmark;
            public ImageView copy;
            public ImageView gift;
        }
    }
}
