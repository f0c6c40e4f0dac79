/*
 * Loads the app list off the UI thread, keeps only notices (type 1) newer than the stored
 * "notice_id", and records the highest id seen, so each notice is offered once. The remaining
 * notices open AppDialog if the activity is not finishing.
 */
package com.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.hy.minifetion.Preferences;
import com.hy.minifetion.ui.AppDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class NoticeTask extends AsyncTask {
    final Activity activity;
    
    NoticeTask(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    protected final Object doInBackground(Object[] ps) {
        List apps = AppListLoader.loadApps(activity);
        Iterator iterator = apps.iterator();
        // Only notices newer than the last one shown.
        int lastId = Preferences.getIntOrZero("notice_id");

        AppInfo info;
        // e.g. stored id 5 with notices 4, 9 and 6 keeps 9 and 6 and stores 9; lastId stays 5 for
        // the filter while the stored value only grows.
        while (iterator.hasNext()) {
            info = (AppInfo) iterator.next();
            if (info.getType() != 1) {
                iterator.remove();
            } else {
                if (info.getId() <= lastId) {
                    iterator.remove();
                } else if (info.getId() > Preferences.getIntOrZero("notice_id")) {
                    // The id is saved before the dialog opens, so notices not shown because the
                    // activity was finishing are not offered again.
                    Preferences.put("notice_id", info.getId());
                }
            }
        }
        return apps;
    }

    @Override
    protected final void onPostExecute(Object result) {
        List apps = (List) result;
        if (!apps.isEmpty() && !activity.isFinishing()) {
            Intent intent = new Intent(activity, AppDialog.class);
            intent.putExtra("apps", (ArrayList<AppInfo>) apps);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }
}
