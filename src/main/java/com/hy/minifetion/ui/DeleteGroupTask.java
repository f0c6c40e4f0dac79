package com.hy.minifetion.ui;

import android.content.ContentValues;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.data.Cord;
import com.hy.minifetion.data.FriendDatabase;

/**
 * Task to delete a category.
 */
final class DeleteGroupTask implements Runnable {
    final DeleteGroupClickListener owner;

    DeleteGroupTask(DeleteGroupClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FriendDatabase database = FriendDatabase.getInstance();
        Cord group = owner.group;
        // Drops the local row by id and moves its friends to 未分组 (group 0), as the server does; the
        // list refresh comes after so the deleted group no longer shows.
        database.getDatabase().delete("cords", "_id=" + group.id, null);
        ContentValues ungrouped = new ContentValues();
        ungrouped.put("cord_id", "0");
        database.getDatabase().update("friends", ungrouped, "cord_id=?", new String[] { String.valueOf(group.id) });

        owner.activity.refreshList();
        MiniUtils.showToast(owner.activity, "\u5220\u9664\u5206\u7ec4\u6210\u529f");
    }
}
