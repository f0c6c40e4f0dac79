/*
 * Click listener that closes an AppDialog by calling its finish method, so any view can act as its
 * close button.
 */
package com.hy.minifetion.ui;

import android.view.View;

/**
 * @class DialogCloseListener.java
 * @brief 对话框关闭监听类
 * @detail 用于对话框的关闭按钮点击事件
 */
final class DialogCloseListener implements View.OnClickListener{
	final AppDialog dialog;

	DialogCloseListener(AppDialog appdialog) {
		dialog = appdialog;
	}
	// 监听动作
	@Override
	public final void onClick(View view) {
		dialog.finish();
	}
}
