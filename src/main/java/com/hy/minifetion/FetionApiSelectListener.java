package com.hy.minifetion;

import android.content.DialogInterface;

import com.hy.util.BackgroundExecutor;

/**
 * "切换API": logs the client in use out (off the UI thread, as the status icon's logout), then selects
 * the one that is not in use now (1 = the proxy API, 0 = the direct one), so the next login goes
 * through that one alone.
 */
final class FetionApiSelectListener implements DialogInterface.OnClickListener, Runnable {
    final boolean isFetionApi;

    FetionApiSelectListener(boolean isFetionApi) {
        this.isFetionApi = isFetionApi;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BackgroundExecutor.execute(this);
    }

    @Override
    public final void run() {
        // the proxy client stops its keep-alive only while it is still the selected one
        MiniApp.getClient().disconnect();
        Preferences.setFetionApi(isFetionApi ? 0 : 1);
    }
}
