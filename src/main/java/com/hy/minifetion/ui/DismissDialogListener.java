/*
 * Button handler for a custom dialog: it first runs FriendListActivity.onDialogConfirmed and then
 * dismisses the dialog, so the confirm step runs while the dialog is still showing.
 */
package com.hy.minifetion.ui;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
    final FriendListActivity activity;
    final AlertDialog dialog;

    DismissDialogListener(FriendListActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        FriendListActivity.onDialogConfirmed(activity);
        dialog.dismiss();
    }
}
