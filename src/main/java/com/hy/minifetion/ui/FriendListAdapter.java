/*
 * Shows FriendInfo rows with checkboxes and serves sections to a fast-scroll index. The
 * constructor walks the list once, recording each section's first row in sectionStarts and each
 * row's section in rowSections. checked and rowSections are sized once from the list, so the list
 * is assumed to keep its length. toggle flips one row and redraws; getPicked collects the checked
 * rows.
 */
package com.hy.minifetion.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hy.minifetion.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of FriendInfo with a checkbox, in sections by the first letter of the alias (A-Z, else "#").
 * The number under the name opens the contact menu.
 */
final class FriendListAdapter extends BaseAdapter implements SectionIndexer {
	final Context context;
	final List friends;
	final boolean[] checked;
	final String[] sections;
	final int[] sectionStarts;
	final int[] rowSections;

	/** friends must be sorted by alias. */
	FriendListAdapter(Context context, List friends) {
		this.context = context;
		this.friends = friends;
		this.checked = new boolean[friends.size()];
		this.rowSections = new int[friends.size()];
		List names = new ArrayList();
		List starts = new ArrayList();
		for (int i = 0; i < friends.size(); i++) {
			String section = sectionOf((FriendInfo) friends.get(i));
			// A section opens only when the key differs from the previous row's, so unsorted input
			// would repeat letters. Example: aliases "an", "Bo", "bei", "zhang" give sections A,
			// B, Z, starts 0, 1, 3 and rowSections 0, 1, 1, 2.
			if (names.isEmpty() || !names.get(names.size() - 1).equals(section)) {
				names.add(section);
				starts.add(i);
			}
			rowSections[i] = names.size() - 1;
		}
		this.sections = (String[]) names.toArray(new String[names.size()]);
		this.sectionStarts = new int[starts.size()];
		for (int i = 0; i < sectionStarts.length; i++) {
			sectionStarts[i] = (Integer) starts.get(i);
		}
	}

	static String sectionOf(FriendInfo friend) {
		String key = friend.getAlias();
		// A null or empty alias falls into "#", as does any first character outside A-Z after
		// upper-casing, such as a digit.
		char c = key == null || key.length() == 0 ? '#' : Character.toUpperCase(key.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	void toggle(int position) {
		checked[position] = !checked[position];
		notifyDataSetChanged();
	}

	/** The checked rows, marked selected. */
	ArrayList getPicked() {
		ArrayList picked = new ArrayList();
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				FriendInfo friend = (FriendInfo) friends.get(i);
				// The shared FriendInfo objects themselves are marked, not copies.
				friend.select();
				picked.add(friend);
			}
		}
		return picked;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((FriendInfo) friends.get(position)).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.buddy_item, parent, false);
			// The checkbox is shown but not clickable, so a tap reaches the list's item click,
			// which calls toggle.
			holder = new FriendViewHolder(this);
			holder.itemView = convertView;
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.head);
			holder.onlineView = (ImageView) convertView.findViewById(R.id.status);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.remarkView = (TextView) convertView.findViewById(R.id.number);
			holder.statusView = (TextView) convertView.findViewById(R.id.impresa);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setClickable(false);
			holder.avatarView.setVisibility(View.GONE);
			holder.remarkView.setOnClickListener(new TagClickListener(this));
			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
		}
		FriendInfo friend = (FriendInfo) friends.get(position);
		holder.checkBox.setChecked(checked[position]);
		holder.onlineView.setVisibility(friend.isOnline() ? View.VISIBLE : View.GONE);
		holder.nameView.setText(friend.getName());
		holder.remarkView.setText(friend.getRemark());
		// The tag carries the phone number that TagClickListener reads.
		holder.remarkView.setTag(friend.getNumber());
		holder.statusView.setText(friend.getStatus());
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		if (sectionStarts.length == 0) {
			return 0;
		}
		// Out-of-range section indexes are clamped. For example, section 5 with three sections
		// returns sectionStarts[2].
		return sectionStarts[Math.max(0, Math.min(section, sectionStarts.length - 1))];
	}

	@Override
	public int getSectionForPosition(int position) {
		// An empty list maps every position to section 0.
		return rowSections.length == 0 ? 0 : rowSections[position];
	}
}
