/*
 * Opens a recommended app described by AppInfo. open() launches the app when its package is
 * installed and has a launch intent. Otherwise, if a URL is given, it either downloads the package
 * as an .apk to external storage on a background thread (when a package name is set and storage is
 * mounted) or opens the URL in a viewer. After a download, success hands the file to the system
 * installer and failure falls back to opening the URL.
 */
package com.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.hy.minifetion.MiniUtils;
import com.hy.util.HttpUtil;

import java.io.File;

/**
 * Opens a recommended app: starts it when it is installed, else downloads its package (url) to
 * /minifetion/download on the sd card and hands it to the installer, else opens url in a viewer.
 */
public final class AppOpener extends AsyncTask {
    final Activity activity;
    final AppInfo info;
    final Context context;

    public AppOpener(Activity activity, AppInfo info) {
        this.activity = activity;
        this.info = info;
        // The application context starts the later intents, so each one carries
        // FLAG_ACTIVITY_NEW_TASK.
        this.context = activity.getApplicationContext();
    }

    public final void open() {
        String pkg = info.getPkg();
        // An installed package with no launch intent falls through to the download or URL path.
        if (!TextUtils.isEmpty(pkg) && MiniUtils.isPackageInstalled(activity, pkg)) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent != null) {
                activity.startActivity(intent);
                return;
            }
        }
        if (TextUtils.isEmpty(info.getUrl())) {
            return;
        }
        // The package name is required here because getFile names the downloaded file after it.
        if (!TextUtils.isEmpty(pkg) && "mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(context, "正在下载" + info.getName(), Toast.LENGTH_SHORT).show();
            // An AsyncTask runs only once, so each AppOpener can start a single download.
            execute();
        } else {
            openUrl();
        }
    }

    final File getFile() {
        return new File(Environment.getExternalStorageDirectory(), "/minifetion/download/" + info.getPkg() + ".apk");
    }

    final void openUrl() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        File file = getFile();
        file.getParentFile().mkdirs();
        return HttpUtil.download(info.getUrl(), file);
    }

    @Override
    protected final void onPostExecute(Object result) {
        if ((Boolean) result) {
            // 交给系统安装程序
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(getFile()), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            openUrl();
        }
    }
}
