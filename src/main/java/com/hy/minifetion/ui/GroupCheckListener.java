/*
 * Handles a click on a group header's checkbox in BuddyListAdapter's checkable mode. The
 * checkbox's new state selects or clears the group id and every buddy in that group, then the
 * adapter redraws and the selection listener receives the new count.
 */
package com.hy.minifetion.ui;

import android.view.View;
import android.widget.CheckBox;

import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.Cord;

import java.util.Iterator;
import java.util.List;

/**
 * @class GroupCheckListener.java
 * @brief 分组选择框监听类
 * @detail 勾选或取消分组时同步选择该组全部联系人
 */
final class GroupCheckListener implements View.OnClickListener {
	final BuddyListAdapter adapter;
	final int position;
	final Cord group;

	GroupCheckListener(BuddyListAdapter buddyadapter, int index, Cord cord) {
		adapter = buddyadapter;
		position = index;
		group = cord;
	}
	
	// 选择或取消选择该分组及其中的联系人
	@Override
	public final void onClick(View view) {
		boolean flag = ((CheckBox) view).isChecked();
		List list = adapter.getChildList(position);
		// Checking adds only missing entries, so a buddy listed in two groups stays in
		// checkedBuddies once.
		if (flag) {
			if (!adapter.isGroupChecked(Integer.valueOf(group.id)))
				adapter.checkedGroupIds.add(Integer.valueOf(group.id));
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Buddy buddy = (Buddy) iterator.next();
				if (!adapter.isBuddyChecked(buddy))
					adapter.checkedBuddies.add(buddy);
			}

		} else {
			// Unchecking removes every buddy of this group, even one that another checked group
			// also holds.
			adapter.checkedGroupIds.remove(Integer.valueOf(group.id));
			for (Iterator iterator1 = list.iterator(); iterator1.hasNext(); adapter.checkedBuddies.remove(iterator1.next()));
		}
		adapter.notifyDataSetChanged();
		if (adapter.selectionListener != null)
			adapter.selectionListener.onCountChanged(adapter.checkedBuddies
					.size());
	}
}
