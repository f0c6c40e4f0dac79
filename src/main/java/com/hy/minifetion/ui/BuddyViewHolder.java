/*
 * Caches the child views of one buddy row; getChildView stores it as the row's tag so recycled
 * rows skip findViewById.
 */
package com.hy.minifetion.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @class BuddyViewHolder.java
 * @brief Buddy列表项的视图持有类
 * @detail 用于缓存联系人列表项中的控件
 */
final class BuddyViewHolder {
	/**
	 * Buddy列表项目中需要显示的内容
	 */
	ImageView avatar;
	TextView name;
	TextView number;
	TextView signature;
	CheckBox checkBox;
	TextView unreadCount;
	ImageView statusIcon;
}
