/*
 * On each global layout, compares the window root's height with the watched view's height to judge
 * whether the soft keyboard is open. It hides the layout at once, or posts ShowLayoutTask to show
 * it again.
 */
package com.hy.minifetion.ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * @class KeyboardVisibilityListener.java
 * @brief 键盘输入的监听器
 * @detail 根据软键盘是否弹出隐藏或显示布局
 */
final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final Handler handler;
	final LinearLayout layout;
	final View rootView;
	final InviteActivity activity;

	KeyboardVisibilityListener(InviteActivity inviteactivity, View view,
			LinearLayout linearlayout, Handler handler) {
		activity = inviteactivity;
		rootView = view;
		layout = linearlayout;
		this.handler = handler;
	}

	// 根视图比当前视图高出200以上时视为软键盘已弹出
	@Override
	public final void onGlobalLayout() {
		// Heights are in pixels: a root of 1280 and a view of 800 differ by 480, which is over
		// 200, so the layout hides; a gap of 200 or less shows it after 100 ms.
		if (rootView.getRootView().getHeight() - rootView.getHeight() > 200)
			layout.setVisibility(View.GONE);
		else
			handler.postDelayed(new ShowLayoutTask(this), 100L);
	}
}
