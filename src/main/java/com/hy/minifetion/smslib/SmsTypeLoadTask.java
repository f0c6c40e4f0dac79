/*
 * Loads SMS categories for SmsTypeActivity on a background thread. doInBackground calls
 * SmsRepository.loadTypes with the refresh flag. onPostExecute then hides the progress view, stops
 * the swipe-refresh indicator and binds the result to a new SmsTypeAdapter, which also receives
 * item clicks. An empty result also opens a dialog whose retry button calls reload through
 * SmsTypeRetryListener.
 */
package com.hy.minifetion.smslib;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;

import com.hy.minifetion.R;

import java.util.List;

/*
* 数据加载任务
*/
final class SmsTypeLoadTask extends AsyncTask {

    final SmsTypeActivity activity;

    final boolean refresh;

    /**
     * @param smsTypeActivity SmsTypeActivity
     */
    SmsTypeLoadTask(SmsTypeActivity smsTypeActivity, boolean refresh) {
        super();
        this.activity = smsTypeActivity;
        this.refresh = refresh;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The refresh flag forces a server fetch even inside the three-hour cache window.
        return SmsRepository.getInstance().loadTypes(refresh);
    }

    @Override
    protected final void onPostExecute(Object result) {
        List list = (List) result;
        this.activity.progressView.setVisibility(View.GONE);
        this.activity.refreshLayout.setRefreshing(false);

        // The dialog is skipped while the activity is finishing. The adapter below is still set,
        // even with an empty list.
        if (list.isEmpty() && !this.activity.isFinishing()) {
            AlertDialog.Builder b = new AlertDialog.Builder(this.activity);
            b.setMessage("获取短信分类失败，请重试刷新");
            b.setPositiveButton("刷新", new SmsTypeRetryListener(this));
            b.setNegativeButton(R.string.cancel, null);
            b.show();
        }

        SmsTypeAdapter adapter = new SmsTypeAdapter(this.activity, list);
        this.activity.typeListView.setAdapter(adapter);
        this.activity.typeListView.setOnItemClickListener(adapter);
    }
}
