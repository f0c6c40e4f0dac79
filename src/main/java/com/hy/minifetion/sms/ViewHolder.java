/*
 * Caches one bubble row's child views so recycled rows skip lookups. Status icon and progress bar
 * exist only for outgoing bubbles.
 */
package com.hy.minifetion.sms;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ViewHolder {
	CheckBox checkBox;
	TextView contentView;
	ImageView statusView;
	ProgressBar progressBar;
	ImageView avatarView;
	TextView timeView;
	View bubbleView;
}
