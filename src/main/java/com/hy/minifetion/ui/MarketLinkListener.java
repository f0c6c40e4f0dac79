/*
 * Dialog button that opens the market_url string resource in a viewer app and then finishes the
 * activity, whether or not the launch worked.
 */
package com.hy.minifetion.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.R;

final class MarketLinkListener implements DialogInterface.OnClickListener {
    final FriendListActivity activity;

    MarketLinkListener(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse(activity.getString(R.string.market_url));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MiniUtils.showToast(activity, "\u4f60\u7684\u7cfb\u7edf\u6ca1\u6709\u5b89\u88c5\u5e02\u573a\u5e94\u7528");
        }
        // Runs after either path, so the activity also closes when only the toast was shown.
        activity.finish();
    }
}
