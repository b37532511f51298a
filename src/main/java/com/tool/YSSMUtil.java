/*
 * Keeps once-per-day flags and a YSSM acceptance flag in SharedPreferences, and shows the YSSM
 * dialog. Daily flags use today's formatted local date as the key, so each calendar day starts
 * with no flag set; CP start ads and FuLi ads use separate preference files. checkYSSMAccepted
 * shows the dialog only while the acceptance flag is false; the text is read from an asset on a
 * worker thread and passed to a handler that builds the dialog.
 */
package com.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sun.oxford.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YSSMUtil {
    public static void checkYSSMAccepted(Context context){
        if(!getIsAccept(context)){
            showYSSMDialog(context);
        }
    }

    /**
     * All calls on the same local calendar day build the same key, so the answer stays true once
     * saveTodayShowCPStartAd has run that day.
     */
    public static boolean isTodayShowCPStartAd(Context context) {
        Date day=new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
        String dateStr = df.format(day);
        return context.getSharedPreferences("isTodayShowCPStartAd",Context.MODE_PRIVATE).getBoolean(dateStr,false);
    }
    public static void saveTodayShowCPStartAd(Context context) {
        Date day=new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
        String dateStr = df.format(day);
        // commit writes synchronously, so a check made right after sees the flag.
        context.getSharedPreferences("isTodayShowCPStartAd",Context.MODE_PRIVATE).edit().putBoolean(dateStr,true).commit();
    }

    public static boolean isTodayShowFuLiAd(Context context) {
        Date day=new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
        String dateStr = df.format(day);
        return context.getSharedPreferences("FULIAD",Context.MODE_PRIVATE).getBoolean(dateStr,false);
    }
    /**
     * Sets the same daily key in FULIAD that isTodayShowFuLiAd reads.
     */
    public static void saveTodayShowAdComplete(Context context) {
        Date day=new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
        String dateStr = df.format(day);
        context.getSharedPreferences("FULIAD",Context.MODE_PRIVATE).edit().putBoolean(dateStr,true).commit();
    }


    private void showMEFLDialog(Context context) {

    }
    public static void showYSSMDialog(final Context ctx) {
        // This handler binds to the calling thread's looper, so the dialog is shown on the thread
        // that called showYSSMDialog.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String text= (String) msg.obj;
                showDialog(ctx,text);
            }
        };
        // 建立子执行绪
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                // The asset is read off the calling thread; the text may be null if reading
                // failed.
                String text =readYSSMFile(ctx);
                Message msg=new Message();
                msg.obj=text;
                mHandler.sendMessage(msg);
            }

        }.start();
    }

    public static void showDialog(final Context ctx, String text) {
        final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
        // 设置dialog
        View dialogView = LayoutInflater.from(ctx).inflate(
                R.layout.layout_yssm, null);

        // 设置自定义dialog界面
        dialogView.findViewById(R.id.reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Rejecting ends the whole process after dismissing the dialog.
                System.exit(0);
            }
        });
        dialogView.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored before dismissing, so later calls to checkYSSMAccepted show
                // nothing.
                onAccept(ctx);
                dialog.dismiss();
            }
        });
        TextView yssm_content= dialogView.findViewById(R.id.content);
        yssm_content.setText(text);
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();

    }

    public static void onAccept(Context context) {
        context.getSharedPreferences("YSSM",Context.MODE_PRIVATE).edit().putBoolean("isAccept",true).commit();
    }
    public static boolean getIsAccept(Context context) {
       return context.getSharedPreferences("YSSM",Context.MODE_PRIVATE).getBoolean("isAccept",false);
    }
    /**
     * The asset name depends on the package name: one of the two checked packages gets kelins.txt,
     * and any other gets niujin.txt. The stream is closed in finally, and an IOException leaves
     * the result null.
     */
    public static String readYSSMFile(Context context) {
        String text = null;
        try {
            String packageName=context.getPackageName();
            String fileName="niujin.txt";
            if(packageName.equals("com.valnefen.colins")){
                fileName="kelins.txt";
            }
            if(packageName.equals("com.sun.oxford")){
                fileName="niujin.txt";
            }
            InputStream in = context.getAssets().open(fileName);
            try {
                text = getString(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }
    /**
     * Appends "\n" after every line read, so the result always ends with a newline unless the
     * stream is empty, in which case "" is returned; a read error returns the text gathered so
     * far.
     */
    public static String getString(InputStream in) {
        /** 读入TXT文件 **/
        String line = "";
        String Result = "";
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        BufferedReader bufReader = new BufferedReader(inputReader);

        try {
            while ((line = bufReader.readLine()) != null){
                Result += line+"\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Result;
    }
}
