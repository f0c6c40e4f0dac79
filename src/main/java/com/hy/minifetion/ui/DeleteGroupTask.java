package com.hy.minifetion.ui;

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
        // Drops the local row by id; the list refresh comes after so the deleted group no longer
        // shows.
        database.getDatabase().delete("cords", "_id=" + group.id, null);

        owner.activity.refreshList();
        MiniUtils.showToast(owner.activity, "\u5220\u9664\u5206\u7ec4\u6210\u529f");
    }
}
