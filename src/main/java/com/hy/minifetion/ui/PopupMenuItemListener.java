/*
 * Dispatches taps on the main popup menu by row position. The popup is dismissed first, then the
 * row's action runs, and positions outside 0 to 6 do nothing beyond the dismiss.
 */
package com.hy.minifetion.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class PopupMenuItemListener implements AdapterView.OnItemClickListener {
    final FriendListActivity activity;
    final PopupWindow popup;
    final View anchor;

    PopupMenuItemListener(FriendListActivity activity, PopupWindow popup, View anchor) {
        this.activity = activity;
        this.popup = popup;
        this.anchor = anchor;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();
        // Each position maps to one action: 0 invite, 1 search, 2 select mode, 3 theme menu
        // anchored at the stored view, 4 preferences, 5 about, 6 quit. Reordering the menu's rows
        // means changing these cases to match.
        switch (position) {
            case 0: {
                Intent intent = new Intent(activity, InviteActivity.class);
                activity.startActivity(intent);
                break;
            }
            case 1: {
                activity.onSearchRequested();
                break;
            }
            case 2: {
                FriendListActivity.setSelectMode(activity, true);
                break;
            }
            case 3: {
                FriendListActivity.showThemeMenu(activity, anchor);
                break;
            }
            case 4: {
                Intent intent = new Intent(activity, MainPreferences.class);
                // Request code 2 lets the activity recognise this result when the preferences
                // screen closes.
                activity.startActivityForResult(intent, 2);
                break;
            }
            case 5: {
                Intent intent = new Intent(activity, AboutActivity.class);
                activity.startActivity(intent);
                break;
            }
            case 6: {
                FriendListActivity.quit(activity);
                break;
            }
        }
    }
}
