/*
 * Shows the dictionary entry for the word passed in the "word" extra, and lets the user act on it.
 * onCreate wires the views, applies the stored day or night mode, then posts message 1 to
 * inithandler, which starts AsyncCidianLoaderTask to fetch a CidianItem from DBConnecter on a
 * background thread. On success onPostExecute calls showPartData, which calls showWord(false);
 * showWord decodes the entry's bytes and hands the text to TextViewPaiban. Toolbar taps go through
 * mOnClickListener as numbered messages to handler, and the text selection popup goes through
 * mOnMenusSelectListener. Until the load sets mCidianItem, the handlers that use it return early.
 */
package com.jaldezo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.hanyingcidian.CidianItem;
import com.sun.hanyingdb.DBConnecter;
import com.sun.layoutmanager.MainLayoutManager;
import com.sun.oxford.R;
import com.sun.paiban.TextPopupWindow;
import com.sun.paiban.TextSelectView;
import com.sun.paiban.TextViewPaiban;
import com.sun.util.AdUtil;
import com.sun.util.CommonUtil;
import com.sun.util.HtmlUtil;
import com.sun.util.SharePreferencesUtil2;
import com.sun.util.SpeakUtil;
import com.sun.util.SystemMediaVolumnUtil;
import com.sun.worddb.WordActionProvider2;
import com.tool.DictionaryDataUtil;
import com.tool.DictonaryPictureUtil;

import java.io.UnsupportedEncodingException;

public class WordDetailActivity extends BaseActivity {

    RelativeLayout head;
    TextView txt_showall;
    Context ctx;
    ProgressDialog bar;
    ProgressDialog downloadbar;
    String word;
    TextViewPaiban explain;
    CidianItem mCidianItem;
    WordActionProvider2 mWordActionProvider2;
    /**
     * Each of the three popup buttons first dismisses the popup and then reads the selected text.
     * The selection start can lie after the end when the user drags backwards, so the two branches
     * put the smaller bound first before calling subSequence. For example, start 12 and end 5 give
     * subSequence(5, 12).
     */
    TextPopupWindow.OnMenusSelectListener mOnMenusSelectListener = new TextPopupWindow.OnMenusSelectListener() {

        public void btnfirstClicked(){
            explain.getTv().dismissPopupWindow();
            String text ;
            if(explain.getTv().getSelectionEnd()>explain.getTv().getSelectionStart()){
                text = explain.getTv().getEditableText().subSequence(explain.getTv().getSelectionStart(), explain.getTv().getSelectionEnd()).toString();
            }else{
                text = explain.getTv().getEditableText().subSequence( explain.getTv().getSelectionEnd(),explain.getTv().getSelectionStart()).toString();
            }
            // Only popup layout type 0 acts on the text; any other type only shows a toast. A
            // selection with spaces is cut to its first token after trimming, so " run away "
            // becomes "run".
            if(explain.getTv().getPopLayoutType()==0){
                if(text.trim().contains(" ")){
                    text = text.trim().split(" ")[0];
                }
                SpeakUtil.onSpeakWord(ctx,text);
            }else{
                Toast.makeText(ctx, "功能开发中", Toast.LENGTH_SHORT).show();
            }

        }

        public void btnsecondClicked(){
            explain.getTv().dismissPopupWindow();
            String text ;
            if(explain.getTv().getSelectionEnd()>explain.getTv().getSelectionStart()){
                text = explain.getTv().getEditableText().subSequence(explain.getTv().getSelectionStart(), explain.getTv().getSelectionEnd()).toString();
            }else{
                text = explain.getTv().getEditableText().subSequence( explain.getTv().getSelectionEnd(),explain.getTv().getSelectionStart()).toString();
            }
            if(explain.getTv().getPopLayoutType()==0){
                if(text.trim().contains(" ")){
                    text = text.trim().split(" ")[0];
                }

                // Opens another instance of this activity for the selected token, so lookups stack
                // on the back stack.
                WordDetailActivity.launche(WordDetailActivity.this, text);
            }else{
                Toast.makeText(ctx, "功能开发中", Toast.LENGTH_SHORT).show();
            }
        }

        // Copy ignores the popup layout type and places the whole selection on the clipboard,
        // without trimming or splitting.
        public void btnthridClicked(){//复制
            explain.getTv().dismissPopupWindow();
            String text ;
            if(explain.getTv().getSelectionEnd()>explain.getTv().getSelectionStart()){
                text = explain.getTv().getEditableText().subSequence(explain.getTv().getSelectionStart(), explain.getTv().getSelectionEnd()).toString();
            }else{
                text = explain.getTv().getEditableText().subSequence( explain.getTv().getSelectionEnd(),explain.getTv().getSelectionStart()).toString();
            }


            ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
            Toast.makeText(ctx, "选词已经复制到系统黏贴板中", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Starts this activity for one word. The extra key "word" must match the key that onCreate
     * reads.
     */
    public static void launche(Context ctx,String word) {
        Intent intent = new Intent();
        intent.setClass(ctx, WordDetailActivity.class);
        intent.putExtra("word", word);
        ctx.startActivity(intent);
    }

    RelativeLayout layout_explain;

    ImageView volumnBtn;
    ImageView select;
    ImageView save;
    ImageView wordNote;
    ImageView textTtype;
    ImageView viewmode;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_worddetail);

        ctx = this;
        word = getIntent().getStringExtra("word");
        if(word==null){
            Toast.makeText(this,"传入了空的单词", Toast.LENGTH_LONG).show();
            finish();
        }
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(word);
        layout_explain = (RelativeLayout) findViewById(R.id.layout_main);
        volumnBtn = (ImageView) layout_explain.findViewById(R.id.volumn);
        volumnBtn.setOnClickListener(mOnClickListener);
        select = (ImageView) layout_explain.findViewById(R.id.select);
        select.setOnClickListener(mOnClickListener);
        save = (ImageView) layout_explain.findViewById(R.id.save);
        save.setOnClickListener(mOnClickListener);
        wordNote =(ImageView) layout_explain.findViewById(R.id.wordnote);
        wordNote.setOnClickListener(mOnClickListener);
        textTtype = (ImageView) layout_explain.findViewById(R.id.texttype);
        textTtype.setOnClickListener(mOnClickListener);
        layout_explain.findViewById(R.id.moredata).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(word!=null){
                    TestLoadAllActivity.launch(WordDetailActivity.this, word);
                }
            }});
        // The menu listener is attached to the TextSelectView before the view is wrapped in
        // TextViewPaiban. mClickableSpan is passed in so that tapping the span speaks the
        // requested word.
        final TextSelectView tv = (TextSelectView) layout_explain.findViewById(R.id.explain);
        tv.setOnMenusSelectListener(mOnMenusSelectListener);
        explain = new TextViewPaiban(tv, this,
                mClickableSpan);

        head = (RelativeLayout) findViewById(R.id.head);
        viewmode = (ImageView)findViewById(R.id.viewmode);
        // initViewMode reads head, viewmode, layout_explain and explain.getTv(), so it must run
        // after all of them are assigned above.
        initViewMode();
        initOpImg();
        // Loading is posted through inithandler instead of being started here, so it begins on a
        // later pass of the main looper, after onCreate has returned.
        inithandler.sendEmptyMessage(1);
        AdUtil.initBanner(this,(LinearLayout)findViewById(R.id.layout_ad));
    }

    /**
     * Wires the sound, copy and online-sentence buttons. The first two act on the loaded
     * mCidianItem; the third uses the word from the intent.
     */
    private void initOpImg(){
        layout_explain.findViewById(R.id.img_sound).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Returns quietly while the background load has not yet produced an item.
                if(mCidianItem==null){
                    return;
                }
                SpeakUtil.onSpeakWord(ctx, mCidianItem.keyword);
            }});
        layout_explain.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                try{
                    if(mCidianItem==null){
                        return ;
                    }
                    // Failures while turning the raw bytes into a string are swallowed by the
                    // outer catch. A clipboard failure is reported by the inner catch instead.
                    // HtmlUtil.filterHtml strips markup so that plain text is copied.
                    String str = DictionaryDataUtil.getString(mCidianItem.data);
                    try {
                        ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(HtmlUtil.filterHtml(str));
                        Toast.makeText(ctx, "单词解释已复制到黏贴板，你可以在其他地方通过长按输入框来黏贴出来", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(ctx, "系统黏贴板错误，无法复制", Toast.LENGTH_LONG).show();
                    }
                }catch(Exception e){

                }

            }});
        layout_explain.findViewById(R.id.onlinesen).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Sends the lowercased intent word, not the entry's keyword.
                OnlineSentenseActivity.launche(ctx, word.toLowerCase());
            }
        });

    }

    /**
     * Most toolbar buttons post a message code to handler rather than acting directly, so their
     * work runs in handler's switch. The volume and word-note buttons act at once.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clear:
                    handler.obtainMessage(5).sendToTarget();
                    break;
                case R.id.volumn:
                    onVolumnSetting();
                    break;
                case R.id.select:
                    handler.obtainMessage(8).sendToTarget();
                    break;
                case R.id.save:
                    handler.obtainMessage(9).sendToTarget();
                    break;
                case R.id.wordnote:
                    Intent intent = new Intent();
                    intent.setClass(WordDetailActivity.this, WordNoteActivity.class);
                    startActivity(intent);
                    break;
                case R.id.texttype:
                    handler.obtainMessage(7).sendToTarget();
                    break;
            }
        }
    };
    /**
     * Copied from SpeakUtil when the activity is constructed and passed unchanged to
     * explain.setData.
     */
    private int linecount = SpeakUtil.linecount;
    /**
     * Passed to explain.setData on each redraw. Message 3 sets it back to 0 before redrawing.
     */
    int playingState = 0;
    /**
     * Message codes: 3 redraws the entry, 7 cycles the text size, 8 toggles selection mode, 9
     * saves the word, 10 calls onQuCi, 11 opens the full data view and 12 shows txt_showall. Codes
     * with no case do nothing.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    break;
                case 3:
                    playingState = 0;
                    showPartData();
                    break;
                case 7:
                    // Cycles the size 0 to 1 to 2 and back to 0. Any other value leaves the size
                    // unchanged.
                    switch(explain.getTextSize()){
                        case 0:
                            explain.updateTextSize(1);
                            break;
                        case 1:
                            explain.updateTextSize(2);
                            break;
                        case 2:
                            explain.updateTextSize(0);
                            break;
                    }
                    break;
                case 8:
                    // The view's copy state and isSlectedMode are flipped together so they stay in
                    // step. Leaving copy state also closes any open popup.
                    explain.getTv().setCopyState(!explain.getTv().getCopyState());
                    if(!explain.getTv().getCopyState()){
                        explain.getTv().dismissPopupWindow();
                    }
                    isSlectedMode = !isSlectedMode;
                    if(isSlectedMode){
                        Toast.makeText(WordDetailActivity.this, "进入选词模式", Toast.LENGTH_SHORT).show();
                        select.setBackgroundResource(R.drawable.myselect_on);
                    }else{
                        select.setBackgroundResource(R.drawable.myselect);
                    }
                    break;
                case 9:
                    // The encoding exception declared by onSaveWord is only printed, so a failed
                    // save shows no toast.
                    try {
                        onSaveWord();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case 10:
                    onQuCi();
                    break;
                case 12:
                    txt_showall.setVisibility(View.VISIBLE);
                    break;
                case 11:
                    showAllData();
                    break;
            }
        }
    };

    private void showPartData() {
        showWord(false);
    }



    /**
     * Opens the full view by the entry's id. Before the item has loaded nothing happens.
     */
    private void showAllData() {
        if(mCidianItem!=null){
            TestLoadAllActivity.launch(WordDetailActivity.this,mCidianItem.id);
        }
    }

   /**
    * Resets selection mode first, so a popup or copy mode left over from earlier text does not
    * carry into the new entry. The charset is chosen from MainLayoutManager.currentDic.
    */
   private void showWord(boolean showAll){
       resetSelectState();

       if(mCidianItem==null||mCidianItem.data==null){
           return;
       }
       try{
           String str;
           // these dictionaries are stored in the platform charset, the others in gb2312
           if(MainLayoutManager.currentDic==1||MainLayoutManager.currentDic==15||MainLayoutManager.currentDic==2||MainLayoutManager.currentDic==10||MainLayoutManager.currentDic==11||MainLayoutManager.currentDic==12||MainLayoutManager.currentDic==13||MainLayoutManager.currentDic==14){
                str = new String(mCidianItem.data);
           }else{
                str = new String(mCidianItem.data,"gb2312");
                // For dictionary 6, each literal '?' left by the gb2312 decode is replaced with a
                // bullet. The backslashes are needed because '?' is a regex quantifier.
                if(MainLayoutManager.currentDic==6){
                     str = str.replaceAll("\\?", "•");
                }

           }
           // Passes the decoded text, the dictionary id, playingState, true and linecount to the
           // layout helper.
           explain.setData(str,MainLayoutManager.currentDic,playingState,true,linecount);
       }catch(UnsupportedEncodingException e1){
           e1.printStackTrace();
       }
       // After new text is set, any popup is closed and the view is scrolled to the top, so the
       // entry starts at its beginning. Pictures are then looked up by the entry's keyword.
       explain.getTv().dismissPopupWindow();
       explain.getTv().scrollTo(0, 0);
       DictonaryPictureUtil.showPictureFromLayout(WordDetailActivity.this,layout_explain, mCidianItem.keyword);

   }

    /**
     * Speaks the intent word when the span is tapped, even if the loaded entry's keyword differs.
     */
    ClickableSpan mClickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            SpeakUtil.onSpeakWord(WordDetailActivity.this, word);
        }
    };

    /**
     * Creates the word store on the first save and reuses it after that. A keyword already present
     * is not inserted again. Otherwise the keyword, keyvalue, raw bytes and the dictionary id are
     * stored, the id as text; for example, currentDic 6 is stored as "6".
     */
    private void onSaveWord() throws UnsupportedEncodingException {

        if(mWordActionProvider2==null){
            mWordActionProvider2 = new WordActionProvider2(ctx);
        }
        if(mCidianItem==null){
            return ;
        }
        String str =mCidianItem.keyword;
        if(!mWordActionProvider2.isWordExists(str)){
            mWordActionProvider2.insertToRecordeTable(str, mCidianItem.keyvalue,mCidianItem.data,MainLayoutManager.currentDic+"");
            Toast.makeText(ctx, "单词保存成功", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(ctx, "单词已存在", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Runs the database lookup off the main thread and writes mCidianItem there. Result 2 means an
     * item was found; 3 covers a null item and any exception. onPostExecute runs on the main
     * thread and either draws the entry or hides the progress indicator.
     */
    class AsyncCidianLoaderTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            try {
                     mCidianItem = DBConnecter
                            .getCidianItem(word);
                    if (mCidianItem != null) {
                        return 2;
                    }
            } catch (Exception e) {
            }
            return 3;

        }

        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
                case 2:
                    showPartData();
                    break;
                case 3:
                    dismissProgressBar();
                    break;
            }
        }
    }



    /**
     * Holds the seek bar position from the last time the user released it; confirm applies this
     * value. Each dialog starts it at the current volume.
     */
    int mediaVolumnValue = 0;
    /**
     * Builds a volume dialog whose seek bar runs from 0 to the system media maximum and starts at
     * the current volume. Only confirm writes the volume; cancel closes the dialog without
     * changing it.
     */
    private void onVolumnSetting() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.layout_volumnsetting, null);
        ((TextView) view.findViewById(R.id.title)).setText("发音音量设置");
        final SeekBar bar = (SeekBar) view.findViewById(R.id.volumnsettins);
        int max = SystemMediaVolumnUtil.getSystemMediaMaxVolumn(this);
        int value = SystemMediaVolumnUtil.getSystemMediaVolume(this);
        mediaVolumnValue = value;
        bar.setMax(max);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only releasing the thumb updates the stored value, so dragging without letting
                // go changes nothing that confirm applies.
                mediaVolumnValue = bar.getProgress();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SystemMediaVolumnUtil.setSystemMediaVolumn(ctx,
                                mediaVolumnValue);
                        Toast.makeText(ctx, "设置成功", Toast.LENGTH_SHORT).show();
                        dlg.cancel();
                    }
                });

        view.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dlg.cancel();
                    }
                });
        dlg.show();
        // The content view is set after show(), which replaces the window content of the dialog
        // that is already shown.
        dlg.getWindow().setContentView(view);
    }

    private void onQuCi() {
    }

    /**
     * Code 1 starts the entry load. Codes 2 and 3 report a download result: both first dismiss the
     * download bar, then show a success dialog or a failure toast.
     */
    Handler inithandler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                case 1:
                    showProgressBar();
                    new AsyncCidianLoaderTask().execute();
                    break;
                case 2:
                    dismissDlProgressBar();
                    new AlertDialog.Builder(ctx)
                    .setTitle("温馨提示:")
                    .setMessage("恭喜，词库下载成功！！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                        }
                    }).show();
                    break;
                case 3:
                    dismissDlProgressBar();
                    Toast.makeText(WordDetailActivity.this, "单词库下载失败,请检查网络是否连通。。", Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };
    private void showProgressBar() {
    }

    private void dismissProgressBar() {
    }
    boolean isSlectedMode = false;
    /**
     * Turns selection mode off on both the flag and the view, closes the popup and sets the icon
     * to smy_select. This needs select and explain to be assigned, as they are in onCreate.
     */
    private void resetSelectState(){
        isSlectedMode = false;
        explain.getTv().dismissPopupWindow();
        select.setBackgroundResource(R.drawable.smy_select);
        explain.getTv().setCopyState(isSlectedMode);
    }

    private void showWord(){
        resetSelectState();
    }
    /**
     * Clears the field after dismissing, so a second call does nothing.
     */
    public void dismissDlProgressBar() {
        if(downloadbar!=null&&downloadbar.isShowing()){
            downloadbar.dismiss();
            downloadbar = null;
        }
    }

    /**
     *返回
     */
    public void back(View v) {
        finish();
    }

    /**
     * Toggles the stored mode: a stored 1 becomes -1, and any other value becomes 1. The new mode
     * is then applied at once.
     */
    View.OnClickListener mOnClickListenermode = new View.OnClickListener(){
        public void onClick(View v){
            int mode = SharePreferencesUtil2.getViewMode(WordDetailActivity.this)==1?-1:1;
            SharePreferencesUtil2.putViewMode(WordDetailActivity.this,mode);
            initViewMode();
        }
    };

    /**
     * A stored -1 selects night colors; every other value, including 1, selects day colors. The
     * mode listener is attached again on each call.
     */
    private void initViewMode(){
        if(-1==SharePreferencesUtil2.getViewMode(this)){
            //夜晚
            viewmode.setImageResource(R.drawable.night);
            setViewNight();
        }else{
            viewmode.setImageResource(R.drawable.sun);
            setViewSun();
        }
        viewmode.setOnClickListener(mOnClickListenermode);
    }

    /**
     * Sets white backgrounds on the header, the layout and the text view, and calls the screen day
     * setting.
     */
    private void setViewSun(){
        head.setBackgroundColor(getResources().getColor(R.color.white));
        CommonUtil.setScreenDay(this);
        layout_explain.setBackgroundColor(getResources().getColor(R.color.white));
        explain.getTv().setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Sets the night color on the same three views and calls the screen night setting.
     */
    private void setViewNight(){
        head.setBackgroundColor(getResources().getColor(R.color.night));
        CommonUtil.setScreenNight(this);
        layout_explain.setBackgroundColor(getResources().getColor(R.color.night));
        explain.getTv().setBackgroundColor(getResources().getColor(R.color.night));
    }



}
