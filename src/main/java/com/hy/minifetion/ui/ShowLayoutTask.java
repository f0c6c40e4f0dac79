/*
 * Runnable posted by KeyboardVisibilityListener with a 100 ms delay that makes the listener's
 * layout visible again once the keyboard gap has closed.
 */
package com.hy.minifetion.ui;

import android.view.View;

/**
 * @class ShowLayoutTask.java
 * @brief 布局显示类
 * @detail 用于重新显示被隐藏的布局
 */
final class ShowLayoutTask implements Runnable {
	final KeyboardVisibilityListener parent;

	ShowLayoutTask(KeyboardVisibilityListener keyboardvisibilitylistener) {
		parent = keyboardvisibilitylistener;
	}

	@Override
	public final void run() {
		parent.layout.setVisibility(View.VISIBLE);
	}
}
