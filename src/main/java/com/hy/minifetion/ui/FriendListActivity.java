package com.hy.minifetion.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hy.minifetion.FetionService;
import com.hy.minifetion.MiniApp;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.api.ClientHolder;
import com.hy.minifetion.api.FetionApiClient;
import com.hy.minifetion.api.FetionClient;
import com.hy.minifetion.api.NetworkAction;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.Cord;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.sms.SmsMessage;
import com.hy.util.BackgroundExecutor;
import com.hy.util.DensityUtil;

import java.util.Iterator;

/**
 * The home screen: the own header, the friends by group (recent, online, each group,
 * ungrouped) with pull to refresh, and the title bar menu.
 */
public final class FriendListActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, DialogInterface.OnClickListener {
    /**
     * Rows of the title bar menu, in PopupMenuItemListener's order.
     */
    static final String[] MENU_ITEMS = { "添加好友", "搜索", "群发", "主题", "设置", "关于", "退出" };
    /**
     * Theme names in the order of the stored "theme" value; 4 is the dark one.
     */
    static final String[] THEME_NAMES = { "默认", "蓝色", "绿色", "粉色", "黑色" };
    static final int[] THEME_COLORS = { R.color.theme_0, R.color.theme_1, R.color.theme_2, R.color.theme_3, R.color.theme_4 };
    /**
     * Rows of the group and friend context menus.
     */
    static final String[] GROUP_ITEMS = { "添加分组", "重命名分组", "删除分组", "恢复分组顺序" };
    static final String[] FRIEND_ITEMS = { "移动到分组", "修改显示名称", "删除好友", "更新好友资料", "从最近联系人中删除", "申请公开手机号码" };
    static final int REQUEST_AVATAR = 1;

    BuddyListAdapter adapter;
    HeaderViewHolder header;
    Handler handler;
    SwipeRefreshLayout refreshLayout;
    /**
     * True while FriendRefreshJob's request runs.
     */
    boolean refreshing;
    ExpandableListView listView;
    TextView titleView;
    /**
     * The title bar, coloured by the theme.
     */
    View backgroundView;
    boolean selectMode;
    /**
     * The open edit-profile dialog's fields (onDialogConfirmed reads them).
     */
    EditText nicknameInput;
    EditText impresaInput;
    private ReloadReceiver reloadReceiver;
    private FriendListReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_list);
        handler = new ConnectHandler();
        titleView = (TextView)findViewById(R.id.title);
        header = new HeaderViewHolder(this, findViewById(R.id.header));
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        listView = (ExpandableListView)findViewById(R.id.list);
        listView.setOnChildClickListener(new ChildClickListener(this));
        findViewById(R.id.menuBtn).setOnClickListener(this);
        findViewById(R.id.noticeBtn).setOnClickListener(new NoticeClickListener(this));
        findViewById(R.id.okBtn).setOnClickListener(this);
        findViewById(R.id.user_info).setOnLongClickListener(this);
        backgroundView = findViewById(R.id.titleBar);
        registerForContextMenu(listView);

        reloadReceiver = new ReloadReceiver(this);
        registerReceiver(reloadReceiver, new IntentFilter("minifetion.REFRESH_LIST"));
        receiver = new FriendListReceiver(this);
        IntentFilter filter = new IntentFilter("minifetion.STATUS_CHANGED");
        filter.addAction("minifetion.BUDDY_STATUS_CHANGED");
        filter.addAction("minifetion.SMS_RECEIVED");
        registerReceiver(receiver, filter);

        applyTheme();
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
                    .setNeutralButton("邀请好友", new InviteClickListener(this))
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
     * The title bar's menu button, or in select mode the OK button: the chat with all checked
     * friends.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.okBtn) {
            showMenu(view);
            return;
        }
        StringBuilder numbers = new StringBuilder();
        for (Iterator iterator = adapter.getCheckedBuddies().iterator(); iterator.hasNext();) {
            numbers.append(numbers.length() > 0 ? "," : "").append(((Buddy)iterator.next()).getNumber());
        }
        setSelectMode(this, false);
        Intent intent = new Intent("minifetion.OPEN_CHAT");
        intent.putExtra("numbers", numbers.toString());
        startActivity(intent);
    }

    /**
     * A long press on the own name: edit nickname and impresa.
     */
    @Override
    public boolean onLongClick(View view) {
        View content = getLayoutInflater().inflate(R.layout.profile_edit, null);
        nicknameInput = (EditText)content.findViewById(R.id.nickname);
        impresaInput = (EditText)content.findViewById(R.id.impresa);
        nicknameInput.setText(Preferences.getNickname());
        impresaInput.setText(Preferences.getImpresa());
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("修改个人资料").setView(content).show();
        content.findViewById(R.id.okBtn).setOnClickListener(new DismissDialogListener(this, dialog));
        return true;
    }

    /**
     * Back asks whether to rate the app in the market (MarketLinkListener) or just leave.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setTitle("退出").setMessage("喜欢这个应用吗？去市场给个评分吧")
            .setPositiveButton("去评分", new MarketLinkListener(this))
            .setNegativeButton("退出", this).show();
    }

    /**
     * The rate dialog's "leave".
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        long position = ((ExpandableListView.ExpandableListContextMenuInfo)menuInfo).packedPosition;
        boolean child = ExpandableListView.getPackedPositionType(position) == ExpandableListView.PACKED_POSITION_TYPE_CHILD;
        // Recent, online and ungrouped are not the user's groups: only "add" there.
        boolean own = adapter.getCord(ExpandableListView.getPackedPositionGroup(position)).id > 0;
        String[] items = child ? FRIEND_ITEMS : own ? GROUP_ITEMS : new String[] { GROUP_ITEMS[0] };
        for (int i = 0; i < items.length; i++) {
            menu.add(child ? 1 : 0, i, i, items[i]);
        }
    }

    /**
     * The group rows (group 0 of the menu) and friend rows (group 1): each opens its dialog.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        long position = ((ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo()).packedPosition;
        int groupPosition = ExpandableListView.getPackedPositionGroup(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setNegativeButton(R.string.cancel, null);
        if (item.getGroupId() == 0) {
            Cord cord = adapter.getCord(groupPosition);
            EditText input = new EditText(this);
            switch (item.getItemId()) {
                case 0:
                    builder.setTitle(GROUP_ITEMS[0]).setView(input).setPositiveButton(R.string.ok, new AddGroupClickListener(this, input));
                    break;
                case 1:
                    input.setText(cord.name);
                    builder.setTitle(GROUP_ITEMS[1]).setView(input).setPositiveButton(R.string.ok, new RenameGroupClickListener(this, input, cord));
                    break;
                case 2:
                    builder.setTitle(GROUP_ITEMS[2]).setMessage("删除分组“" + cord.name + "”？组内好友将移到未分组")
                        .setPositiveButton(R.string.ok, new DeleteGroupClickListener(this, cord));
                    break;
                default:
                    builder.setTitle(GROUP_ITEMS[3]).setMessage("恢复分组“" + cord.name + "”的原始顺序？")
                        .setPositiveButton(R.string.ok, new RestoreGroupOrderClickListener(this, cord));
            }
            builder.show();
            return true;
        }
        Buddy buddy = adapter.getBuddy(groupPosition, ExpandableListView.getPackedPositionChild(position));
        builder.setTitle(buddy.getDisplayName());
        switch (item.getItemId()) {
            case 0: {
                ArrayAdapter groups = new ArrayAdapter(this, android.R.layout.simple_list_item_1, FriendDatabase.getInstance().getAllCords());
                builder.setAdapter(groups, new MoveFriendClickListener(this, groups, buddy));
                break;
            }
            case 1: {
                EditText input = new EditText(this);
                input.setText(buddy.localName);
                builder.setView(input).setPositiveButton(R.string.ok, new RenameFriendClickListener(this, input, buddy));
                break;
            }
            case 2: {
                CheckBox check = new CheckBox(this);
                check.setText("同时将我从对方的好友列表中删除");
                builder.setView(check).setPositiveButton(R.string.ok, new DeleteFriendClickListener(this, check, buddy));
                break;
            }
            case 3:
                builder.setMessage("从服务器更新好友资料？").setPositiveButton(R.string.ok, new ConfirmUpdateClickListener(this, buddy));
                break;
            case 4:
                builder.setMessage("从最近联系人中删除，并删除与该好友的全部信息？").setPositiveButton(R.string.ok, new RemoveRecentClickListener(this, buddy));
                break;
            default:
                new NetworkAction(this, new RequestPublicNumberJob(this, buddy), new RequestSentToast(this)).send();
                return true;
        }
        builder.show();
        return true;
    }

    /**
     * Menu item 1: a search field whose matches open the chat.
     */
    @Override
    public boolean onSearchRequested() {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(this);
        ListView results = new ListView(this);
        FriendSearchListener listener = new FriendSearchListener(this);
        input.addTextChangedListener(listener);
        results.setAdapter(listener.names);
        results.setOnItemClickListener(listener);
        content.addView(input);
        content.addView(results);
        listener.dialog = new AlertDialog.Builder(this).setTitle("搜索好友").setView(content).show();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_AVATAR && resultCode == RESULT_OK && data != null) {
            new AvatarUploadTask(this, data.getData()).execute(new Object[0]);
        } else if (requestCode == 2) {
            applyTheme();
        }
    }

    void showMenu(View anchor) {
        PopupWindow popup = showPopup(this, anchor, MENU_ITEMS);
        ((ListView)popup.getContentView()).setOnItemClickListener(new PopupMenuItemListener(this, popup, anchor));
    }

    /**
     * A drop-down list under the anchor; the caller sets its item listener.
     */
    static PopupWindow showPopup(FriendListActivity activity, View anchor, String[] items) {
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, items));
        PopupWindow popup = new PopupWindow(list, DensityUtil.dipToPx(activity, 160.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside close the popup.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.showAsDropDown(anchor);
        return popup;
    }

    /**
     * Menu item 3.
     */
    static void showThemeMenu(FriendListActivity activity, View anchor) {
        PopupWindow popup = showPopup(activity, anchor, THEME_NAMES);
        ((ListView)popup.getContentView()).setOnItemClickListener(new ThemePickListener(activity, popup));
    }

    /**
     * The stored theme: the title bar's colour (a press on the menu button darkens it), a dark
     * list for theme 4, and the list rebuilt for the group expanders.
     */
    void applyTheme() {
        int theme = Math.min(Math.max(Preferences.getTheme(), 0), THEME_COLORS.length - 1);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(Color.GRAY);
        handler.post(new BackgroundResourceTask(this, THEME_COLORS[theme]));
        findViewById(R.id.menuBtn).setOnTouchListener(new TouchHighlightListener(this, theme, THEME_COLORS[theme], pressed));
        findViewById(R.id.root).setBackgroundColor(theme == 4 ? Color.BLACK : Color.TRANSPARENT);
        refreshList();
    }

    static void applyShape(View view, GradientDrawable shape) {
        view.setBackgroundDrawable(shape);
    }

    /**
     * Menu item 2 (and the OK button's way back): check boxes on the rows, the OK (n) button
     * below, and a row tap checks instead of opening the chat.
     */
    static void setSelectMode(FriendListActivity activity, boolean on) {
        activity.selectMode = on;
        activity.adapter.setSelectionListener(on ? new OkButtonCounter(activity) : null);
        activity.adapter.setCheckable(on);
        activity.findViewById(R.id.okBtn).setVisibility(on ? View.VISIBLE : View.GONE);
        activity.listView.setOnChildClickListener(on ? (ExpandableListView.OnChildClickListener)activity.adapter : new ChildClickListener(activity));
    }

    /**
     * Menu item 6: log out, drop the status notification, stop the service and close.
     */
    static void quit(FriendListActivity activity) {
        BackgroundExecutor.execute(new LogoutRunnable(null, getClient()));
        MiniUtils.cancelNotification(activity);
        activity.stopService(new Intent(activity, FetionService.class));
        activity.finish();
    }

    /**
     * The edit-profile dialog's OK: saves nickname and impresa on the server, then locally.
     */
    static void onDialogConfirmed(FriendListActivity activity) {
        String nickname = activity.nicknameInput.getText().toString();
        String impresa = activity.impresaInput.getText().toString();
        new NetworkAction(activity, new SaveProfileJob(activity, nickname, impresa), new SaveProfileTask(activity, nickname, impresa)).send();
    }

    /**
     * "从最近联系人中删除": the friend leaves the recent group and its messages are deleted.
     */
    static void removeRecent(FriendListActivity activity, String uri) {
        for (Iterator iterator = activity.adapter.getBuddies().iterator(); iterator.hasNext();) {
            Buddy buddy = (Buddy)iterator.next();
            if (TextUtils.equals(buddy.getUri(), uri)) {
                buddy.lastContact = 0;
                activity.adapter.removeRecent(buddy);
                new DeleteFriendMessagesTask(activity, buddy.getNumber()).execute(new Object[0]);
                break;
            }
        }
    }

    /**
     * Rebuilds the list and the header from the database; unread counts follow in the background.
     */
    void refreshList() {
        FriendDatabase db = FriendDatabase.getInstance();
        adapter = new BuddyListAdapter(this, db.getAllCords(), db.getAllFriends());
        listView.setAdapter(adapter);
        if (selectMode) {
            setSelectMode(this, true);
        }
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
                FriendDatabase.getInstance().updateLastContact(buddy.id, buddy.lastContact);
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
        new NetworkAction(this, new GoOnlineJob(this), null).send();
    }

    static FetionClient getClient() {
        return MiniApp.getClient();
    }

    /**
     * The header's avatar: pick an image; onActivityResult uploads it (AvatarUploadTask).
     */
    static void changeAvatar(FriendListActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_AVATAR);
    }

    /**
     * The portrait server's session cookie of the current client.
     */
    static String getSsic() {
        return Preferences.isFetionApi() ? FetionApiClient.getInstance().getSsic() : ClientHolder.client.getProfile().getSsic();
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
