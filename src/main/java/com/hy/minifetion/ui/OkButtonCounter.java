/*
 * Keeps the OK button in step with the selection count. The label becomes the ok string with the
 * count in parentheses, and the button is enabled only when at least one item is selected.
 */
package com.hy.minifetion.ui;

import android.widget.Button;

import com.hy.minifetion.R;

final class OkButtonCounter implements SelectionCountListener {
    final FriendListActivity activity;
    Button okButton;
    String okText;

    OkButtonCounter(FriendListActivity activity) {
        this.activity = activity;
        this.okButton = (Button) activity.findViewById(R.id.okBtn);
        this.okText = activity.getString(R.string.ok);
    }

    @Override
    public final void onCountChanged(int number) {
        StringBuilder builder = new StringBuilder();
        // With 3 selected, the text is the ok string followed by " (3)"; a count of 0 also
        // disables the button.
        builder.append(okText).append(" (").append(number).append(')');
        okButton.setText(builder.toString());
        okButton.setEnabled(number > 0);
    }
}
