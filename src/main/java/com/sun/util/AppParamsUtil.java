/*
 * Fetches a remote JSON control document and turns the entry matching this package and channel
 * into boolean switches in SharedPreferences. It also offers getters and setters for those
 * switches and for other locally stored state: a reward counter, per-feature unlock flags, per-id
 * ad suppression, a splash counter and a generated install identity. Every read and write goes
 * straight to SharedPreferences with commit, so there is no in-memory copy and a value is visible
 * as soon as its save returns. Getters default to false (600 for the reward count, 0 for the
 * splash counter) until the matching save runs, so the release flag reads false before the first
 * successful fetch.
 */
package com.sun.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.widget.Toast;

import com.sun.oxford.R;
import com.tencent.bugly.beta.Beta;
import com.tool.RewardManager;

import java.util.UUID;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 远程控制工具类
 */
public class AppParamsUtil {
    /**
     * Static but not final, so assigning to one changes it for every later reader;
     * showEnableOnlineSenceOpenDialog forwards whatever int it gets as business to
     * RewardManager.showVideo unchanged.
     */
    public static int Business_online = 1;//在线发音
    public static int Business_EveryDay = 2;//每日一句
    public static int Business_Word = 3;

    /**
     * 拉取远程配置并保存到本地
     */
    public static void updateAppParams(final Context context){

        // The request is asynchronous: this method returns at once and all saving happens later in
        // onSuccess, so a read straight after calling it still sees the old values. Only onSuccess
        // writes, so a failed request leaves every stored switch as it was.
        FinalHttp http = new FinalHttp();
        http.addHeader("Cache-Control", "max-age");

        http.get("http://config.example/app_control.json", new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                try {
                    // Any parse error here or below (bad JSON, a missing appconfig or app_release
                    // array, a missing versionCode) lands in the empty catch, so values saved
                    // before the throw are kept and later ones are skipped.
                    JSONObject object = new JSONObject(t);
                    JSONArray jsonArray = object.getJSONArray("appconfig");

                    String cUrrentPkgName = getCUrrentPkgName(context);//当前包名
                    String metaDataChannel = getMetaDataChannel(context);
                    int version = getVersion(context);//当前版本
                    // An empty appconfig array ends processing with nothing saved.
                    if (jsonArray == null || (jsonArray != null && jsonArray.length() <= 0)) {
                        return;
                    }

                    //匹配包名
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.getJSONObject(i);
                        // Entries whose appid differs from this app's package name are skipped;
                        // only the first entry that matches and also has a matching channel is
                        // acted on, because both paths out of a channel match return.
                        if(cUrrentPkgName == null ||( cUrrentPkgName != null && ! cUrrentPkgName.equals(jsonObject.optString("appid")))){
                            continue;
                        }

                        //匹配渠道
                        JSONArray releaseArray = jsonObject.getJSONArray("app_release");
                        for (int j = 0; j < releaseArray.length(); j++) {
                            JSONObject jsonObject1 = releaseArray.getJSONObject(j);
                            // Channel names compare case-insensitively, so a manifest channel of
                            // "Baidu" matches a remote "baidu"; a package entry with no matching
                            // channel lets the outer loop move on to the next entry.
                            if (! metaDataChannel.equalsIgnoreCase(jsonObject1.optString("channel"))){
                                continue;
                            }
                            //取出发布标识
                            boolean release = jsonObject1.optBoolean("release");
                            //取出版本号
                            int versionCode = jsonObject1.getInt("versionCode");
                            // 获取百度广告开关量
                            boolean isBaiduAdEnable = jsonObject.optBoolean("isBaiduAdEnable");
                            saveBaiduAdSwitcher(context,isBaiduAdEnable);
                            //获取腾讯广告开关量
                            boolean isTxAdEnable = jsonObject.optBoolean("isTxAdEnable");
                            saveTXAdSwitcher(context,isTxAdEnable);
                            // When the release entry is off, the release flag is stored false and
                            // the method stops, leaving isShowMainCp, isShowMenuSplash and
                            // isNeedReward at whatever an earlier run saved.
                            if(!release){
                                //保存release
                                saveReleaseFlag(context, release);
                                return;
                            }

                            //是否显示主界面底部CP
                            boolean isShowMainCp = jsonObject1.optBoolean("isShowMainCp");
                            saveShowMainCp(context,isShowMainCp);
                            //是否显示菜单开屏
                            boolean isShowMenuSplash = jsonObject1.optBoolean("isShowMenuSplash");
                            saveShowMenuSplash(context,isShowMenuSplash);
                            //是否需要激励视频
                            boolean isNeedReward = jsonObject1.optBoolean("isNeedReward");
                            saveisNeedReward(context,isNeedReward);

                            //当前发布的版本与远程版本比较
                            if(release && version > versionCode){
                                saveReleaseFlag(context, false);
                            }else{
                                saveReleaseFlag(context, true);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {}
            }
        });
    }

    //存贮腾讯广告开关量
    public static void saveTXAdSwitcher(Context context,boolean enable){
        // All ad switches share the "appad" file, and commit writes
        // synchronously. Each getter returns false until its key has been saved.
        context.getSharedPreferences("appad", Context.MODE_PRIVATE).edit().putBoolean("isTxAdEnable",enable).commit();
    }
    public static boolean isTxAdEnable(Context context){
        return context.getSharedPreferences("appad", Context.MODE_PRIVATE).getBoolean("isTxAdEnable",false);
    }

    //存贮是否开启百度广告开关量
    public static void saveBaiduAdSwitcher(Context context,boolean enable){
        context.getSharedPreferences("appad", Context.MODE_PRIVATE).edit().putBoolean("isBaiduAdEnable",enable).commit();
    }
    //获取是否要显示底部CP广告
    public static boolean isShowMainCp(Context context){
        return context.getSharedPreferences("appad", Context.MODE_PRIVATE).getBoolean("isShowMainCp",false);
    }

    //保存是否需要激励视频
    public static void saveisNeedReward(Context context,boolean enable){
        // Mode 0 is Context.MODE_PRIVATE, so this reads and writes the same "appad" file as the
        // accessors that name the constant.
        context.getSharedPreferences("appad", 0).edit().putBoolean("isNeedReward",enable).commit();
    }
    public static boolean isNeedReward(Context context){
        return context.getSharedPreferences("appad", 0).getBoolean("isNeedReward",false);
    }

    //保存是否显示菜单开屏
    public static void saveShowMenuSplash(Context context,boolean enable){
        context.getSharedPreferences("appad", Context.MODE_PRIVATE).edit().putBoolean("isShowMenuSplash",enable).commit();
    }
    public static boolean isShowMenuSplash(Context context){
        return context.getSharedPreferences("appad", Context.MODE_PRIVATE).getBoolean("isShowMenuSplash",false);
    }


    //保存是否需要底部CP广告开关量
    public static void saveShowMainCp(Context context,boolean enable){
        context.getSharedPreferences("appad", Context.MODE_PRIVATE).edit().putBoolean("isShowMainCp",enable).commit();
    }
    //获取百度广告开关量
    public static boolean isBaiduAdEnable(Context context){
       return context.getSharedPreferences("appad", Context.MODE_PRIVATE).getBoolean("isBaiduAdEnable",false);
    }

    //保存发布标识
    public static void saveReleaseFlag(Context context,boolean flag){
        // The release flag lives in its own "release" file; it reads false until updateAppParams
        // saves it, and GDTBannerView hides its banner while it is false.
        context.getSharedPreferences("release", 0).edit().putBoolean("release_flag",flag).commit();
    }

    //获取发布的版本标识
    public static boolean getReleaseFlag(Context context) {
        return context.getSharedPreferences("release", 0).getBoolean("release_flag",false);
    }

    //记录用户获得的激励视频的次数
    public static void saveRewardCount(Context context,int count){
        context.getSharedPreferences("reward", 0).edit().putInt("RewardCount",count).commit();
    }
    public static int getRewardCount(Context context){
        // A device that has never saved a count starts at 600.
        return context.getSharedPreferences("reward",0).getInt("RewardCount",600);
    }
    public static void subOneReward(Context context){
        // Read then write: from the 600 default, a first call stores 599.
        saveRewardCount(context,getRewardCount(context) -1);
    }
    public static void plusReward(Context context,int count){
        // Adds count to the stored total and toasts the new total; from the default,
        // plusReward(context, 5) stores and shows 605. Toast needs a thread with a Looper,
        // normally the main thread.
        int rewardCount = getRewardCount(context) + count;
        saveRewardCount(context,rewardCount);
        Toast.makeText(context, "可用发音次数为："+rewardCount, Toast.LENGTH_SHORT).show();
    }

    //获取当前应用的pakgge名称
    public static String getCUrrentPkgName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取渠道名
     */
    public static String getMetaDataChannel(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        // Falls back to "baidu" when the lookup throws, including when the manifest has no
        // meta-data bundle; if the bundle exists but lacks UMENG_CHANNEL, getString returns null
        // and so does this method.
        String channelName = "baidu";
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
        }
        return channelName;
    }

    /**
     * 获取用户唯一标识，首次调用时随机生成并保存
     */
    public static String getIdentity(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The first call generates a random UUID and commits it; later calls return that stored
        // value until the app's data is cleared.
        String identity = sp.getString("identity", null);
        if (identity == null) {
            identity = UUID.randomUUID().toString();
            sp.edit().putString("identity", identity).commit();
        }
        return identity;
    }


    /**
     * 当前应用版本号
     */
    public static int getVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0);
            // versionCode is the integer build number from the manifest; 400 is returned only when
            // the package lookup throws.
            return packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return 400;
    }


    /**
     * 检测升级
     */
    public static void checkUpdate(final Context context) {
        Beta.checkUpgrade(true,false);
    }


    // 更新提醒
    public static void showUpdataDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("应用更新提醒：");
        String message = "新版本解决了无法使用单词在线发音的问题，请大家更新到最新版本继续使用。";
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download address is the media host from SharePreferencesUtil2 with
                // "1_kelins.apk" appended, handed to BrowserUtil to open rather than fetched here.
                BrowserUtil.openUrl(context,
                        SharePreferencesUtil2.getMediaHost(context) + "1_kelins.apk");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * 在线发音是否已解锁
     */
    public static boolean isOnlineSenceOpen(Context context) {
        // Each of the three unlock flags has its own file and key; each reads false until its
        // enable call, which only ever writes true, so an unlock lasts until the app's data is
        // cleared.
        return context.getSharedPreferences("OnlineSenceOpen", 0).getBoolean("isOnlineSenceOpen", false);
    }

    public static void enableOnlineSenceOpen(Context context) {
        context.getSharedPreferences("OnlineSenceOpen", 0).edit().putBoolean("isOnlineSenceOpen", true).commit();
    }

    /**
     * 每日一句是否已解锁
     */
    public static boolean isEveryDaySenceOpen(Context context) {
        return context.getSharedPreferences("EveryDaySenceOpen", 0).getBoolean("isEveryDaySenceOpen", false);
    }

    public static void enableEveryDaySenceOpen(Context context) {
        context.getSharedPreferences("EveryDaySenceOpen", 0).edit().putBoolean("isEveryDaySenceOpen", true).commit();
    }

    /**
     * 单词版面是否已解锁
     */
    public static boolean isWordOpen(Context context) {
        return context.getSharedPreferences("WordOpen", 0).getBoolean("isWordOpen", false);
    }

    public static void enableWordOpen(Context context) {
        context.getSharedPreferences("WordOpen", 0).edit().putBoolean("isWordOpen", true).commit();
    }


    /**
     * 弹窗提示观看激励视频以解锁发音功能
     */
    public static void showEnableOnlineSenceOpenDialog(final Context ctx, final int business) {
        //提前预加载视频，减少广告出现的等待时间
        RewardManager.getInstance(ctx).loadVideo();

        // The video preload runs before the dialog appears, so it can load while the user reads;
        // the positive button only asks RewardManager to show it, with business passed through
        // unchanged.
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("句子发音功能解锁：").
                setMessage("亲，只需要您观看一次视频即可永久解锁该版面的发音功能哦，广告播放完再试一下发音，不行你来打我！！记得中途不要退出哈！")
                .setPositiveButton("完全Ojbk啦", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        RewardManager.getInstance(ctx).showVideo(business);
                    }
                }).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
            // The negative button does nothing itself; AlertDialog dismisses after any button
            // press, so the dialog still closes.
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // Not cancelable, so back or a tap outside cannot close it; one of the two buttons must be
        // pressed.
        builder.setCancelable(false);
        builder.create().show();
    }


    public static boolean isADKilled(Context ctx, int id) {
        // Each id maps to its own key in the "AD" file, so id 3 is stored as "ad-3". Once killAD
        // runs for an id this returns true for it, since nothing here writes false.
        return ctx.getSharedPreferences("AD",0).getBoolean("ad-"+id, false);
    }

    public static void killAD(Context ctx, int id) {
        ctx.getSharedPreferences("AD",0).edit().putBoolean("ad-"+id,true).commit();
    }

    //按类型屏蔽广告
    public static void killAdByType(Context context,int Type){
        // Type is used directly as the id, so a type and an equal id share one key.
        killAD(context,Type);
    }

    public static int getSplashCounter(Context context){
        return context.getSharedPreferences("SplashCounter",Context.MODE_PRIVATE).getInt("counter",0);
    }
    public static void plusSplashCounter(Context context){
        int counter = getSplashCounter(context);
        // Pre-increment stores one more than was read: a stored 4 becomes 5, and on a fresh
        // install the first call stores 1.
        context.getSharedPreferences("SplashCounter",Context.MODE_PRIVATE).edit().putInt("counter",++counter).commit();
    }

}
