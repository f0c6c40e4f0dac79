/*
 * Chooses and requests interstitial, bottom banner and list header/footer ads from several ad
 * networks, each network being one bit of an integer flag read from Preferences. showInterstitial,
 * showBanner and showListAd mask the stored flag down to the bits they support. They then let
 * pickFlag choose one set bit, at random or in turn through a counter they all share, and start
 * the matching SDK request. The interstitial listeners in this package write lastAdTime and
 * failCount, which showInterstitial reads to space out automatic ads and to stop after repeated
 * failures. A load failure calls showInterstitial again so another bit can be picked. Plugin
 * start-up, cache cleanup and toggling the ccsayssd component live here too.
 */
package com.ads;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.PluginLoader;
import com.hy.minifetion.StatsManager;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.qq.e.ads.InterstitialAd;
import com.qq.e.appwall.GdtAppwall;
import com.qq.e.gridappwall.GridAppWall;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import net.u.m.ccsafssd;
import net.u.m.ccsayssd;
import net.u.m.st.ccsbxssd;

public final class AdManager {
    /**
     * Round-robin counter shared by every pickFlag call, so banner, list and interstitial picks
     * all advance the same sequence; it is read only when "ad_random" is false.
     */
    private static int rotationIndex;
    /** 广告加载错误次数 */
    static int failCount;
    /** UM 广告 SDK 已经初始化 */
    public static boolean initialized;
    /** 上次广告展示成功时间 */
    static long lastAdTime = 0;

    /**
     * 从多个广告中，随机或依次选择一个新广告.
     *
     * @param flag
     *            广告标记
     * @param num
     *            标记的位数
     * @return 选择一个广告标记
     */
    private static int pickFlag(int flag, int num) {
        // Collects each set bit among the lowest num bits as its own value; e.g. flag 0x19 with
        // num 6 gives the candidates [1, 8, 16].
        ArrayList<Integer> list = new ArrayList(num);
        for (int i = 0, f; i < num; i++) {
            f = (1 << i) & flag;
            if (f > 0) {
                list.add(f);
            }
        }
        if (list.size() > 0) {
            int index;
            if (Preferences.getBoolean("ad_random", true)) {
                index = new Random().nextInt(list.size());
            } else {
                // In turn: with three candidates and rotationIndex at 4, index is 4 % 3 = 1, so 8
                // is returned and the counter moves on to 5.
                index = rotationIndex++ % list.size();
            }
            return list.get(index);
        }
        // When no bit is set in the low num bits (flag 0, or only higher bits), the input comes
        // back unchanged, so the callers' bit tests then match no branch.
        return flag;
    }

    /**
     * 删除广告 SDK 在 sd 卡上的缓存目录中 5 分钟以上的文件.
     */
    public static void cleanCacheDirs() {
        // Each directory goes through deleteRecursive, which removes only files last modified more
        // than five minutes ago, so recently written files survive.
        deleteRecursive(new File(Environment.getExternalStorageDirectory(),
                "GDTDOWNLOAD"));
        deleteRecursive(new File(Environment.getExternalStorageDirectory(),
                "bddownload"));
        deleteRecursive(new File(Environment.getExternalStorageDirectory(),
                "/Android/data/.youmicache"));
    }

    /**
     * 启动插件.
     */
    public static void startPlugin(Context context, int count) {
        // A stored value of 0 or less, including the default when the key is absent, leaves the
        // plugin loader untouched; count is passed to run as given.
        int plugInFlag = Preferences.getInt("plugin", 0);
        
        if (plugInFlag > 0) {
            PluginLoader.getInstance(context).run(count);
        }
    }
    
    /**
     * 启用或禁用 ccsayssd 组件
     * @param context  context
     */
    public static void setAdComponentEnabled(Context context, boolean isEnable) {
        // DONT_KILL_APP keeps the running process alive while the state changes; showInterstitial
        // enables the component before initialising and calling the UM SDK.
        int enableFlag = isEnable ?
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED : 
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        ComponentName componentName = new ComponentName(
                context, ccsayssd.class);
        context.getPackageManager().setComponentEnabledSetting(componentName, 
                enableFlag,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * 递归删除目录或文件.
     *
     * @param file
     *            删除文件或目录
     */
    private static void deleteRecursive(File file) {
        // Directories are emptied depth-first and then deleted; File.delete fails on a directory
        // that still holds anything, so a directory containing a file younger than five minutes
        // stays.
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    deleteRecursive(files[i]);
                }
            }
            file.delete();
        } else {
            // 300000 ms is five minutes, counted from the file's last modification time.
            if (System.currentTimeMillis() - file.lastModified() > 300000) {
                file.delete();
            }
        }
    }

    /**
     * 显示插屏广告.
     *
     * @param activity
     *            activity
     * @param anchorView
     *            锚点视图, 可为空
     * @return boolean 如果已发起广告请求
     */
    public static boolean showInterstitial(final Activity activity,
                                           final View anchorView) {
        // Returns true once a request has been started; false means nothing was requested because
        // of the network state, the "aif" flag, the interval, the Wi-Fi setting or the failure
        // cap.
        if (!MiniUtils.isNetworkAvailable()) {
            return false;
        }

        String appId = Preferences.getString("gdt_app", "YOUR_GDT_APP_ID");

        int flag = Preferences.getInt("aif", 0);
        if (flag == 0) {
            // 广告已关闭
            return false;
        }
        // A null anchor marks an automatic request (stat "A"); an anchored request (stat "C")
        // skips the interval and Wi-Fi checks.
        if (anchorView == null) { // 每次请求间隔
            long timeWas = System.currentTimeMillis();
            int timeInterval = Preferences.getInt("idle_time", 200);
            // idle_time is in seconds: the default 200 means 200000 ms must pass since the last
            // shown ad; lastAdTime starts at 0, so the first request passes.
            if ((timeWas - lastAdTime) < (timeInterval * 1000)) {
                return false;
            }

            if (Preferences.getBooleanOrFalse("ad_wifi")) {
                if (!MiniUtils.isWifiConnected()) {
                    return false;
                }
            }

            // 应用推荐+GDT插屏+百度插屏+UM插屏
            flag = flag & 0x39;
        } else {
            // Anchored requests keep all six network bits (0x3f); the automatic path above keeps
            // 0x39 = 1 + 8 + 16 + 32, leaving out the two GDT walls (bits 2 and 4).
            flag = flag & 0x3f;
        }

        // The GDT, Baidu and UM interstitial listeners increment failCount on a load failure and
        // reset it to 0 when their ad shows, so three failures in a row stop further requests;
        // grid wall failures are not counted.
        if (failCount >= 3) {
            // 广告调用连续3次错误，则不再展示
            return false;
        }

        // 插屏广告
        flag = AdManager.pickFlag(flag, 6);
        // The single picked bit is recorded before dispatch; the branches below test bits from the
        // lowest up, so at most one of them runs.
        StatsManager.getInstance().recordStat("clk_stats",
                anchorView == null ? "A" : "C", flag);

        // 展示应用推荐
        if ((flag & 1) > 0) {
            // Bit 1 opens the app list dialog through a background task; no listener is attached,
            // so this path changes neither failCount nor lastAdTime.
            AppListLoader.showAppDialog(activity);
        } else if ((flag & 2) > 0) { // GDT Grid广告墙
            // Bit 2: the grid wall is placed next to the anchor when there is one, otherwise shown
            // with show().
            GridAppWall appWall = new GridAppWall(appId, "YOUR_GDT_GRID_POS_ID",
                    activity, new GridWallListener(activity, flag, anchorView));
            if (anchorView != null) {
                appWall.showRelativeTo(anchorView);
            } else {
                appWall.show();
            }
        } else if ((flag & 4) > 0) { // GDT 应用墙
            // Bit 4: the app wall is shown at once and counted as shown here, since no listener
            // reports back for it.
            GdtAppwall appWall = new GdtAppwall(activity, appId,
                    "YOUR_GDT_APPWALL_POS_ID", false);
            appWall.doShowAppWall();
            com.stats.agent.StatsAgent.onEvent(activity, "GDT", "LIST");
            StatsManager.getInstance().recordAdShow(flag);
        } else if ((flag & 8) > 0) { // GDT 插屏
            String tag;
            String pos;
            // The tag is the stats event that GdtInterstitialListener logs on exposure (and
            // prefixes with 'C' for clicks); both paths read "gdt_ipos", only the defaults differ.
            if (anchorView == null) {
                tag = "IAD2";
                pos = Preferences.getString("gdt_ipos", "YOUR_GDT_INTERSTITIAL_POS_ID");
            } else {
                tag = "IAD";
                pos = Preferences.getString("gdt_ipos", "YOUR_GDT_INTERSTITIAL_POS_ID_2");
            }
            // The listener shows the ad once it has loaded, and calls back into showInterstitial
            // if loading fails.
            InterstitialAd iad = new InterstitialAd(activity, appId, pos);
            iad.setAdListener(new GdtInterstitialListener(anchorView,
                    activity, iad, tag, flag));
            iad.loadAd();
        } else if ((flag & 0x10) > 0) { // 百度插屏
            String appId_bdad = Preferences.getString("badid", "YOUR_BAIDU_APP_ID");
            final com.baidu.mobads.InterstitialAd iad = new com.baidu.mobads.InterstitialAd(
                    activity);
            // The same stored "badid" value is passed to the Baidu SDK as both app sid and app
            // secret before loading.
            com.baidu.mobads.InterstitialAd.setAppSid(activity, appId_bdad);
            com.baidu.mobads.InterstitialAd.setAppSec(activity, appId_bdad);
            // 设置插屏广告监听器
            iad.setListener(new BaiduInterstitialListener(activity, flag, anchorView, iad));
            // 调用loadAd来加载一个插屏广告
            iad.loadAd();
        } else if ((flag & 0x20) > 0) {
            // UM path: the component is enabled and the SDK initialised only while initialized is
            // false; it is set right after the first request, so later calls go straight to
            // ppecxssd.
            if (!AdManager.initialized) {
                setAdComponentEnabled(activity, true);
            }
            // 初始化 UM 广告 SDK
            if (!AdManager.initialized) {
                ccsafssd.getInstance(activity).init("YOUR_UM_APP_ID",
                        "YOUR_UM_APP_SECRET", false); // UM SDK
                setAdComponentEnabled(activity, true);
            }
            
            ccsbxssd.ppeazssd(activity).ppecxssd(activity, new UmInterstitialListener(activity, flag, anchorView));
            AdManager.initialized = true;
        }
        // True only means a request was started; whether an ad appears is reported later through
        // the listener.
        return true;
    }

    /**
     * 显示底栏广告.
     *
     * @param activity
     *            activity
     * @param adLayout
     *            广告容器
     * @param flag 指定的广告类型, 0为不指定
     * @return boolean 如果底栏广告已经显示
     */
    public static boolean showBanner(Activity activity,
                                     final LinearLayout adLayout,
                                     int flag) {
        // flag 0 means "use the stored abf value"; the mask keeps only bits 1 (GDT) and 2 (Baidu),
        // so e.g. abf 1027 becomes 3.
        if (flag == 0) {
            flag = Preferences.getInt("abf", 0);
        }
        flag = flag & 3; // 1+2
        if (flag == 0) {
            return false; // 不展示banner广告
        }

        // With the Wi-Fi-only setting on, no banner is requested on other networks.
        if (Preferences.getBooleanOrFalse("ad_wifi")) {
            if (!MiniUtils.isWifiConnected()) {
                return false;
            }
        }

        // Earlier banner views are removed first, and the container is made visible before the new
        // view is added.
        adLayout.removeAllViews();
        adLayout.setVisibility(View.VISIBLE); // Banner

        // num 3 also covers bit 4, which the mask above has already cleared.
        flag = AdManager.pickFlag(flag, 3);
        if ((flag & 1) > 0) { // GDT 底栏
            String appId = Preferences.getString("gdt_app", "YOUR_GDT_APP_ID");
            String bannerPos = Preferences.getString("gdt_bpos", "YOUR_GDT_BANNER_POS_ID");
            AdView adView = new AdView(activity, AdSize.BANNER, appId,
                    bannerPos);
            adLayout.addView(adView);
            AdRequest adr = new AdRequest();
            adr.setShowCloseBtn(true);
            adView.setAdListener(new GdtBannerListener());
            adView.fetchAd(adr);
        } else if ((flag & 2) > 0) { // 百度广告
            String appId_bdad = Preferences.getString("badid", "YOUR_BAIDU_APP_ID");
            com.baidu.mobads.AdView.setAppSid(activity, appId_bdad);
            com.baidu.mobads.AdView.setAppSec(activity, appId_bdad);
            com.baidu.mobads.AdView adView = new com.baidu.mobads.AdView(
                    activity);
            // Added as GONE so the empty view takes no space; BaiduBannerListener.onAdReady makes
            // it visible.
            adView.setVisibility(View.GONE);
            adView.setListener(new BaiduBannerListener());
            adLayout.addView(adView);
        }

        // True means a view was added and a request started, not that an ad has loaded.
        return true;
    }

    /**
     * 在列表头部或底部显示广告.
     *
     * @param activity
     *            activity
     * @param listView
     *            ListView
     * @return boolean 如果广告已显示
     */
    public static boolean showListAd(Activity activity,
                                     final ListView listView,
                                     boolean addHeaderOrFooter) {
        int flag = Preferences.getInt("abf", 0);

        // Bit 1024 of "abf" turns list ads on separately from the banner; e.g. abf 1025 passes
        // both checks and leaves flag 1, while abf 1 alone gives a bottom banner but no list ad.
        if ((flag & 1024) == 0) {
            return false; // 不展示horizontal banner广告
        }

        flag = flag & 3;
        if (flag == 0) {
            return false; // 不展示horizontal banner广告
        }

        if (Preferences.getBooleanOrFalse("ad_wifi")) {
            if (!MiniUtils.isWifiConnected()) {
                return false;
            }
        }

        flag = AdManager.pickFlag(flag, 2);
        if ((flag & 1) > 0) { // QQ列表广告
            String appId = Preferences.getString("gdt_app", "YOUR_GDT_APP_ID");
            String bannerPos = Preferences.getString("gdt_bpos", "YOUR_GDT_LIST_BANNER_POS_ID");
            AdView adView = new AdView(activity, AdSize.BANNER, appId,
                    bannerPos);
            // Header and footer views of a ListView need AbsListView.LayoutParams.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(params);
            // true puts the ad above the list rows, false below them.
            if (addHeaderOrFooter) {
                listView.addHeaderView(adView);
            } else {
                listView.addFooterView(adView);
            }

            AdRequest adr = new AdRequest();
            adr.setShowCloseBtn(true);

            adView.setAdListener(new GdtBannerListener());
            adView.fetchAd(adr);
        } else if ((flag & 2) > 0) {
            String appId_bdad = Preferences.getString("badid", "YOUR_BAIDU_APP_ID");
            com.baidu.mobads.AdView.setAppSid(activity, appId_bdad);
            com.baidu.mobads.AdView.setAppSec(activity, appId_bdad);
            com.baidu.mobads.AdView adView = new com.baidu.mobads.AdView(
                    activity);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(params);
            // Stays GONE until BaiduBannerListener.onAdReady reveals it.
            adView.setVisibility(View.GONE);
            adView.setListener(new BaiduBannerListener());

            if (addHeaderOrFooter) {
                listView.addHeaderView(adView);
            } else {
                listView.addFooterView(adView);
            }
        }

        return true;
    }

}
