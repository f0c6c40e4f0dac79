package com.hy.minifetion.ui;

import android.app.AlertDialog;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.FriendDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The search dialog (menu item 1): each change of the text lists the matching friends; a tap on
 * one closes the dialog and opens the chat.
 */
final class FriendSearchListener implements TextWatcher, AdapterView.OnItemClickListener {
    final FriendListActivity activity;
    final ArrayAdapter names;
    final List<Buddy> friends = new ArrayList<Buddy>();
    AlertDialog dialog;

    FriendSearchListener(FriendListActivity activity) {
        this.activity = activity;
        this.names = new ArrayAdapter(activity, android.R.layout.simple_list_item_1);
    }

    @Override
    public final void afterTextChanged(Editable text) {
        friends.clear();
        names.clear();
        String key = text.toString().trim();
        if (!TextUtils.isEmpty(key)) {
            Cursor cursor = FriendDatabase.getInstance().searchFriends(key);
            while (cursor.moveToNext()) {
                Buddy buddy = FriendDatabase.readFriend(cursor);
                friends.add(buddy);
                names.add(buddy.getDisplayName() + "  " + buddy.getNumber());
            }
            cursor.close();
        }
        names.notifyDataSetChanged();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        FriendListActivity.showBuddy(activity, friends.get(position));
    }
}
