/*
 * Turns tagged dictionary entry text into styled, tappable spans inside a TextSelectView. setData
 * or setDataTestMode clears the view and starts a worker thread: parseData scans the text for
 * closing tags and builds an AllData of typed DataWord segments, capped at linecount. The result
 * goes back through handler, which belongs to the thread that built this object, and
 * setSpannableString passes each segment by its type code to a handle method that sets color, size
 * and typeface, and adds speaker icons to pronunciation and example lines. soundWord is state
 * shared in order: the keyword and form handlers set it, and later pronunciation handlers read it.
 * updateTextSize changes the sizes and renders the stored allData again.
 */
package com.sun.paiban;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.sun.layoutmanager.MainLayoutManager;
import com.sun.oxford.R;
import com.sun.util.SpeakUtil;
import com.tool.GoogleTTSUtil;

import java.util.ArrayList;
import java.util.List;

public class TextViewPaiban {

    /**
     * One shared, immutable dark-grey color span that other code can reuse; the handle methods
     * here build their own color spans instead.
     */
    public static final ForegroundColorSpan ForegroundColorSpan0xff232323 = new ForegroundColorSpan(0xff232323);

    /**
     * Each tag pair below is matched literally by parseData; the public single-letter codes are
     * the values stored in DataWord.type and compared in setSpannableString.
     */
    private static final String TYPE_KEWORD_1 = "<keyword>";
    private static final String TYPE_KEWORD_2 = "</keyword>";

    public static final String WORDTYPE_TYPE = "t";
    private static final String TYPE_WORDTYPE_1 = "<wordtype>";
    private static final String TYPE_WORDTYPE_2 = "</wordtype>";

    public static final String INTERPRET_TYPE = "i";
    private static final String interpret = "<interpret>";
    private static final String interpret_end = "</interpret>";

    public static final String EXAMPLE_TYPE = "s";
    private static final String sen_example = "<sen-example>";
    private static final String sen_example_end = "</sen-example>";

    private static final String SOUND_TYPE = "so";
    private static final String TYPE_SOUND_1 = "<sound>";
    private static final String TYPE_SOUND_2 = "</sound>";

    private static final String TYPE_KEYVALUE_1 = "<keyvalue>";
    private static final String TYPE_KEYVALUE_2 = "</keyvalue>";

    /**
     * Five spaces of padding after keyword, sound and example text. The speaker icon is placed
     * over two of these spaces, so the handle methods' offset math depends on this exact length.
     */
    private static final String SPACE = "     ";
    private static final String SPACEEND = "    \n";


    /**
     * A trans segment whose buffered text contains this marker is kept with the marker removed.
     * One that contains "CN:" instead is dropped.
     */
    private static final String CNS = "CNS:";
    private static final String UK = "UK";
    private static final String US = "US";

    public static final String PARA_TYPE = "pa";
    private static final String para = "<para>";
    private static final String para_end = "</para>";

    public static final String FORM_TYPE = "f";
    private static final String form = "<form>";
    private static final String form_end = "</form>";

    public static final String BLOCK_TYPE = "b";
    private static final String block = "<block>";
    private static final String block_end = "</block>";

    public static final String EM_TYPE = "em";
    private static final String em = "<em>";
    private static final String em_end = "</em>";

    public static final String TRANS_TYPE = "tran";
    private static final String trans = "<trans>";
    private static final String trans_end = "</trans>";

    private static final String h4 = "<h4>";
    private static final String h4_end = "</h4>";
    public static final String H4_TYPE = "h4";

    private static final String enter = "\n";

    private static final String KEYWORD_TYPE = "k";

    public static final String sans_serif = "sans-serif";
    public static final String sfontT = "fontT";
    public static final String sfontI = "fontI";

    /**
     * Static, so each render replaces it for every instance. It is set at the start of each
     * setSpannableString call.
     */
    public static CustomTypefaceSpan mCustomTypefaceSpanfontD;

    private Context ctx;
    private ClickableSpan mClickableSpan;
    /**
     * Only stored and returned here; no rendering step reads it.
     */
    private boolean copyState = false;

    /**
     * Loaded by initFont; only fontk, fontT, fontS, fontD, fontso and fontCald are assigned.
     * fontk, fontS and fontD come from the same asset file.
     */
    Typeface fontk, fontT, fontS, fontD, fontP, fontKsp, fondNewUnicode, fontDS,
            fontI, fontCald, fontOP, fontPinyin, fontso;

    /**
     * Size span applied to the segment being rendered; setSpannableString makes a new one before
     * each segment.
     */
    AbsoluteSizeSpan absoluteSizeSpanExplainTextSize;

    public boolean getCopyState() {
        return this.copyState;
    }

    public void updateCopyState(boolean copyState) {
        this.copyState = copyState;
    }

    public void invalidate() {
        this.tv.invalidate();
    }

    public void setVisible() {
        this.tv.setVisibility(View.VISIBLE);
    }

    public void setUnVisible() {
        this.tv.setVisibility(View.INVISIBLE);
    }

    /**
     * The target view; the handle methods append to it, and setSelection is called on it after
     * rendering.
     */
    private TextSelectView tv;

    /**
     * Fonts are loaded at once from ctx's assets, so ctx must be usable here and not only later.
     */
    public TextViewPaiban(TextSelectView tv, Context ctx, ClickableSpan mClickableSpan) {
        this.tv = tv;
        this.ctx = ctx;
        this.mClickableSpan = mClickableSpan;
        initFont();
    }

    /**
     * Same as the three-argument form, and also registers the popup menu listener on the view when
     * one is given.
     */
    public TextViewPaiban(TextSelectView tv, Context ctx, ClickableSpan mClickableSpan, TextPopupWindow.OnMenusSelectListener l) {
        this.tv = tv;
        this.ctx = ctx;
        this.mClickableSpan = mClickableSpan;
        if (l != null)
            tv.setOnMenusSelectListener(l);
        initFont();
    }

    public TextSelectView getTv() {
        return tv;
    }

    /**
     * Starts as MainLayoutManager's value when the object is built; setData replaces it after the
     * parse has started.
     */
    int currentDic = MainLayoutManager.currentDic;
    int playingState = 0;
    boolean canread = false;

    /**
     * Upper bound on how many segments parseData collects before it stops scanning; 20 until a
     * setData call sets it.
     */
    int linecount = 20;

    /**
     * Clears the view at once, so the old entry disappears even though the new one is drawn later,
     * when the background parse finishes.
     */
    public void setData(String data, int dic, int playingState, boolean canRead, int linecount) {
        tv.setText("");
        this.playingState = playingState;
        this.canread = canRead;
        this.linecount = linecount;
        initData(data);
        this.currentDic = dic;
    }

    /**
     * When true, rendering stops right after the first pronunciation segment.
     */
    private boolean testmode;

    /**
     * Same as setData, but also sets testmode, which setSpannableString reads when the parsed
     * result arrives.
     */
    public void setDataTestMode(String data, int dic, int playingState, boolean canRead, int linecount, boolean testmode) {
        tv.setText("");
        this.testmode = testmode;
        this.playingState = playingState;
        this.canread = canRead;
        this.linecount = linecount;
        initData(data);
        this.currentDic = dic;
    }

    private void initData(String data) {
        startParseData(data);
    }

    /**
     * thread holds the most recent worker. parseCount numbers the parses so that only the newest
     * result is drawn.
     */
    Thread thread;
    int parseCount;

    private void startParseData(final String data) {
        // Parsing runs off the UI thread. Only the finished AllData is handed to the handler,
        // which appends the spans unless a later setData has started another parse.
        allData = null;
        // Setting allData to null first means an updateTextSize during the parse has nothing to
        // render. count is captured so the message can say which call it belongs to.
        final int count = ++parseCount;
        thread = new Thread() {
            @Override
            public void run() {
                AllData parsed = parseData(data);
                if (parsed != null) {
                    // The parse number goes in arg1 and the AllData in obj. Nothing here touches
                    // the view, because views must be changed on the thread that owns them.
                    handler.obtainMessage(0, count, 0, parsed).sendToTarget();
                }
            }
        };
        thread.start();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // If setData ran again, parseCount is now higher and this older result is
                    // dropped. Example: parses 3 and 4 are started; a late message with arg1 3 is
                    // ignored.
                    if (msg.arg1 == parseCount) {
                        allData = (AllData) msg.obj;
                        setSpannableString(allData, tv);
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Last result that was drawn. updateTextSize renders it again after a size change.
     */
    AllData allData;
    /**
     * Word spoken by the pronunciation icons. handleKitem sets it to the keyword line and handleF
     * to the first word of a form line, so a pronunciation is tied to the latest of these rendered
     * before it.
     */
    String soundWord;

    // Reads the tagged text character by character; each closing tag emits one typed segment.
    private AllData parseData(String data) {
        // Segments are collected in their own list and copied into alls.list at the end.
        // alls.allData gets the text of all of them, one after another.
        AllData alls = new AllData();
        List<DataWord> segments = new ArrayList<>();
        StringBuffer sb = new StringBuffer();

        // sb buffers the characters since the last emitted segment. Each step tests whether the
        // buffer now ends with a closing tag.
        char[] cs = data.toCharArray();
        int length = cs.length;
        for (int i = 0; i < length; i++) {
            char c = cs[i];
            sb.append(c);
            String item = sb.toString();
            if (item.endsWith(TYPE_KEWORD_2)) {
                // The text between the opening and closing tag is taken with indexOf. Earlier,
                // unmatched text left in the buffer before the opening tag is skipped.
                // alls.keyword gets padding spaces, while the segment text ends in a newline.
                alls.keyword = item.substring(item.indexOf(TYPE_KEWORD_1) + TYPE_KEWORD_1.length(), item.indexOf(TYPE_KEWORD_2)) + SPACE;
                DataWord data1 = new DataWord();
                data1.type = KEYWORD_TYPE;
                data1.dataSub = item.substring(item.indexOf(TYPE_KEWORD_1) + TYPE_KEWORD_1.length(), item.indexOf(TYPE_KEWORD_2)) + enter;
                // start and end are offsets in alls.allData before and after the append. Example:
                // with 10 characters already there and a dataSub of "run\n", start is 10 and end
                // is 14.
                data1.start = alls.allData.toString().length();
                alls.allData.append(data1.dataSub);
                data1.end = alls.allData.toString().length();
                segments.add(data1);
                sb = new StringBuffer();
            } else if (item.endsWith(TYPE_WORDTYPE_2)) {
                DataWord data1 = new DataWord();
                data1.type = WORDTYPE_TYPE;
                // A fixed label goes before the word type, and a newline ends the line.
                data1.dataSub = "词性:" + item.substring(item.indexOf(TYPE_WORDTYPE_1) + TYPE_WORDTYPE_1.length(), item.indexOf(TYPE_WORDTYPE_2)) + enter;
                data1.start = alls.allData.toString().length();
                alls.allData.append(data1.dataSub);
                data1.end = alls.allData.toString().length();
                segments.add(data1);
                sb = new StringBuffer();
            } else if (item.endsWith(TYPE_SOUND_2)) {
                DataWord data1 = new DataWord();
                data1.type = SOUND_TYPE;
                // The test looks at the whole buffer, including text before the sound tag, and UK
                // wins when both markers occur. A UK line gets no newline, so a following US
                // pronunciation shares its line, with two leading spaces between them.
                if (item.contains(UK)) {
                    data1.dataSub = item.substring(item.indexOf(TYPE_SOUND_1) + TYPE_SOUND_1.length(), item.indexOf(TYPE_SOUND_2)) + SPACE;
                } else if (item.contains(US)) {
                    data1.dataSub = "  " + item.substring(item.indexOf(TYPE_SOUND_1) + TYPE_SOUND_1.length(), item.indexOf(TYPE_SOUND_2)) + SPACE + enter;
                } else {
                    data1.dataSub = item.substring(item.indexOf(TYPE_SOUND_1) + TYPE_SOUND_1.length(), item.indexOf(TYPE_SOUND_2)) + SPACE + enter;
                }
                data1.start = alls.allData.toString().length();
                alls.allData.append(data1.dataSub);
                data1.end = alls.allData.toString().length();
                segments.add(data1);
                sb = new StringBuffer();
            } else if (item.endsWith(interpret_end)) {
                DataWord data1 = new DataWord();
                data1.type = INTERPRET_TYPE;
                data1.dataSub = item.substring(item.indexOf(interpret) + interpret.length(), item.indexOf(interpret_end)) + enter;
                data1.start = alls.allData.toString().length();
                alls.allData.append(data1.dataSub);
                data1.end = alls.allData.toString().length();
                segments.add(data1);
                sb = new StringBuffer();
            } else if (item.endsWith(sen_example_end)) {
                DataWord data1 = new DataWord();
                data1.type = EXAMPLE_TYPE;
                // Example lines end in five spaces and a newline. handleSitem puts the speaker
                // icon on those spaces.
                data1.dataSub = item.substring(item.indexOf(sen_example) + sen_example.length(), item.indexOf(sen_example_end)) + SPACE + enter;
                data1.start = alls.allData.toString().length();
                alls.allData.append(data1.dataSub);
                data1.end = alls.allData.toString().length();
                segments.add(data1);
                sb = new StringBuffer();
            } else if (item.endsWith(form_end)) {
                DataWord data1 = new DataWord();
                data1.type = FORM_TYPE;
                data1.dataSub = item.substring(item.indexOf(form) + form.length(), item.indexOf(form_end)) + enter;
                data1.start = alls.allData.toString().length();
                alls.allData.append(data1.dataSub);
                data1.end = alls.allData.toString().length();
                segments.add(data1);
                sb = new StringBuffer();
            } else if (item.endsWith(block_end)) {
                DataWord data1 = new DataWord();
                data1.type = BLOCK_TYPE;
                data1.dataSub = item.substring(item.indexOf(block) + block.length(), item.indexOf(block_end)) + enter;
                data1.start = alls.allData.toString().length();
                alls.allData.append(data1.dataSub);
                data1.end = alls.allData.toString().length();
                segments.add(data1);
                sb = new StringBuffer();
            } else {
                // These four tags are only checked when none of the tags above matched. That order
                // matters only if a buffer could end with two closing tags, which it cannot.
                if (item.endsWith(trans_end)) {
                    if (item.contains(CNS)) {

                        DataWord data1 = new DataWord();
                        data1.type = TRANS_TYPE;
                        // Every "CNS:" is removed, then the text is trimmed and ends in two
                        // newlines, which leaves a blank line after the translation.
                        data1.dataSub = item.substring(item.indexOf(trans) + trans.length(), item.indexOf(trans_end)).replaceAll(CNS, "").trim() + enter + enter;
                        data1.start = alls.allData.toString().length();
                        alls.allData.append(data1.dataSub);
                        data1.end = alls.allData.toString().length();
                        segments.add(data1);
                        sb = new StringBuffer();
                    } else if (item.contains("CN:")) {
                        sb = new StringBuffer();
                    }
                } else if (item.endsWith(em_end)) {
                    DataWord data1 = new DataWord();
                    data1.type = EM_TYPE;
                    data1.dataSub = item.substring(item.indexOf(em) + em.length(), item.indexOf(em_end)).trim() + enter;
                    data1.start = alls.allData.toString().length();
                    alls.allData.append(data1.dataSub);
                    data1.end = alls.allData.toString().length();
                    segments.add(data1);
                    sb = new StringBuffer();
                } else if (item.endsWith(h4_end)) {
                    DataWord data1 = new DataWord();
                    data1.type = H4_TYPE;
                    data1.dataSub = item.substring(item.indexOf(h4) + h4.length(), item.indexOf(h4_end)).trim() + enter;
                    data1.start = alls.allData.toString().length();
                    alls.allData.append(data1.dataSub);
                    data1.end = alls.allData.toString().length();
                    segments.add(data1);
                    sb = new StringBuffer();
                } else if (item.endsWith(para_end)) {
                    DataWord data1 = new DataWord();
                    data1.type = PARA_TYPE;
                    data1.dataSub = item.substring(item.indexOf(para) + para.length(), item.indexOf(para_end)).trim() + enter;
                    data1.start = alls.allData.toString().length();
                    alls.allData.append(data1.dataSub);
                    data1.end = alls.allData.toString().length();
                    segments.add(data1);
                    sb = new StringBuffer();
                }
                // Scanning stops once the cap is reached. The check runs only on characters that
                // fall through to this branch, such as the one after a closing tag.
                if (segments.size() >= linecount) {
                    break;
                }
            }
        }
        // Parsed data leaves the worker as one new object. The handler only reads it on the other
        // thread.
        alls.list = new ArrayList<>();
        alls.list.addAll(segments);
        return alls;
    }

    /**
     * Typeface.createFromAsset fails at runtime if an asset path is missing, so the constructors
     * depend on these files being packaged.
     */
    private void initFont() {
        fontk = Typeface.createFromAsset(ctx.getAssets(), "font/times-new-roman.ttf");
        fontT = Typeface.createFromAsset(ctx.getAssets(), "font/timesi.ttf");
        fontS = Typeface.createFromAsset(ctx.getAssets(), "font/times-new-roman.ttf");
        fontD = Typeface.createFromAsset(ctx.getAssets(), "font/times-new-roman.ttf");
        fontso = Typeface.createFromAsset(ctx.getAssets(), "font/phonetic.ttf");
        fontCald = Typeface.createFromAsset(ctx.getAssets(), "font/timesphoneticipa.otf");
    }

    /**
     * Keyword line: blue, bold, with the fontT typeface. The whole segment, newline included, is
     * stored in soundWord for later pronunciation icons.
     */
    private void handleKitem(DataWord data1) {
        soundWord = data1.dataSub;
        SpannableString spanString1 = new SpannableString(data1.dataSub);
        spanString1.setSpan(absoluteSizeSpanExplainTextSize, 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString1.setSpan(new ForegroundColorSpan(0xff375d9b), 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString1.setSpan(new CustomTypefaceSpan(sans_serif, fontT), 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString1.setSpan(new StyleSpan(Typeface.BOLD), 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(spanString1);
    }

    /**
     * Word-type line in orange with fontk.
     */
    private void handleTitem(DataWord data1) {
        SpannableString spanString1 = new SpannableString(data1.dataSub);
        spanString1.setSpan(new ForegroundColorSpan(0xffff9333), 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString1.setSpan(absoluteSizeSpanExplainTextSize, 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString1.setSpan(new CustomTypefaceSpan(sfontT, fontk), 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(spanString1);
    }

    /**
     * Pronunciation line. The typeface covers the text from the first slash up to, but not
     * including, the last one. The icon covers two characters from the padding after it, and
     * tapping it speaks soundWord.
     */
    private void handleSOitem(DataWord data1) {
        SpannableString spanString1 = new SpannableString(data1.dataSub);
        spanString1.setSpan(absoluteSizeSpanExplainTextSize, 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This check looks only at the segment text, not the whole buffer parseData saw. A line
        // with neither marker falls to the last branch, which uses the UK icon, font and accent.
        if (data1.dataSub.contains(UK)) {
            // The text must contain a slash; indexOf would return -1, and setSpan rejects a
            // negative start with an exception.
            int k = data1.dataSub.indexOf("/");
            int k1 = data1.dataSub.lastIndexOf("/");
            spanString1.setSpan(new ForegroundColorSpan(0xff2722f8), 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString1.setSpan(new CustomTypefaceSpan(sfontT, fontCald), k, k1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            Drawable drawable = ContextCompat.getDrawable(ctx, R.drawable.horn);
            drawable.setBounds(0, 0, imgSize, imgSize);
            ImageSpan imageSpan = new ImageSpan(drawable);
            // Example: "UK /ab/" plus five spaces is 12 characters with slashes at 3 and 6. The
            // typeface covers 3 to 6, and the icon covers 8 to 10, two of the padding spaces. The
            // padding always leaves room after the last slash.
            k = k1 + 2;
            k1 += 4;
            spanString1.setSpan(imageSpan, k, k1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // soundWord is copied now, so later changes to the field do not affect this icon. A
            // keyword or form segment must already have set it, or trim fails.
            final String curWord = new String(soundWord.trim());
            ClickableSpan imgClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    SpeakUtil.onSpeakWordByLanguage(ctx, curWord, "uk");
                }
            };
            spanString1.setSpan(imgClickableSpan, k, k1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tv.append(spanString1);
        } else if (data1.dataSub.contains(US)) {
            int k = data1.dataSub.indexOf("/");
            int k1 = data1.dataSub.lastIndexOf("/");
            spanString1.setSpan(new ForegroundColorSpan(0xffff0a0c), 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString1.setSpan(new CustomTypefaceSpan(sfontT, fontso), k, k1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            Drawable drawable = ContextCompat.getDrawable(ctx, R.drawable.horn_on);
            drawable.setBounds(0, 0, imgSize, imgSize);
            ImageSpan imageSpan = new ImageSpan(drawable);
            k = k1 + 2;
            k1 += 4;
            spanString1.setSpan(imageSpan, k, k1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            final String curWord = new String(soundWord.trim());
            ClickableSpan imgClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    SpeakUtil.onSpeakWordByLanguage(ctx, curWord, "us");
                }
            };
            spanString1.setSpan(imgClickableSpan, k, k1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tv.append(spanString1);
        } else {
            int k = data1.dataSub.indexOf("/");
            int k1 = data1.dataSub.lastIndexOf("/");
            ForegroundColorSpan fcs = new ForegroundColorSpan(0xff2722f8);
            CustomTypefaceSpan ds = new CustomTypefaceSpan(sfontT, fontCald);
            spanString1.setSpan(fcs, 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString1.setSpan(ds, k, k1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            Drawable drawable = ContextCompat.getDrawable(ctx, R.drawable.horn);
            drawable.setBounds(0, 0, imgSize, imgSize);
            ImageSpan imageSpan = new ImageSpan(drawable);
            k = k1 + 2;
            k1 += 4;
            spanString1.setSpan(imageSpan, k, k1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            final String curWord = new String(soundWord.trim());
            ClickableSpan imgClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    SpeakUtil.onSpeakWordByLanguage(ctx, curWord, "uk");
                }
            };
            spanString1.setSpan(imgClickableSpan, k, k1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tv.append(spanString1);
        }
    }

    /**
     * Example sentence: the text gets the fontS typeface, and its trailing padding gets a speaker
     * icon. Tapping the icon sends the trimmed sentence to GoogleTTSUtil instead of SpeakUtil.
     */
    private void handleSitem(DataWord data1) {
        int dataLength = data1.dataSub.length();
        SpannableString spanString1 = new SpannableString(data1.dataSub);
        spanString1.setSpan(new ForegroundColorSpan(0xff232323), 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString1.setSpan(absoluteSizeSpanExplainTextSize, 0, data1.dataSub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        CustomTypefaceSpan cs1 = new CustomTypefaceSpan(sfontT, fontS);
        // dataSub ends with five spaces and a newline, so its length is at least 6 and these
        // offsets are valid. Example: "Hi" gives length 8; the typeface covers 0 to 5 and the icon
        // covers 5 to 7, two spaces before the newline.
        spanString1.setSpan(cs1, 0, dataLength - 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The speaker icon sits on the trailing spaces before the line break.
        Drawable drawable = ContextCompat.getDrawable(ctx, R.drawable.horn);
        drawable.setBounds(0, 0, imgSize, imgSize);
        ImageSpan imageSpan = new ImageSpan(drawable);
        spanString1.setSpan(imageSpan, dataLength - 3, dataLength - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Trimming removes the padding and newline, so only the sentence is spoken.
        final String curWord = new String(data1.dataSub.trim());
        ClickableSpan imgClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                GoogleTTSUtil.speak(curWord);
            }
        };
        spanString1.setSpan(imgClickableSpan, dataLength - 3, dataLength - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv.append(spanString1);
    }

    /**
     * Definition line: dark grey in fontk.
     */
    private void handleSIitem(DataWord data1) {
        SpannableString spanString1 = new SpannableString(data1.dataSub);
        spanString1.setSpan(new ForegroundColorSpan(0xff232323), 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString1.setSpan(absoluteSizeSpanExplainTextSize, 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CustomTypefaceSpan cs1 = new CustomTypefaceSpan(sans_serif, fontk);
        spanString1.setSpan(cs1, 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(spanString1);
    }

    /**
     * Handles paragraph segments. This and the h4, em and trans handlers below apply the same dark
     * grey, size and fontk styling, and differ only in the type they serve.
     */
    private void handlePA(DataWord data1) {
        SpannableString spanString1 = new SpannableString(data1.dataSub);
        spanString1.setSpan(new ForegroundColorSpan(0xff232323), 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString1.setSpan(absoluteSizeSpanExplainTextSize, 0, data1.dataSub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        CustomTypefaceSpan cs1 = new CustomTypefaceSpan(sans_serif, fontk);
        spanString1.setSpan(cs1, 0, data1.dataSub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv.append(spanString1);
    }

    private void handleSH4(DataWord data1) {
        SpannableString spanString1 = new SpannableString(data1.dataSub);
        spanString1.setSpan(new ForegroundColorSpan(0xff232323), 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString1.setSpan(absoluteSizeSpanExplainTextSize, 0, data1.dataSub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        CustomTypefaceSpan cs1 = new CustomTypefaceSpan(sans_serif, fontk);
        spanString1.setSpan(cs1, 0, data1.dataSub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv.append(spanString1);
    }

    private void handleSEM(DataWord data1) {
        SpannableString spanString1 = new SpannableString(data1.dataSub);
        spanString1.setSpan(new ForegroundColorSpan(0xff232323), 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString1.setSpan(absoluteSizeSpanExplainTextSize, 0, data1.dataSub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        CustomTypefaceSpan cs1 = new CustomTypefaceSpan(sans_serif, fontk);
        spanString1.setSpan(cs1, 0, data1.dataSub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv.append(spanString1);
    }

    private void handleTRAN(DataWord data1) {
        SpannableString spanString1 = new SpannableString(data1.dataSub);
        spanString1.setSpan(new ForegroundColorSpan(0xff232323), 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString1.setSpan(absoluteSizeSpanExplainTextSize, 0, data1.dataSub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        CustomTypefaceSpan cs1 = new CustomTypefaceSpan(sans_serif, fontk);
        spanString1.setSpan(cs1, 0, data1.dataSub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv.append(spanString1);
    }

    /**
     * Block line, styled as above, but its color span is inclusive at both ends.
     */
    private void handleB(DataWord data1) {
        SpannableString spanString1 = new SpannableString(data1.dataSub);
        spanString1.setSpan(new ForegroundColorSpan(0xff232323), 0, data1.dataSub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanString1.setSpan(absoluteSizeSpanExplainTextSize, 0, data1.dataSub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        CustomTypefaceSpan cs1 = new CustomTypefaceSpan(sans_serif, fontk);
        spanString1.setSpan(cs1, 0, data1.dataSub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv.append(spanString1);
    }

    /**
     * Form line: bold dark grey. It also resets soundWord, so pronunciations after it speak this
     * form, not the keyword.
     */
    private void handleF(DataWord data1) {
        // Only the text before the first space is kept. Example: "running form\n" gives "running";
        // a line with no space keeps the whole text with its newline, which the icons remove by
        // trimming.
        if (data1.dataSub.contains(" ")) {
            soundWord = data1.dataSub.substring(0, data1.dataSub.indexOf(" "));
        } else {
            soundWord = data1.dataSub;
        }
        SpannableString spanString1 = new SpannableString(data1.dataSub);
        spanString1.setSpan(new ForegroundColorSpan(0xff232323), 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString1.setSpan(new StyleSpan(Typeface.BOLD), 0, data1.dataSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString1.setSpan(absoluteSizeSpanExplainTextSize, 0, data1.dataSub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        CustomTypefaceSpan cs1 = new CustomTypefaceSpan(sans_serif, fontk);
        spanString1.setSpan(cs1, 0, data1.dataSub.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv.append(spanString1);
    }


    /**
     * The size span is rebuilt for every segment so it reflects the current englishTextSize. The
     * true flag makes the size a dp value.
     */
    private void setSpannableString(AllData datas, final TextView tv) {
        mCustomTypefaceSpanfontD = new CustomTypefaceSpan(sans_serif, fontT);
        // Segments are rendered in parse order. Order matters because the keyword and form
        // handlers set soundWord before the pronunciation handlers read it.
        for (int i = 0; i < datas.list.size(); i++) {
            absoluteSizeSpanExplainTextSize = new AbsoluteSizeSpan(englishTextSize, true);
            DataWord data = datas.list.get(i);
            String type = data.type;
            if (type.equals(KEYWORD_TYPE)) {
                handleKitem(data);
            } else if (type.equals(WORDTYPE_TYPE)) {
                handleTitem(data);
            } else if (type.equals(SOUND_TYPE)) {
                handleSOitem(data);
                // In test mode, output ends after the first pronunciation, whatever segments
                // follow it.
                if (testmode)
                    break;
            } else if (type.equals(EXAMPLE_TYPE)) {
                handleSitem(data);
            } else if (type.equals(INTERPRET_TYPE)) {
                handleSIitem(data);
            } else if (type.equals(PARA_TYPE)) {
                handlePA(data);
            } else if (type.equals(H4_TYPE)) {
                handleSH4(data);
            } else if (type.equals(EM_TYPE)) {
                handleSEM(data);
            } else if (type.equals(TRANS_TYPE)) {
                handleTRAN(data);
            } else if (type.equals(BLOCK_TYPE)) {
                handleB(data);
            } else if (type.equals(FORM_TYPE)) {
                handleF(data);
            }
        }
        this.tv.setSelection(0); // the cursor, pushed to the end by the appends, would scroll the view there
        // Without LinkMovementMethod, the ClickableSpans on the speaker icons would not respond to
        // taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Size preset chosen by updateTextSize; getTextSize returns it.
     */
    private int size = 0;

    private int keywordTextSize = 30;
    public int explainTextSize = 19;
    public int englishTextSize = 25;
    /**
     * Side length in pixels of the speaker icons. It is 56 until updateTextSize runs, after which
     * it is 36, 40 or 44.
     */
    private int imgSize = 56;

    public int getTextSize() {
        return this.size;
    }

    /**
     * Picks a preset: 0 is small, 2 is large, and 1 and any other value share the middle settings.
     * Example: size 2 gives English text 30 and icons 44. Only englishTextSize and imgSize affect
     * rendering.
     */
    public void updateTextSize(int size) {
        this.size = size;
        switch (this.size) {
            case 0:
                keywordTextSize = 25;
                explainTextSize = 16;
                englishTextSize = 20;
                imgSize = 36;
                break;
            case 1:
                keywordTextSize = 30;
                explainTextSize = 19;
                englishTextSize = 25;
                imgSize = 40;
                break;
            case 2:
                keywordTextSize = 30;
                explainTextSize = 22;
                englishTextSize = 30;
                imgSize = 44;
                break;
            default:
                keywordTextSize = 30;
                explainTextSize = 19;
                englishTextSize = 25;
                imgSize = 40;
                break;
        }
        // The view is cleared and the last parsed entry is drawn again with the new sizes, without
        // parsing again. If a parse is still running, allData is null and the new sizes apply when
        // its result arrives.
        tv.setText("");
        if (allData != null)
            setSpannableString(allData, tv);
    }
}
