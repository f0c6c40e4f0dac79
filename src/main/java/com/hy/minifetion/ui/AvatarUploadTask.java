/*
 * Changes the user's own avatar in the background. The picked image is decoded, uploaded with the
 * session's ssic and, only if that succeeds, downloaded again for the user's own Buddy. On success
 * the own avatar is dropped from AvatarCache before the header refreshes, so the header reads the
 * newly written file instead of the cached bitmap. Either outcome ends in a toast.
 */
package com.hy.minifetion.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.api.PortraitClient;
import com.hy.minifetion.data.Buddy;

import java.io.InputStream;

/**
 * The picked image becomes the own avatar: uploaded to the portrait server, fetched back into the
 * own avatar file, then the header shows it.
 */
final class AvatarUploadTask extends AsyncTask {
    final FriendListActivity activity;
    final Uri image;

    AvatarUploadTask(FriendListActivity activity, Uri image) {
        this.activity = activity;
        this.image = image;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Bitmap bitmap = null;
        try {
            InputStream in = activity.getContentResolver().openInputStream(image);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            // unreadable image: nothing to upload
        }
        String ssic = FriendListActivity.getSsic();
        // An image that couldn't be decoded leaves bitmap null, so nothing is uploaded and the
        // task reports failure.
        boolean ok = bitmap != null && PortraitClient.uploadPortrait(bitmap, ssic);
        return Boolean.valueOf(ok && PortraitClient.downloadPortrait(Buddy.getSelf(), ssic));
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (((Boolean)result).booleanValue()) {
            AvatarCache.getInstance().update(Buddy.getSelf());
            activity.header.refresh();
            MiniUtils.showToast(activity, "头像修改成功");
        } else {
            MiniUtils.showToast(activity, "头像修改失败");
        }
    }
}
