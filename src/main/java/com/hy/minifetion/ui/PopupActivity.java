package com.hy.minifetion.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.minifetion.ActionHelper;
import com.hy.minifetion.MiniApp;
import com.hy.minifetion.R;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.sms.SmsMessage;
import com.hy.util.KeyguardUtil;
import com.hy.util.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The new-message popup, shown over the lock screen: one row per unread message with open, delete,
 * share and expand, a quick-reply box and close. FetionService opens it with the first message
 * (extra sms); later ones come through its SMS_RECEIVED receiver.
 */
public class PopupActivity extends Activity {
	final List<SmsMessage> messages = new ArrayList<SmsMessage>();
	final Handler handler = new Handler();
	EditText replyInput;
	private LinearLayout list;
	private PopupSmsReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.popup);
		KeyguardUtil.init(this);
		list = (LinearLayout) findViewById(R.id.list);
		list.setOnLongClickListener(new PopupLongClickListener(this));
		replyInput = (EditText) findViewById(R.id.replyInput);
		replyInput.addTextChangedListener(new PopupTextWatcher(this));
		findViewById(R.id.reply).setOnClickListener(new PopupReplyClickListener(this));
		findViewById(R.id.close).setOnClickListener(new PopupCloseClickListener(this));
		SmsMessage sms = (SmsMessage) getIntent().getSerializableExtra("sms");
		if (sms != null) {
			messages.add(sms);
		}
		refreshList(this);
		receiver = new PopupSmsReceiver(this);
		registerReceiver(receiver, new IntentFilter("minifetion.SMS_RECEIVED"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * The newest message is the one the reply box and the menu act on.
	 */
	private SmsMessage currentMessage() {
		return messages.get(messages.size() - 1);
	}

	final void closePopup() {
		finish();
	}

	final void markMessagesRead() {
		for (SmsMessage sms : messages) {
			MiniApp.getMessageStore().markReadById(sms.id);
		}
	}

	final void removeCurrentMessage() {
		removeMessage(currentMessage());
	}

	private void removeMessage(SmsMessage sms) {
		messages.remove(sms);
		refreshList(this);
		if (messages.isEmpty()) {
			handler.post(new PopupCloseRunnable(this));
		}
	}

	/**
	 * Takes the message off the popup and deletes its stored copy.
	 */
	final void deleteItem(SmsMessage sms) {
		removeMessage(sms);
		BackgroundExecutor.execute(new DeleteStoredMessageRunnable(new PopupDeleteMessageListener(this, sms)));
	}

	static void closeIfEmpty(PopupActivity activity) {
		if (activity.messages.isEmpty()) {
			activity.closePopup();
		}
	}

	/**
	 * Opens the friend's chat once the keyguard is gone.
	 */
	static void handleEntry(PopupActivity activity, Buddy buddy) {
		KeyguardUtil.exitKeyguard(new PopupOpenChatCallback(activity, buddy));
	}

	/**
	 * Offers the typed text for the newest message: send it by SMS, save it as the friend's draft,
	 * or delete the message.
	 */
	static void reply(PopupActivity activity) {
		SmsMessage sms = activity.currentMessage();
		String text = activity.replyInput.getText().toString();
		new AlertDialog.Builder(activity).setTitle(sms.getDisplayName()).setMessage(text)
				.setPositiveButton("短信发送", new PopupReplyListener(activity, sms, text))
				.setNeutralButton("存草稿", new PopupDraftSaveListener(activity, sms, text))
				.setNegativeButton("删除", new PopupDeleteMessageListener(activity, sms)).show();
	}

	/**
	 * The copy and share choices for the newest message.
	 */
	static void showMenu(PopupActivity activity) {
		SmsMessage sms = activity.currentMessage();
		Buddy buddy = sms.getContact();
		ActionHelper.showActions(activity, sms.getBody(), buddy.uri, buddy.getDisplayName());
	}

	static void refreshList(PopupActivity activity) {
		LinearLayout list = activity.list;
		list.removeAllViews();
		LayoutInflater inflater = activity.getLayoutInflater();
		for (SmsMessage sms : activity.messages) {
			View row = inflater.inflate(R.layout.popup_item, list, false);
			ViewHolder holder = new ViewHolder();
			holder.message = sms;
			holder.text = sms.getBody();
			holder.expandedView = row.findViewById(R.id.expanded);
			((TextView) holder.expandedView).setText(holder.text);
			((TextView) row.findViewById(R.id.name)).setText(sms.getDisplayName());
			TextView text = (TextView) row.findViewById(R.id.text);
			text.setText(holder.text);
			text.setOnClickListener(new HideViewOnClickListener(holder, activity));
			row.setOnLongClickListener(new DeleteOnLongClickListener(holder, activity));
			Buddy buddy = sms.getContact();
			row.findViewById(R.id.open).setOnClickListener(new PopupOpenClickListener(activity, buddy));
			row.findViewById(R.id.delete).setOnClickListener(new PopupDeleteClickListener(activity, holder));
			row.findViewById(R.id.share).setOnClickListener(new PopupShareClickListener(activity, holder, buddy));
			list.addView(row);
		}
	}
}
