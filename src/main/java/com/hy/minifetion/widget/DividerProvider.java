package com.hy.minifetion.widget;

import android.view.View;

/**
 * Adapter side of a list that pins the current group's header: makes the header view and fills it
 * for a group.
 */
public interface DividerProvider {
	View createDividerView();

	void onGroupExpanded(View header, int groupPosition);
}
