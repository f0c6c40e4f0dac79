/*
 * Handles taps on friend rows of the expandable list: it looks up the Buddy at the tapped group
 * and child position in the activity's adapter and opens it through showBuddy.
 */
package com.hy.minifetion.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.hy.minifetion.data.Buddy;

final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    final FriendListActivity activity;

    ChildClickListener(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView expandableListView,
            View view, int groupPosition, int childPosition, long id) {
        Buddy entry = activity.adapter.getBuddy(groupPosition, childPosition);
        FriendListActivity.showBuddy(activity, entry);
        // Returning true marks the click as consumed, so the list does not run its own child-click
        // handling.
        return true;
    }
}
