package com.hy.minifetion.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ads.AppInfo;
import com.hy.minifetion.R;

import java.util.List;
import java.util.Timer;

/**
 * Notices and recommended apps (extra "apps", a list of AppInfo), one page each with a tab dot
 * below; with more than one page it moves to the next every 5 s.
 */
public final class AppDialog extends Activity {
    ViewGroup tabContainer;
    ViewPager viewPager;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List apps = (List) getIntent().getSerializableExtra("apps");
        setTitle(((AppInfo) apps.get(0)).getType() == 1 ? "公告" : "应用推荐");
        setContentView(R.layout.app_dialog);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new AppPagerAdapter(this, apps));
        tabContainer = (ViewGroup) findViewById(R.id.tabs);
        for (int i = 0; i < apps.size(); i++) {
            ImageView tab = new ImageView(this);
            tab.setImageResource(R.drawable.page_indicator);
            tab.setPadding(4, 4, 4, 4);
            tab.setSelected(i == 0);
            tabContainer.addView(tab);
        }
        viewPager.setOnPageChangeListener(new TabPageListener(this));
        findViewById(R.id.close).setOnClickListener(new DialogCloseListener(this));
        if (apps.size() > 1) {
            timer = new Timer();
            timer.schedule(new AutoScrollTask(this), 5000, 5000);
        }
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /** Called on the Timer's thread: the page moves on the UI thread. */
    static void scrollOnUiThread(AppDialog dialog) {
        dialog.runOnUiThread(new AutoScrollRunnable(dialog));
    }
}
