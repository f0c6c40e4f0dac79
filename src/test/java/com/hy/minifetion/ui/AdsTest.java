/*
 * Drives the ad code of AppListLoader and AppDialog against the ImServer from StandIn. setUp
 * serves app lists from stubs/imserver/apps and points app_url and event_url at the server. Tests
 * tap FriendListActivity's notice button and build the AppDialog it starts. They read results from
 * started intents, from the "stats" SharedPreferences and from the events the server logged.
 * next() polls rather than reading once, so a start that comes after loading is still caught.
 */
package com.hy.minifetion.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.AppInfo;
import com.ads.AppListLoader;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.StandIn;

import imserver.ImServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The Check of [ads]: notices and recommended apps from the stand-in, the ad chain, rows, events. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ImServer server;
    private Intent started;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        server.setAppDir(new File("stubs/imserver/apps"));
        String base = "http://127.0.0.1:" + server.getPort() + "/service";
        Preferences.put("app_url", base + "/apps");
        Preferences.put("event_url", base + "/event");
        Preferences.setFetionApi(1);
    }

    private Intent next() throws Exception {
        // A lambda cannot assign a local, so the polled intent is kept in the started field.
        StandIn.waitFor(() -> (started = shadowOf(app).getNextStartedActivity()) != null);
        return started;
    }

    private static String names(Intent intent) {
        String s = "";
        // Joins each AppInfo name with a trailing semicolon; the two notices give "新版上线;服务调整;".
        for (Object o : (List) intent.getSerializableExtra("apps")) s += ((AppInfo) o).getName() + ";";
        return s;
    }

    private int clicks(String tag) {
        SharedPreferences stats = app.getSharedPreferences("stats", 0);
        int n = 0;
        // Sums the counts of every stats key that starts with tag, so the prefix "clk_stats.C."
        // totals all kinds: 1 for the recommended apps plus 1 for each of three interstitials
        // gives 4.
        for (Map.Entry e : stats.getAll().entrySet()) if (((String) e.getKey()).startsWith(tag)) n += (Integer) e.getValue();
        return n;
    }

    @Test
    public void noticeButtonShowsNoticesThenAds() throws Exception {
        FriendListActivity home = Robolectric.buildActivity(FriendListActivity.class, new Intent("minifetion.LOGINED")).setup().get();
        View button = home.findViewById(R.id.noticeBtn);
        button.performClick();
        Intent shown = next();
        assertEquals(AppDialog.class.getName(), shown.getComponent().getClassName());
        assertEquals("新版上线;服务调整;", names(shown));
        AppDialog dialog = Robolectric.buildActivity(AppDialog.class, shown).setup().get();
        assertEquals(2, dialog.tabContainer.getChildCount());
        // scrollOnUiThread is called from another thread and joined. The pager then moves to page
        // 1 with its tab selected, and a second call wraps back to page 0 of the two.
        Thread timer = new Thread(() -> AppDialog.scrollOnUiThread(dialog));
        timer.start();
        timer.join();
        StandIn.waitFor(() -> dialog.viewPager.getCurrentItem() == 1);
        assertTrue(dialog.tabContainer.getChildAt(1).isSelected() && !dialog.tabContainer.getChildAt(0).isSelected());
        AppDialog.scrollOnUiThread(dialog);
        StandIn.waitFor(() -> dialog.viewPager.getCurrentItem() == 0);
        dialog.findViewById(R.id.close).performClick();
        assertTrue(dialog.isFinishing());

        // The server adds a notice; once the cached list is out of date, only the new one shows.
        File dir = Files.createTempDirectory("apps").toFile();
        List<String> lines = Files.readAllLines(new File("stubs/imserver/apps/apps.txt").toPath());
        lines.add("5|1|||http://minifetion.com/notice/5|notice.png|新通知|n|d");
        Files.write(new File(dir, "apps.txt").toPath(), lines);
        server.setAppDir(dir);
        // A modification time of 0 makes the cached apps file as old as possible, so
        // showNoticeDialog fetches the list again.
        assertTrue(app.getFileStreamPath("apps").setLastModified(0));
        AppListLoader.showNoticeDialog(home);
        assertEquals("新通知;", names(next()));

        // Later taps run the ad chain: kind 1 shows the recommended apps without the notices.
        Preferences.put("aif", 1);
        button.performClick();
        assertEquals("便签;新闻;", names(next()));
        assertEquals(1, clicks("clk_stats.C.1"));
        // Interstitials that report "no ad" move on (here in turn) until three have failed; then none is tried.
        Preferences.put("aif", 8 | 16 | 32);
        Preferences.put("ad_random", false);
        button.performClick();
        for (int kind : new int[] {8, 16, 32}) assertEquals(1, clicks("clk_stats.C." + kind));
        button.performClick();
        assertEquals(1 + 3, clicks("clk_stats.C."));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, button.getVisibility());

        // The event is sent in the background, so the test waits for the server to log it before
        // checking its type and data fields.
        MiniUtils.reportEvent("share", "sms");
        StandIn.waitFor(() -> server.getEvents().size() == 1);
        assertEquals("share", server.getEvents().get(0).get("type"));
        assertEquals("sms", server.getEvents().get(0).get("data"));
    }

    @Test
    public void anEmptyAnswerIsNotCachedAsTheAppList() throws Exception {
        // An empty file served at /apps/empty yields an empty list. Switching back to the real
        // directory then yields all four apps, which shows the empty answer was not kept.
        File dir = Files.createTempDirectory("apps").toFile();
        assertTrue(new File(dir, "empty").createNewFile());
        server.setAppDir(dir);
        Preferences.put("app_url", "http://127.0.0.1:" + server.getPort() + "/service/apps/empty");
        assertTrue(AppListLoader.loadApps(app).isEmpty());
        // the next call asks the server again
        server.setAppDir(new File("stubs/imserver/apps"));
        Preferences.put("app_url", "http://127.0.0.1:" + server.getPort() + "/service/apps");
        assertEquals(4, AppListLoader.loadApps(app).size());
    }

    @Test
    public void appRowsDownloadOpenOrLink() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppListLoader.showAppDialog(Robolectric.buildActivity(FriendListActivity.class, new Intent("minifetion.LOGINED")).setup().get());
        Intent apps = next();
        AppDialog dialog = Robolectric.buildActivity(AppDialog.class, apps).setup().get();
        View page = dialog.viewPager.getChildAt(0);
        // The icon arrives asynchronously, so the row is checked only once it is drawn.
        StandIn.waitFor(() -> ((ImageView) page.findViewById(R.id.icon)).getDrawable() != null);
        assertEquals("便签", ((TextView) page.findViewById(R.id.name)).getText().toString());

        // Not installed: the package is downloaded and handed to the installer.
        page.findViewById(R.id.action).performClick();
        // Tapping the action of an app that is not installed starts the package installer with the
        // downloaded file, 548 bytes long.
        Intent install = next();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(548, new File(install.getData().getPath()).length());
        // Installed: it is opened.
        PackageInfo info = new PackageInfo();
        // Registering the package and a launcher ResolveInfo for it lets the same action resolve
        // to the app's main activity.
        info.packageName = "com.example.notes";
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = info.packageName;
        main.activityInfo.name = "com.example.notes.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.packageName), main);
        page.findViewById(R.id.action).performClick();
        assertEquals("com.example.notes.Main", next().getComponent().getClassName());
        // Any other row opens its link.
        dialog.viewPager.getChildAt(1).findViewById(R.id.action).performClick();
        assertEquals("http://minifetion.com/apps/news", next().getDataString());
    }
}
