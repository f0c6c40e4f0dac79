/*
 * Builds AppDialog's pages from a list of AppInfo entries, inflating one page per entry on demand
 * and removing it when the pager lets it go. Each page shows the entry's name, description and
 * detail, and starts a LoadImageTask for the icon only when an icon URL is given. The button
 * depends on the type: type 1 gets 查看 with OpenUrlClickListener, and any other type gets 下载 with
 * InstallOrOpenClickListener, which also gets the page position.
 */
package com.hy.minifetion.ui;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.AppInfo;
import com.hy.minifetion.R;

import java.util.List;

/**
 * AppDialog's pages: icon, name, description and detail of each entry; a notice's button opens
 * its link, an app's button installs or opens it.
 */
final class AppPagerAdapter extends PagerAdapter {
    final Activity activity;
    final List items;

    AppPagerAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so a view belongs to a
        // key exactly when they are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AppInfo info = (AppInfo) items.get(position);
        View view = LayoutInflater.from(activity).inflate(R.layout.app_page, container, false);
        ((TextView) view.findViewById(R.id.name)).setText(info.getName());
        ((TextView) view.findViewById(R.id.descn)).setText(info.getDescription());
        ((TextView) view.findViewById(R.id.detail)).setText(info.getDetail());
        if (!TextUtils.isEmpty(info.getIconUrl())) {
            new LoadImageTask(this, info, (ImageView) view.findViewById(R.id.icon)).execute();
        }
        Button action = (Button) view.findViewById(R.id.action);
        if (info.getType() == 1) {
            action.setText("查看");
            action.setOnClickListener(new OpenUrlClickListener(this, info));
        } else {
            action.setText("下载");
            action.setOnClickListener(new InstallOrOpenClickListener(this, position, info));
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view, so it can be removed from the container directly.
        container.removeView((View) object);
    }
}
