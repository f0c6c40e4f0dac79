/*
 * Checks for a newer app release in the background and reacts on the UI thread. onPreExecute shows
 * a cancellable progress dialog unless quiet, doInBackground fetches the version info, and
 * onPostExecute dismisses that dialog and then reports failure, offers the update or confirms the
 * current version. In quiet mode only the offer is shown. The offer dialog wires three listeners
 * to this task: direct download, market with fallback to direct download, and cancel, which
 * records the time.
 */
package com.hy.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.analytics.event.EventTracker;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.R;

final class UpdateCheckTask extends AsyncTask {
    final boolean quiet;
    final Activity activity;
    ProgressDialog progressDialog;

    UpdateCheckTask(boolean quiet, Activity activity) {
        this.quiet = quiet;
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return UpdateApi.fetchVersionInfo();
    }

    @Override
    protected final void onPostExecute(Object o) {
        VersionInfo versionInfo = (VersionInfo) o;
        // A finishing activity cannot host dialogs, so the result is dropped before the progress
        // dialog is dismissed.
        if (activity.isFinishing()) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (versionInfo == null) {
            if (!quiet) {
                MiniUtils.showMessageDialogOnUiThread(activity, "无法获取版本信息,请稍后再试");
            }
        } else if (versionInfo.versionCode > MiniUtils.getVersionCode()) {
            EventTracker.report(activity, 0);
            UpdatePositiveListener updatePositiveListener = new UpdatePositiveListener(this, versionInfo);
            View view = View.inflate(activity, R.layout.dialog, null);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(Html.fromHtml(versionInfo.description));
            new AlertDialog.Builder(activity)
                    .setTitle("新版本 " + versionInfo.versionName)
                    .setView(view)
                    .setPositiveButton("直接更新", updatePositiveListener)
                    .setNegativeButton("市场更新", new MarketClickListener(this, updatePositiveListener))
                    .setOnCancelListener(new UpdateCancelListener(this)).show();
        } else if (!quiet) {
            MiniUtils.showToast(activity, "您使用的是最新版本");
        }
    }

    @Override
    protected final void onPreExecute() {
        if (!quiet) {
            progressDialog = ProgressDialog.show(activity, null, "正在获取最新版本信息...", true, true);
        }
    }
}
