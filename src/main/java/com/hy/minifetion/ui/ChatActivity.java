/*
 * Runs a conversation screen. It reads the friend or the recipient list from the intent, restores
 * the friend's draft, loads the history through ChatLoadTask when there is a single friend, and
 * listens for received, sent and emotion-update broadcasts while it exists. Sending, scheduling,
 * phone SMS, templates and location go through the input bar and the extra panel, and one
 * PanelClickListener sends every panel button to onPanelClick. currentMode switches between
 * chatting and selecting messages to delete, which changes the bar that shows. While resumed it
 * tells AppState a chat is in front and puts its number in frontNumber.
 */
package com.hy.minifetion.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hy.minifetion.AppState;
import com.hy.minifetion.MiniApp;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.PortraitLoader;
import com.hy.minifetion.R;
import com.hy.minifetion.api.ScheduleTask;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.emotion.Emotion;
import com.hy.minifetion.emotion.EmotionFragment;
import com.hy.minifetion.emotion.EmotionParser;
import com.hy.minifetion.emotion.EmotionSelectListener;
import com.hy.minifetion.sms.MessageAdapter;
import com.hy.minifetion.sms.SmsMessage;
import com.hy.minifetion.smslib.SmsTypeActivity;

import java.util.List;

/**
 * One conversation, opened with action minifetion.OPEN_CHAT and extra "friend", or with several
 * recipients as the comma list in extra "numbers" (no history then). Mode 0 is the normal chat,
 * mode 1 the selection mode for deleting messages.
 */
public final class ChatActivity extends FragmentActivity implements LocationListener, EmotionSelectListener,
        EmotionFragment.OnBackspaceListener {
    MessageAdapter messageAdapter;
    ListView messageListView;
    View loadingView;
    EditText inputText;
    View extraPanel;
    View inputPanel;
    View contentView;
    View inputBar;
    View selectBar;
    /**
     * Runs work on the UI thread for this screen: the emotion panel build and the location
     * timeout.
     */
    final Handler handler = new Handler();
    InputMethodManager inputMethodManager;
    /**
     * Built on scrollState and kept in a field; the list's own scroll listener is
     * LoadMoreScrollListener.
     */
    AbsListView.OnScrollListener scrollListener;
    final ScrollIdleState scrollState = new ScrollIdleState();
    boolean allSelected;
    /**
     * 0 while chatting, 1 while selecting messages; it is set only through setMode.
     */
    int currentMode;
    /**
     * Set by the first fix after requestLocation, so later fixes from other providers are ignored.
     */
    boolean locationReceived;
    ProgressDialog locationDialog;
    Buddy friend;
    /**
     * The comma-separated recipient list from the intent, used in place of friend when friend is
     * null.
     */
    String numbers;
    private ChatMessageReceiver receiver;
    /** The number of the chat that set AppState's flag: the chat in front while the flag is set. */
    public static String frontNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        Intent intent = getIntent();
        friend = (Buddy) intent.getSerializableExtra("friend");
        numbers = intent.getStringExtra("numbers");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        contentView = findViewById(R.id.chatRoot);
        inputText = (EditText) findViewById(R.id.inputText);
        extraPanel = findViewById(R.id.extraPanel);
        inputPanel = findViewById(R.id.inputPanel);
        inputBar = findViewById(R.id.inputBar);
        selectBar = findViewById(R.id.selectBar);
        Drawable background = PortraitLoader.loadPortrait(this);
        if (background != null) {
            contentView.setBackgroundDrawable(background);
        }
        TextView title = (TextView) findViewById(R.id.chatTitle);
        // With several recipients the title is the raw list of numbers.
        title.setText(friend != null ? friend.getDisplayName() : numbers);
        title.setOnLongClickListener(new ChatLongClickListener(this));
        title.setOnTouchListener(new TitleTouchListener(this));

        messageListView = (ListView) findViewById(R.id.messageList);
        loadingView = new ProgressBar(this);
        loadingView.setVisibility(View.GONE);
        // The spinner header can't be selected and sits at position 0, which shifts every
        // message's list position by one. It is added before setAdapter, as older platform
        // versions require.
        messageListView.addHeaderView(loadingView, null, false);
        messageAdapter = new MessageAdapter(this);
        messageListView.setAdapter(messageAdapter);
        messageListView.setOnItemClickListener(messageAdapter);
        scrollListener = new ListScrollStateListener(scrollState);
        messageListView.setOnScrollListener(new LoadMoreScrollListener(this));
        GestureDetector detector = new GestureDetector(this, new ChatFlingListener(this));
        messageListView.setOnTouchListener(new ChatTouchListener(this, detector));
        // Long-pressing a message opens the menu built in onCreateContextMenu.
        registerForContextMenu(messageListView);

        findViewById(R.id.btnSend).setOnClickListener(new SendButtonListener(this));
        findViewById(R.id.btnEmotion).setOnClickListener(new ToggleInputListener(this));
        PanelClickListener panelListener = new PanelClickListener(this);
        // All these buttons share one listener, which routes by view id in onPanelClick.
        int[] panelButtons = { R.id.btnMore, R.id.btnLocation, R.id.btnSchedule, R.id.btnPhoneSms,
                R.id.btnTemplates, R.id.btnSelect, R.id.btnDeleteSelected };
        for (int id : panelButtons) {
            findViewById(id).setOnClickListener(panelListener);
        }
        Button selectAllButton = (Button) findViewById(R.id.btnSelectAll);
        selectAllButton.setOnClickListener(new SelectAllListener(this));
        findViewById(R.id.btnCancelSelect).setOnClickListener(new CancelSelectListener(this));
        // The listener gets the delete and select-all buttons so it can update them as the
        // selection changes.
        messageAdapter.setSelectionListener(new SelectionChangeListener(this,
                (Button) findViewById(R.id.btnDeleteSelected), selectAllButton));

        // Drafts are kept only for a single friend, never for a list of numbers.
        if (friend != null) {
            String draft = FriendDatabase.getInstance().getMessage(friend.id);
            if (!TextUtils.isEmpty(draft)) {
                inputText.setText(draft);
            }
        }
        // History exists only for a single friend, because getKeyword is empty for a recipient
        // list.
        if (!TextUtils.isEmpty(getKeyword())) {
            new ChatLoadTask(this, getKeyword()).execute(new Void[0]);
        }
        receiver = new ChatMessageReceiver(this);
        IntentFilter filter = new IntentFilter("minifetion.SMS_RECEIVED");
        filter.addAction("minifetion.MSG_SENT");
        filter.addAction("minifetion.EMOTION_UPDATED");
        registerReceiver(receiver, filter);
        // Posted rather than run directly, so the emotion panel is built after onCreate returns.
        handler.post(new ShowEmotionRunnable(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.setChatForeground(true);
        // Set on each resume, so frontNumber follows whichever chat came to the front last.
        frontNumber = getCurrentNumber();
        if (friend != null) {
            // Opening a friend's chat marks all of its messages read.
            markThreadRead(this, friend.id);
        }
    }

    @Override
    protected void onPause() {
        AppState.setChatForeground(false);
        // The typed text stays as the friend's draft and comes back on the next open.
        if (friend != null) {
            // Saved under the current number, which for a friend is the friend's number.
            FriendDatabase.getInstance().updateMessage(getCurrentNumber(), inputText.getText().toString());
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode, then closes any open panel, and only after that leaves
        // the screen.
        if (currentMode == 1) {
            exitSelectMode();
        } else if (extraPanel.getVisibility() == View.VISIBLE || inputPanel.getVisibility() == View.VISIBLE) {
            hidePanel();
            hideEmotionPanel();
        } else {
            super.onBackPressed();
        }
    }

    /** Safe from any thread. */
    public final void addMessage(SmsMessage sms) {
        // AddMessageRunnable adds the message on the UI thread.
        runOnUiThread(new AddMessageRunnable(this, sms));
    }

    /** Redraws the rows after a status change; safe from any thread. */
    public final void refreshMessages() {
        runOnUiThread(new MessagesChangedRunnable(this));
    }

    final void clearInput() {
        inputText.setText("");
    }

    /** The number messages of this chat carry as their secondary name. */
    public final String getCurrentNumber() {
        // For a friend this matches getKeyword; for a recipient list this is the list and
        // getKeyword is empty.
        return friend != null ? friend.getNumber() : numbers;
    }

    /** The address the store keeps this chat under; empty for several recipients. */
    final String getKeyword() {
        return friend != null ? friend.getNumber() : "";
    }

    final void handleClick() {
        String text = inputText.getText().toString();
        // Whitespace-only text is refused with a prompt and nothing is sent.
        if (text.trim().length() == 0) {
            showToast("请输入信息内容");
            return;
        }
        // The recipients are split on commas with any surrounding spaces dropped, e.g. "138, 139
        // ,137" gives three numbers, and a single friend's number gives one. The input is cleared
        // as soon as the task starts, not when it finishes.
        new ScheduleTask(this, getCurrentNumber().split("\\s*,\\s*"), text, true, null).start();
        clearInput();
        // The swipe hint appears after every send while the send_tips preference is false.
        if (!Preferences.getBooleanOrFalse("send_tips")) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("在聊天界面向右滑动可以返回主界面")
                    .setPositiveButton(R.string.ok, new SwipeTipOkListener(this)).show();
        }
    }

    final void hideEmotionPanel() {
        inputPanel.setVisibility(View.GONE);
    }

    final void hidePanel() {
        extraPanel.setVisibility(View.GONE);
    }

    /** True when the keyboard was showing. */
    final boolean hideSoftInput() {
        return inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
    }

    final void hideInputs() {
        hideEmotionPanel();
        hideSoftInput();
    }

    /** Marks every message of the chat read; the thread is the friend, kept under its address. */
    static void markThreadRead(ChatActivity activity, int threadId) {
        // Marks by the chat's address from getKeyword, which is empty for a recipient list.
        MiniApp.getMessageStore().markReadByAddress(activity.getKeyword());
    }

    /** After packs were installed or removed: the parser rescans them and the panel is built anew. */
    final void reloadEmotions() {
        // The parser reloads before the panel is rebuilt, so the new panel uses the rescanned
        // packs.
        EmotionParser.getInstance(this).reload();
        handler.post(new ShowEmotionRunnable(this));
    }

    /** Inserts the emotion's symbol at the cursor (over a selection), shown as its image. */
    @Override
    public void onEmotionSelected(Emotion emotion) {
        // Selection indices are -1 when there is no cursor, hence the clamp to 0; min and max
        // below handle a selection made backwards.
        int start = Math.max(inputText.getSelectionStart(), 0);
        int end = Math.max(inputText.getSelectionEnd(), 0);
        // The symbol is parsed at the input's text size so its image matches the typed text.
        CharSequence symbol = EmotionParser.getInstance(this).parse(emotion.getSymbol(), (int) inputText.getTextSize());
        inputText.getText().replace(Math.min(start, end), Math.max(start, end), symbol);
    }

    /** Deletes the selection, else the emotion or the character before the cursor. */
    @Override
    public void onEmotionBackspaceClicked(View view) {
        Editable text = inputText.getText();
        int start = Math.max(inputText.getSelectionStart(), 0);
        int end = Math.max(inputText.getSelectionEnd(), 0);
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        // There is nothing before the cursor to delete.
        if (end == 0) {
            return;
        }
        start = end - 1;
        ImageSpan[] spans = text.getSpans(start, end, ImageSpan.class);
        // Widens the deletion to the start of any image span that ends at the cursor, so an
        // emotion is removed whole: with a span over 2..9 and the cursor at 9, start goes from 8
        // to 2 and all seven characters are deleted.
        for (int i = 0; i < spans.length; i++) {
            if (text.getSpanEnd(spans[i]) == end) {
                start = Math.min(start, text.getSpanStart(spans[i]));
            }
        }
        text.delete(start, end);
    }

    final void showExtraPanel() {
        // The two panels share the same space, so the emotion panel is hidden first.
        inputPanel.setVisibility(View.GONE);
        extraPanel.setVisibility(View.VISIBLE);
    }

    final void showToast(String message) {
        MiniUtils.showToast(this, message);
    }

    final void backToMain() {
        // Starts the friend list and finishes this chat.
        startActivity(new Intent(this, FriendListActivity.class));
        finish();
    }

    final void exitSelectMode() {
        // The selection is cleared before leaving mode 1, so no old marks remain the next time
        // selection starts.
        messageAdapter.selectAll(false);
        setMode(0);
    }

    final void setMode(int mode) {
        currentMode = mode;
        messageAdapter.setSelectionMode(mode == 1);
        selectBar.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        inputBar.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
        // Entering selection also closes the extra panel, the emotion panel and the keyboard.
        if (mode == 1) {
            hidePanel();
            hideInputs();
        }
    }

    final void deleteMessages(List ids) {
        new DeleteMessagesTask(this, ids).execute(new Void[0]);
    }

    final void onPanelClick(View v) {
        int id = v.getId();
        String text = inputText.getText().toString();
        if (id == R.id.btnMore) {
            if (extraPanel.getVisibility() == View.VISIBLE) {
                hidePanel();
            } else {
                showExtraPanel();
            }
        } else if (id == R.id.btnLocation) {
            requestLocation();
        } else if (id == R.id.btnSchedule) {
            // Scheduling needs text, as sending does; the picker's callback gets the number and
            // the text as they are now.
            if (text.trim().length() == 0) {
                showToast("请输入信息内容");
            } else {
                new ScheduleDatePicker(this, new ScheduleDateCallback(this, getCurrentNumber(), text)).show();
            }
        } else if (id == R.id.btnPhoneSms) {
            // The text is captured now, so edits made after the dialog opens are not sent.
            new AlertDialog.Builder(this).setTitle("手机短信").setMessage("使用手机短信发送这条信息？")
                    .setPositiveButton(R.string.ok, new PhoneSmsConfirmListener(this, getCurrentNumber(), text))
                    .setNegativeButton(R.string.cancel, null).show();
        } else if (id == R.id.btnTemplates) {
            // Request code 4 is matched in onActivityResult.
            startActivityForResult(new Intent(this, SmsTypeActivity.class), 4);
        } else if (id == R.id.btnSelect) {
            setMode(1);
        } else if (id == R.id.btnDeleteSelected) {
            // The selected ids are passed to the dialog for confirmation.
            new DeleteMessagesDialog(this).show(messageAdapter.getSelectedIds());
        }
    }

    /** A template picked in the SMS library (request 4) goes into the input. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 4 is handled; the template replaces the whole input and the cursor moves to
        // its end.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            inputText.setText(data.getStringExtra(SmsTypeActivity.EXTRA_CONTENT));
            inputText.setSelection(inputText.length());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // No context menu is offered in selection mode.
        if (currentMode == 0) {
            menu.add(0, 1, 0, "删除");
            menu.add(0, 2, 0, "批量删除");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 1) {
            // Positions include the header, so the row is fetched through the list's
            // getItemAtPosition, which accounts for it.
            SmsMessage sms = (SmsMessage) messageListView.getItemAtPosition(info.position);
            new AlertDialog.Builder(this).setMessage("删除这条信息？")
                    .setPositiveButton(R.string.ok, new DeleteMessageListener(this, sms))
                    .setNegativeButton(R.string.cancel, null).show();
        } else if (item.getItemId() == 2) {
            // Batch delete only enters selection mode.
            setMode(1);
        }
        return true;
    }

    private void requestLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationReceived = false;
        // Every enabled provider is asked for updates with no minimum time or distance, and the
        // first fix from any of them is used.
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, 0L, 0F, this);
        }
        locationDialog = MiniUtils.createProgressDialog(this, "正在获取位置...");
        locationDialog.setOnDismissListener(new LocationDismissListener(this, manager, this));
        locationDialog.show();
        // The timeout runs after 30 s and gets the manager and the dialog.
        handler.postDelayed(new LocationTimeoutTask(this, manager, this, locationDialog), 30000L);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix is used; later calls return at once.
        if (locationReceived) {
            return;
        }
        locationReceived = true;
        // The fallback text is "latitude,longitude", e.g. "39.9,116.4", kept when the geocoder
        // fails or finds no address line.
        String text = location.getLatitude() + "," + location.getLongitude();
        try {
            List<Address> list = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
                text = list.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
        }
        inputText.append("我在: " + text);
        // Dismissing the dialog runs the listener set in requestLocation.
        locationDialog.dismiss();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
