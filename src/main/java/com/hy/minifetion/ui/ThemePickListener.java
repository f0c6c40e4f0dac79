/*
 * Handles a pick in the theme popup: it dismisses the popup, stores the row position as the theme
 * preference string, and asks the activity to apply the theme.
 */
package com.hy.minifetion.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.hy.minifetion.Preferences;

final class ThemePickListener implements AdapterView.OnItemClickListener {
    final FriendListActivity activity;
    final PopupWindow popup;

    ThemePickListener(FriendListActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();
        // Set the theme id preference.
        Preferences.put("theme", String.valueOf(position));
        activity.applyTheme();
    }
}
