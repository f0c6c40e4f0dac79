/*
 * Walks every buddy in the adapter and copies the latest stored SMS body and date onto it. It
 * writes the date to FriendDatabase only when that date differs from the cached one. Any Throwable
 * inside the loop ends the walk silently, and the list is still told to redraw afterwards.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.sms.SmsDao;
import com.hy.minifetion.sms.SmsMessage;

import java.util.List;

final class ContactStatusTask implements Runnable {
    final FriendListActivity activity;

    ContactStatusTask(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        List<Buddy> list = activity.adapter.getBuddies();
        SmsDao dao = MiniApp.getMessageStore();

        try {
            for (Buddy entry : list) {
                SmsMessage message = dao.getLatestMessage(entry.getNumber());
                if (message != null) {
                    // Update SMS for the entry.
                    entry.lastMessage = message.getBody();
                    // Comparing before assigning avoids a database write when the date has not
                    // changed.
                    if (entry.lastContact != message.getDate()) {
                        FriendDatabase.getInstance().updateLastContact(entry.id, message.getDate());
                    }
                    entry.lastContact = message.getDate();
                    // The unread count is recounted only when the latest message has type 1 and
                    // status 0; otherwise the buddy keeps its previous count.
                    if (message.type == 1 && message.status == 0) {
                        // Update unread message count for contact.
                        entry.unreadCount = dao.countUnread(entry.getNumber());
                    }
                }
            }
        } catch (Throwable t) {
        }

        FriendListActivity.notifyListChanged(activity);
    }
}
