/*
 * Loads the app list off the UI thread and, if entries remain and the activity is not finishing,
 * opens AppDialog with them as an extra.
 */
package com.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.hy.minifetion.ui.AppDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class AppListTask extends AsyncTask {
    final Activity activity;
    AppListTask(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {
        List list = AppListLoader.loadApps(activity);
        // Notices (type 1) are removed only when there are at least two entries, so a list holding
        // a single notice is still shown here.
        if (list.size() > 1) {
            Iterator iterator = list.iterator();
            AppInfo info;
            while (iterator.hasNext()) {
                info = (AppInfo) iterator.next();
                if (info.getType() == 1) {
                    iterator.remove();
                }
            }
        }

        return list;
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        List apps = (List) result;
        if (!apps.isEmpty() && !activity.isFinishing()) {
            Intent intent = new Intent(activity, AppDialog.class);
            // The cast holds because loadApps builds an ArrayList, and AppInfo is Serializable so
            // the list can go into the Intent.
            intent.putExtra("apps", (ArrayList<AppInfo>) apps);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }
}
