package com.hy.minifetion.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.R;
import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.ResultMessages;
import com.hy.minifetion.data.Cord;
import com.hy.minifetion.data.FriendDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds friends: a typed mobile or fetion number (extra "number" prefills it), or contacts picked in
 * ContactPickerActivity, go into the chosen group with an intro message. InviteSendTask sends them
 * and shows the result for each number.
 */
public class InviteActivity extends Activity implements View.OnClickListener {
	static final int REQUEST_PICK = 1;

	ArrayAdapter groupAdapter;
	EditText numberInput;
	TextView selectedView;
	final List selectedFriends = new ArrayList();
	Spinner groupSpinner;
	EditText messageInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		numberInput = (EditText) findViewById(R.id.number);
		selectedView = (TextView) findViewById(R.id.selected);
		messageInput = (EditText) findViewById(R.id.message);
		groupSpinner = (Spinner) findViewById(R.id.group);
		groupAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,
				new ArrayList(FriendDatabase.getInstance().getAllCords()));
		groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupSpinner.setAdapter(groupAdapter);
		String number = getIntent().getStringExtra("number");
		if (number != null) {
			numberInput.setText(number);
		}
		findViewById(R.id.pick).setOnClickListener(this);
		findViewById(R.id.add_group).setOnClickListener(this);
		findViewById(R.id.invite).setOnClickListener(new InviteSendClickListener(this));
		View root = findViewById(R.id.root);
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new KeyboardVisibilityListener(this, root, (LinearLayout) findViewById(R.id.bottom), new Handler()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pick) {
			startActivityForResult(new Intent(this, ContactPickerActivity.class), REQUEST_PICK);
		} else {
			EditText nameInput = new EditText(this);
			new AlertDialog.Builder(this).setTitle("添加分组").setView(nameInput)
					.setPositiveButton(R.string.ok, new GroupAddClickListener(this, nameInput))
					.setNegativeButton(R.string.cancel, null).show();
		}
	}

	/**
	 * The picked contacts (extra "friends") replace the selection; while any are picked the number
	 * input is locked and the names show under it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
			return;
		}
		List picked = (List) data.getSerializableExtra("friends");
		selectedFriends.clear();
		StringBuilder names = new StringBuilder();
		for (Object o : picked) {
			FriendInfo friend = (FriendInfo) o;
			selectedFriends.add(friend);
			if (names.length() > 0) {
				names.append(", ");
			}
			names.append(friend.getName());
		}
		boolean any = !selectedFriends.isEmpty();
		selectedView.setText(names);
		selectedView.setVisibility(any ? View.VISIBLE : View.GONE);
		if (any) {
			numberInput.setText("");
		}
		numberInput.setFocusable(!any);
		numberInput.setFocusableInTouchMode(!any);
	}

	/** Reason text for one number's status in the invite result. */
	String describeInviteCode(int code) {
		return ResultMessages.describeCode(code);
	}

	/** Name shown for a number of the invite result. */
	String displayNameFor(String number) {
		return MiniUtils.resolveDisplayName(number);
	}

	void startInvite(List friends, String message, int groupId, Captcha form) {
		new InviteSendTask(this, friends, message, groupId, form).execute();
	}

	/**
	 * Invites the picked contacts, else the typed number; with neither it asks for a number.
	 */
	void onInviteClicked() {
		List friends = new ArrayList(selectedFriends);
		if (friends.isEmpty()) {
			String number = numberInput.getText().toString().trim();
			if (TextUtils.isEmpty(number)) {
				MiniUtils.showMessageDialogOnUiThread(this, "请输入手机号或飞信号");
				return;
			}
			FriendInfo friend = new FriendInfo();
			friend.setNumber(number);
			friend.setName("");
			friends.add(friend);
		}
		Cord group = (Cord) groupSpinner.getSelectedItem();
		startInvite(friends, messageInput.getText().toString(), group == null ? 0 : group.id, null);
	}
}
