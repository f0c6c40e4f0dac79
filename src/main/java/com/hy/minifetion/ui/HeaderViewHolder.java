/*
 * Holds the views of the friend list header and keeps them in step with preferences and the
 * client's state. The constructor looks up the views and wires the user info area, the avatar and
 * the status icon to click listeners, each of which is given this holder. refresh reads the
 * status, nickname, impresa, own avatar and text colors. setStatus swaps the status icon between a
 * loading animation for state 0 and fixed shapes for states 1 and 2.
 */
package com.hy.minifetion.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.api.FetionClient;

/**
 * Holder for friend list header.
 */
final class HeaderViewHolder {
    final FriendListActivity activity;
    View view;
    TextView nameView;
    TextView impresaView;
    ImageView headView;
    ImageView statusView;
    /**
     * Non-null only while the loading animation runs; setStatus clears it so that showLoading can
     * start a new one later.
     */
    AnimationDrawable loadingAnim;

    HeaderViewHolder(FriendListActivity activity, View view) {
        this.activity = activity;
        this.view = view;
        this.nameView = (TextView) view.findViewById(R.id.name);
        this.impresaView = (TextView) view.findViewById(R.id.impresa);
        this.headView = (ImageView) view.findViewById(R.id.head);
        this.statusView = (ImageView) view.findViewById(R.id.ivStatus);
        view.findViewById(R.id.user_info).setOnClickListener(new UserInfoClickListener(this, activity));
        headView.setOnClickListener(new AvatarClickListener(this, activity));
        statusView.setOnClickListener(new StatusClickListener(this, activity));
    }

    /**
     * The null check keeps repeated state-0 calls from restarting the animation. The drawable
     * loaded from R.anim.logining is cast to AnimationDrawable, so that resource must be an
     * animation list.
     */
    private synchronized void showLoading() {
        if (loadingAnim == null) {
            statusView.setImageResource(R.anim.logining);
            loadingAnim = (AnimationDrawable) statusView.getDrawable();
            loadingAnim.start();
        }
    }

    /**
     * Update UI base on preferences and current user status.
     */
    final void refresh() {
        FetionClient fetion = FriendListActivity.getClient();
        setStatus(fetion.getState());
        nameView.setText(Preferences.getNickname());
        impresaView.setText(Preferences.getImpresa());

        // A null avatar leaves the current image in place instead of clearing it.
        Bitmap avatar = AvatarCache.getInstance().getOwnAvatar();
        if (avatar != null) {
            headView.setImageBitmap(avatar);
        }
        
        // Set primary text color if set.
        int primary = Preferences.getPrimaryTextColor();
        // A value of 0 is treated as unset, so the layout's own color is kept.
        if (primary != 0) {
            nameView.setTextColor(primary);
        }

        // Set secondary text color if set.
        int secondary = Preferences.getSecondaryTextColor();
        if (secondary != 0) {
            impresaView.setTextColor(secondary);
        }
    }

    final void setStatus(int status) {
        // State 0 disables the icon so it cannot be tapped while loading.
        if (status == 0) {
            statusView.setEnabled(false);
            showLoading();
        } else {
            // Leaving state 0 stops and drops the animation before a static image is set. A state
            // other than 1 or 2 keeps whatever image was already there, now enabled.
            if (loadingAnim != null) {
                loadingAnim.stop();
                loadingAnim = null;
            }
            statusView.setEnabled(true);
            if (status == 1) { // Online
                statusView.setImageResource(R.drawable.online_shape);
            } else if (status == 2) { // Offline
                statusView.setImageResource(R.drawable.offline_shape);
            }
        }
    }
}
