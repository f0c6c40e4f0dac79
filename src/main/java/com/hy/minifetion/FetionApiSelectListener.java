package com.hy.minifetion;

import android.content.DialogInterface;

/**
 * "切换API": selects the client that is not in use now (1 = the proxy API, 0 = the direct one).
 */
final class FetionApiSelectListener implements DialogInterface.OnClickListener {
    final boolean isFetionApi;

    FetionApiSelectListener(boolean isFetionApi) {
        this.isFetionApi = isFetionApi;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Preferences.setFetionApi(isFetionApi ? 0 : 1);
    }
}
