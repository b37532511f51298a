/*
 * Builds a scrolling list of daily sentences, each with a date, English and Chinese text and an
 * image, fetched page by page from a remote history listing. getLayout starts the first load on a
 * worker thread; loadData puts the parsed page in listDataTemp and posts message 1, and the
 * handler appends it to listData and refreshes the adapter. Scrolling to the bottom requests the
 * next page unless a load thread is still running. Rows whose English text contains "..." fetch
 * their detail page in the background, and message 6 swaps in the full lines. Row buttons speak,
 * share, copy and bookmark an entry.
 */
package com.sun.layoutmanager;

import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.model.EngData;
import com.sun.oxford.R;
import com.sun.util.AdUtil;
import com.sun.util.BasePageParser;
import com.sun.util.DataClient;
import com.sun.util.EngPageParser;
import com.sun.util.HtmlUtil;
import com.sun.util.IConts;
import com.sun.util.MyHttpClient;
import com.sun.util.ShareSdkUtil;
import com.sun.util.UmengEvent;
import com.tool.GoogleTTSUtil;
import com.jaldezo.activity.applicatiopn.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

/**
 * 每日一句
 */
public class EnglishDailyLayout {

    View               main;
    ListView           listview;
    BasePageParser     parser;
    ListAdapter        adapter;
    /**
     * Only read in getView; it is false by default, and while it is false every row's gift icon is
     * GONE.
     */
    boolean            showPop;
    /**
     * The cache file name for the page being loaded, rebuilt by loadData on each request; page 3
     * gives "dailysentence-1-2-3.html".
     */
    String             file;
    /**
     * mFinalBitmap loads each row's image from its URL into the row ImageView; mFinalDb stores the
     * bookmarked EngData rows that onbookmark saves.
     */
    FinalBitmap        mFinalBitmap;
    FinalDb            mFinalDb;

    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

                                                       @Override
                                                       public void onScrollStateChanged(
                                                                       AbsListView view, int scrollState) {
                                                       }

                                                       @Override
                                                       public void onScroll(AbsListView view,
                                                                       int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                                           // True once the last visible row reaches the end of
                                                           // the data. For example, first 15 plus 6 visible is
                                                           // 21, which is at least 20 total, so the next page
                                                           // loads. It is also true whenever all rows fit on
                                                           // screen.
                                                           if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                                                               // An empty list never pages from here, so the first
                                                               // page comes only from getLayout.
                                                               if (listData != null && listData.size() > 0) {
                                                                   // onScroll fires many times while the bottom is in
                                                                   // view; returning while a load thread is alive keeps
                                                                   // page from being advanced and requested more than
                                                                   // once.
                                                                   if (thread != null && thread.isAlive()) {
                                                                       return;
                                                                   }
                                                                   // The page number advances before the request; it
                                                                   // is reverted only if the load throws.
                                                                   page++;
                                                                   loadData();
                                                               }
                                                           }
                                                       }
                                                   };
    /**
     * The 1-based page that goes into both the request URL and the cache file name.
     */
    int                          page         = 1;

    /**
     * Reads listData directly; only the handler changes that list, and it calls
     * notifyDataSetChanged after each change.
     */
    class ListAdapter extends BaseAdapter {
        public int getCount() {
            return listData == null ? 0 : listData.size();
        }

        public Object getItem(int index) {
            return listData == null ? null : listData.get(index);
        }

        public long getItemId(int index) {
            return index;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row view is inflated only when no recycled view is offered; its child views
            // are cached in a Holder tag so later binds skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(ctx, R.layout.item, null);
                holder = new Holder();
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.chn = (TextView) convertView.findViewById(R.id.chn);
                holder.eng = (TextView) convertView.findViewById(R.id.eng);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                // The drawing cache lets the share button pass the bitmap that the row is showing.
                holder.img.setDrawingCacheEnabled(true);
                holder.sound = (ImageView) convertView.findViewById(R.id.sound);
                holder.share = (ImageView) convertView.findViewById(R.id.share);
                holder.bookmark = (ImageView) convertView.findViewById(R.id.bookmark);
                holder.copy = (ImageView) convertView.findViewById(R.id.copy);
                holder.gift = (ImageView) convertView.findViewById(R.id.gift);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.chn.setText(listData.get(position).chndata);
            holder.eng.setText(listData.get(position).engdata);
            // getView runs on every bind, so a row is fetched again each time it is bound while
            // its English text still holds "...".
            if (null != listData.get(position).engdata
                    && listData.get(position).engdata.contains("...")) {
                getEngDetail(position);
            }
            // Assumes each entry has a non-null imgUrl, since trim is called on it.
            mFinalBitmap.display(holder.img, listData.get(position).imgUrl.trim());
            holder.date.setText(listData.get(position).date);
            holder.img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // A final local copy that the share listener can capture, because holder itself is not
            // final.
            final ImageView rowImg = holder.img;
            holder.share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UmengEvent.event(ctx, UmengEvent.meiriyiju_share);
                    // When the image has been drawn, its cached bitmap is shared along with the
                    // text; otherwise only the text is shared. The text is the English line, the
                    // Chinese line and a line with the app name.
                    if (rowImg.getDrawingCache() != null) {
                        ShareSdkUtil.shareImgText(listData.get(position).engdata + "\r\n"
                                + listData.get(position).chndata + "\r\n "
                                + "分享源自安卓应用:" + BaseApplication.mAppAccountData.appName, ctx,
                                rowImg.getDrawingCache());
                    } else {
                        ShareSdkUtil.shareImgText(listData.get(position).engdata + "\r\n"
                                + listData.get(position).chndata + "\r\n "
                                + "分享源自安卓应用:" + BaseApplication.mAppAccountData.appName, ctx,
                                null);
                    }
                }
            });

            holder.sound.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UmengEvent.event(ctx, UmengEvent.meiriyiju_voice);
                    onSpeakWord(position);
                }
            });

            // The detail fetch on tap needs a detailUrl as well as the "..." marker.
            if (null != listData.get(position).engdata
                    && listData.get(position).engdata.contains("...")
                    && null != listData.get(position).detailUrl) {
                holder.eng.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getEngDetail(position);
                    }
                });
                holder.chn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getEngDetail(position);
                    }
                });
            } else {
                // Clearing matters because a recycled view may still carry listeners bound to an
                // earlier row's position.
                holder.eng.setOnClickListener(null);
                holder.chn.setOnClickListener(null);
            }
            holder.bookmark.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UmengEvent.event(ctx, UmengEvent.meiriyiju_add_to_floder);
                    onbookmark(position);
                }
            });
            holder.copy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UmengEvent.event(ctx, UmengEvent.meiriyiju_copy);
                    oncopy(position);
                }
            });

            holder.gift.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // Set on every bind, because a recycled view keeps whatever visibility its previous
            // row had.
            if (showPop) {
                holder.gift.setVisibility(View.VISIBLE);
            } else {
                holder.gift.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Holds one row's child views so a recycled row view can be rebound without looking them
         * up again.
         */
        class Holder {
            public TextView  date;

            public TextView  chn;

            public TextView  eng;

            public ImageView img;

            public ImageView sound;

            public ImageView share;

            public ImageView bookmark;

            public ImageView copy;

            public ImageView gift;
        }
    }

    private Context ctx;

    public EnglishDailyLayout(Context context) {
        this.ctx = context;
        mFinalBitmap = FinalBitmap.create(context);
        init();
    }

    /**
     * The list view, adapter and parser must exist before getLayout calls loadData, because the
     * handler and the worker use them.
     */
    private void init() {
        main = View.inflate(ctx, R.layout.activity_main_app, null);
        listview = (ListView) main.findViewById(R.id.listview);
        adapter = new ListAdapter();
        listview.setAdapter(adapter);
        parser = new EngPageParser();
        listview.setOnScrollListener(mOnScrollListener);
        mFinalDb = FinalDb.create(ctx);

        initAd();
        /**
         * 初始化google语音引擎
         */
        GoogleTTSUtil.init(ctx);
    }

    /**
     * 初始化广告控件
     */
    private void initAd() {
        LinearLayout ll = (LinearLayout) main.findViewById(R.id.layout_ad);
        AdUtil.initBanner(ctx, ll);

    }

    /**
     * Runs the fetch off the main thread; the result is handed over through listDataTemp and
     * message 1. On an IOException, message -1 is sent.
     */
    private void loadData() {
        // The thread is kept in a field so onScroll can tell whether a load is still running.
        thread = new Thread() {
            public void run() {
                try {
                    String url = "http://news.iciba.com/appv3/wwwroot/ds.php?action=history&ob=1&order=2&page="
                            + page + "#nav";
                    file = "dailysentence-" + "1" + "-" + "2" + "-" + page + ".html";
                    // The worker writes listDataTemp and the handler reads it later on its own
                    // thread; a new load before message 1 is handled would replace it.
                    listDataTemp = DataClient.requestPageData(ctx, url, parser, file);
                    // A null or empty page sends -1 and leaves page as it is.
                    if (listDataTemp != null && listDataTemp.size() > 0) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A page that onScroll asked for is asked for again on the next scroll.
                    if (page > 1) {
                        page--;
                    }
                    handler.sendEmptyMessage(-1);
                }
            };
        };
        thread.start();
    }

    /**
     * Each call starts a fetch of the current page and returns the same root view.
     */
    public View getLayout() {
        loadData();
        return main;
    }

    MediaPlayer    mMediaPlayer = null;
    List<EngData>  listData     = new ArrayList<EngData>();
    List<EngData>  listDataTemp;
    Thread         thread;
    /**
     * A Handler made without a Looper argument is bound to the thread that constructs this object,
     * and handleMessage runs on that thread. Message -1 shows an error toast, 1 appends a loaded
     * page, 2 and 5 play audio, and 6 applies detail text.
     */
    Handler        handler      = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        switch (msg.what) {
                                            case -1:
                                                Toast.makeText(ctx, "无法获取发音数据", Toast.LENGTH_LONG).show();
                                                break;
                                            case 1:
                                                // Appends rather than replaces, so pages stack in
                                                // the order their loads complete.
                                                listData.addAll(listDataTemp);
                                                adapter.notifyDataSetChanged();
                                                break;
                                            // arg1 is a list index. The sound file is looked up
                                            // locally as APP_MP3_FOLDER, a separator, the entry's
                                            // date and ".mp3".
                                            case 2:
                                                int position = msg.arg1;
                                                String path = IConts.APP_MP3_FOLDER
                                                        + File.separator
                                                        + listData.get(position).date + ".mp3";
                                                // A single MediaPlayer is reused for every playback;
                                                // reset clears the previous source so setDataSource
                                                // can be called again.
                                                if (mMediaPlayer == null) {
                                                    mMediaPlayer = new MediaPlayer();
                                                }

                                                mMediaPlayer.reset();
                                                try {
                                                    mMediaPlayer.setDataSource(path);
                                                    mMediaPlayer.prepare(); // 准备

                                                    mMediaPlayer.start(); // 准备好了，就开始播放

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(ctx, "无法找到资源", Toast.LENGTH_LONG).show();
                                                }
                                                break;
                                            case 5:
                                                // Plays from a path or URI passed in obj; failures
                                                // are only logged, with no toast.
                                                String uri = (String) msg.obj;
                                                if (mMediaPlayer == null) {
                                                    mMediaPlayer = new MediaPlayer();
                                                }

                                                mMediaPlayer.reset();
                                                try {
                                                    mMediaPlayer.setDataSource(uri);
                                                    mMediaPlayer.prepare(); // 准备

                                                    mMediaPlayer.start(); // 准备好了，就开始播放

                                                } catch (IllegalArgumentException e) {
                                                    e.printStackTrace();
                                                } catch (IllegalStateException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            // Sent by getEngDetail, with arg1 as the row index and
                                            // the two lines in the bundle.
                                            case 6:
                                                String chn = msg.getData().getString("chn");
                                                String engdata = msg.getData().getString("en");

                                                int index = msg.arg1;
                                                // A detail page without one of the lines keeps
                                                // that line's short text.
                                                if (chn != null)
                                                    listData.get(index).chndata = chn;
                                                if (engdata != null)
                                                    listData.get(index).engdata = engdata;
                                                adapter.notifyDataSetChanged();
                                        }
                                    };
                                };

    /**
     * onSpeakWord and onSpeak both end up speaking the entry's English text.
     */
    public void onSpeakWord(int position) {
        onSpeak(position);
    }

    public void onSpeak(int position) {
        speakWordsWithTTS(listData.get(position).engdata);
    }

    /**
     * 使用Google语音引擎朗读单词
     * 
     */
    private void speakWordsWithTTS(String words) {
        // While the speech engine has not initialised, a tap plays nothing; onResume retries the
        // setup.
        if (GoogleTTSUtil.initSuccess) {
            GoogleTTSUtil.speak(words);
        }
    }

    /**
     * Call this when the host resumes so that a failed speech engine setup is tried again.
     */
    public void onResume() {
        if (!GoogleTTSUtil.initSuccess) {
            GoogleTTSUtil.init(ctx);
        }
    }

    /**
     * 复制每日一句的日期、英文和中文到剪贴板
     * 
     * @param position
     */
    @SuppressWarnings("deprecation")
    public void oncopy(int position) {
        // Uses the older text-only ClipboardManager API, which is why the deprecation warning is
        // suppressed. The copied text is the date, the English and the Chinese, one per line.
        ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(listData.get(position).date + "\n" + listData.get(position).engdata + "\n"
                + listData.get(position).chndata);
        Toast.makeText(ctx, "内容已复制到黏贴板，你可以在其他地方通过长按输入框来黏贴出来", Toast.LENGTH_LONG).show();
    }

    /**
     * 收藏每日一句
     */
    public void onbookmark(int position) {
        String date = listData.get(position).date;
        // 转义单引号，避免拼接进查询条件时破坏语句
        String safeDate = date == null ? null : date.replace("'", "''");
        // The date works as the duplicate key: any saved row with the same date blocks the save. A
        // null date is joined in as the text null.
        List<EngData> list_engdata = mFinalDb.findAllByWhere(EngData.class, "date = '"
                + safeDate + "'");
        if (list_engdata != null && list_engdata.size() > 0) {
            Toast.makeText(ctx, "此记录已存在", Toast.LENGTH_LONG).show();
        } else {
            mFinalDb.save(listData.get(position));
            Toast.makeText(ctx, "添加到收藏夹成功。。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the entry's detail page on a new thread and scans it line by line for the English
     * and Chinese list items. It strips their HTML and posts both to the handler as message 6. Any
     * exception is swallowed, so on failure the row keeps its short text.
     */
    private void getEngDetail(final int pos) {
        new Thread() {
            public void run() {
                try {
                    String detailUrl = listData.get(pos).detailUrl;
                    HttpURLConnection conn = MyHttpClient.getRespInputStream(detailUrl, null, 0);
                    // No connection means nothing is posted and the row is left unchanged.
                    if (conn == null) {
                        return;
                    }
                    InputStream ins = conn.getInputStream();

                    BufferedReader bf = new BufferedReader(new InputStreamReader(ins));
                    String line = bf.readLine();
                    String contentOrigin = null;
                    String tran = null;
                    // A do-while so the first line, already read, is checked before the next read.
                    // The scan stops at the first Chinese line, so an English line that comes
                    // after it is not seen.
                    do {
                        if (line.contains("<li class=\"en\">")) {
                            contentOrigin = HtmlUtil.filterHtml(line).trim();
                        }
                        if (line.contains("<li class=\"cn\">")) {
                            tran = HtmlUtil.filterHtml(line).trim();
                            break;
                        }
                    } while ((line = bf.readLine()) != null);
                    bf.close();
                    ins.close();

                    // One line on its own is still posted; the handler keeps the old text for the
                    // missing one.
                    if (tran == null && contentOrigin == null) {
                        return;
                    }
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("chn", tran);
                    b.putString("en", contentOrigin);
                    msg.setData(b);
                    msg.arg1 = pos;
                    msg.what = 6;
                    handler.sendMessage(msg);
                } catch (Exception e) {

                }
            };
        }.start();
    }

}
