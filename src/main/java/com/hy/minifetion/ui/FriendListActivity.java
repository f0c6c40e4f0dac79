package com.hy.minifetion.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.R;
import com.hy.minifetion.api.FetionClient;
import com.hy.minifetion.api.NetworkAction;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.sms.SmsMessage;
import com.hy.util.BackgroundExecutor;
import com.hy.util.DensityUtil;

import java.util.Iterator;

/**
 * The home screen: the own header, the friends by group (recent, online, each group,
 * ungrouped) with pull to refresh, and the title bar menu.
 */
public final class FriendListActivity extends Activity implements View.OnClickListener {
    /**
     * Rows of the title bar menu, in PopupMenuItemListener's order.
     */
    static final String[] MENU_ITEMS = { "添加好友", "搜索", "群发", "主题", "设置", "关于", "退出" };

    BuddyListAdapter adapter;
    FriendViewHolder2 header;
    Handler handler;
    SwipeRefreshLayout refreshLayout;
    /**
     * True while FriendRefreshJob's request runs.
     */
    boolean refreshing;
    ExpandableListView listView;
    TextView titleView;
    private ReloadOwner reloadReceiver;
    private FriendListReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_list);
        handler = new ConnectHandler();
        titleView = (TextView)findViewById(R.id.title);
        header = new FriendViewHolder2(this, findViewById(R.id.header));
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        listView = (ExpandableListView)findViewById(R.id.list);
        listView.setOnChildClickListener(new ChildClickListener(this));
        findViewById(R.id.menuBtn).setOnClickListener(this);
        findViewById(R.id.noticeBtn).setOnClickListener(new NoticeClickListener(this));

        reloadReceiver = new ReloadOwner(this);
        registerReceiver(reloadReceiver, new IntentFilter("minifetion.REFRESH_LIST"));
        receiver = new FriendListReceiver(this);
        IntentFilter filter = new IntentFilter("minifetion.STATUS_CHANGED");
        filter.addAction("minifetion.BUDDY_STATUS_CHANGED");
        filter.addAction("minifetion.SMS_RECEIVED");
        registerReceiver(receiver, filter);

        refreshList();
        if ("minifetion.LOGINED".equals(getIntent().getAction())) {
            // Just logged in: the avatars are fetched while the spinner shows.
            titleView.setText("正在加载...");
            refreshLayout.setRefreshing(true);
            new LoadFriendsTask(this).execute(new Object[0]);
        } else {
            // Opened from the notification or the popup: log in again in the background if needed.
            handler.sendEmptyMessage(ConnectHandler.CONNECT);
            if (FriendDatabase.getInstance().isFriendsEmpty()) {
                new AlertDialog.Builder(this).setTitle("同步好友").setMessage("好友列表为空，是否同步好友？")
                    .setPositiveButton(R.string.ok, new SyncFriendsClickListener(this))
                    .setNegativeButton(R.string.cancel, null).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BackgroundExecutor.execute(new ContactStatusTask(this));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(reloadReceiver);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * The title bar's menu button.
     */
    @Override
    public void onClick(View view) {
        showMenu(view);
    }

    void showMenu(View anchor) {
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, MENU_ITEMS));
        PopupWindow popup = new PopupWindow(list, DensityUtil.dipToPx(this, 160.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside close the popup.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.showAsDropDown(anchor);
    }

    /**
     * Rebuilds the list and the header from the database; unread counts follow in the background.
     */
    void refreshList() {
        FriendDatabase db = FriendDatabase.getInstance();
        adapter = new BuddyListAdapter(this, db.getAllCords(), db.getAllFriends());
        listView.setAdapter(adapter);
        header.refresh();
        BackgroundExecutor.execute(new ContactStatusTask(this));
    }

    /**
     * STATUS_CHANGED: the header follows; online rebuilds the list with presence, offline drops
     * the online group.
     */
    void onStatusChanged(int status) {
        header.setStatus(status);
        if (status == 1) {
            refreshList();
        } else if (status == 2) {
            adapter.removeOnlineGroup();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * BUDDY_STATUS_CHANGED: the friend's presence and its place in the online group.
     */
    void onBuddyStatusChanged(int uid, int status) {
        for (Iterator iterator = adapter.getBuddies().iterator(); iterator.hasNext();) {
            Buddy buddy = (Buddy)iterator.next();
            if (buddy.id == uid) {
                buddy.status = status;
                adapter.updateOnline(buddy);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * SMS_RECEIVED: the sender moves to the top of the recent group; the unread counts are read
     * again from the message store.
     */
    void onSmsReceived(SmsMessage sms) {
        Buddy contact = sms.getContact();
        if (contact == null) return;
        for (Iterator iterator = adapter.getBuddies().iterator(); iterator.hasNext();) {
            Buddy buddy = (Buddy)iterator.next();
            if (buddy.id == contact.id) {
                buddy.lastContact = sms.getDate();
                adapter.addRecentBuddy(buddy);
                BackgroundExecutor.execute(new ContactStatusTask(this));
                break;
            }
        }
    }

    /**
     * The header's status icon while offline: log in again.
     */
    void goOnline() {
        getClient().connect();
    }

    static FetionClient getClient() {
        return MiniApp.getClient();
    }

    /**
     * The header's avatar. Picking and uploading a new one is the profile work's part.
     */
    static void changeAvatar(FriendListActivity activity) {
    }

    /**
     * Opens the chat with the buddy (also with oneself, from the header).
     */
    static void showBuddy(FriendListActivity activity, Buddy buddy) {
        Intent intent = new Intent("minifetion.OPEN_CHAT");
        intent.putExtra("friend", buddy);
        activity.startActivity(intent);
    }

    /**
     * Called from ContactStatusTask's thread.
     */
    static void notifyListChanged(FriendListActivity activity) {
        activity.runOnUiThread(new NotifyDataChangedTask(activity));
    }

    static void onRefreshFinished(FriendListActivity activity) {
        activity.handler.post(new SetTitleRunnable(activity, activity.titleView));
    }

    /**
     * Pull to refresh: logs in again with a full friend sync, then redraws; a pull during a
     * running refresh is ignored.
     */
    static void refreshFriends(FriendListActivity activity) {
        if (!activity.refreshing) {
            new NetworkAction(activity, new FriendRefreshJob(activity), new RefreshFriendsRunnable(activity)).send();
        }
    }

    /**
     * "同步好友" confirmed: the same refresh, with the spinner shown.
     */
    static void syncFriends(FriendListActivity activity) {
        activity.refreshLayout.setRefreshing(true);
        refreshFriends(activity);
    }

    static void reloadFriends(FriendListActivity activity) {
        activity.refreshList();
    }
}
