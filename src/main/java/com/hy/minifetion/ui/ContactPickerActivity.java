package com.hy.minifetion.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.R;
import com.hy.minifetion.widget.SectionIndexBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks phone contacts, e.g. to invite them: an alphabetical list with checkboxes and an index bar.
 * OK returns the picked ones as extra "friends" (an ArrayList of FriendInfo).
 */
public class ContactPickerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	ListView listView;
	FriendListAdapter sectionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_picker);
		listView = (ListView) findViewById(R.id.list);
		sectionAdapter = new FriendListAdapter(this, loadContacts());
		listView.setAdapter(sectionAdapter);
		listView.setOnItemClickListener(this);
		SectionIndexBar indexBar = (SectionIndexBar) findViewById(R.id.index_bar);
		indexBar.setSections((String[]) sectionAdapter.getSections());
		indexBar.setListener(new SectionSelectListener(this));
		findViewById(R.id.ok).setOnClickListener(this);
	}

	/**
	 * The phone numbers of the contacts in sort-key order; the sort key (pinyin for Chinese
	 * names) is kept as the alias, the number as the remark.
	 */
	List loadContacts() {
		List friends = new ArrayList();
		String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, "sort_key"};
		Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, "sort_key");
		if (c == null) {
			return friends;
		}
		try {
			while (c.moveToNext()) {
				String number = MiniUtils.normalizePhone(c.getString(2));
				if (TextUtils.isEmpty(number)) {
					continue;
				}
				FriendInfo friend = new FriendInfo();
				friend.setId(c.getLong(0));
				friend.setName(TextUtils.isEmpty(c.getString(1)) ? number : c.getString(1));
				friend.setNumber(number);
				friend.setRemark(number);
				friend.setAlias(TextUtils.isEmpty(c.getString(3)) ? friend.getName() : c.getString(3));
				friends.add(friend);
			}
		} finally {
			c.close();
		}
		return friends;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		sectionAdapter.toggle(position);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("friends", sectionAdapter.getPicked());
		setResult(RESULT_OK, data);
		finish();
	}
}
