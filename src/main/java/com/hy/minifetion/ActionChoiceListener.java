/*
 * Handles a tap in the dialogs built by ActionHelper. When a number is set, item 0 starts a call,
 * item 1 opens an SMS composer and any other item copies the number. When only a text is set, item
 * 1 shares it through a chooser and any other item copies it.
 */
package com.hy.minifetion;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * One choice of ActionHelper's menus: with a number 0 calls, 1 writes an SMS, 2 copies the number;
 * with a text 0 copies it, 1 shares it.
 */
final class ActionChoiceListener implements DialogInterface.OnClickListener {
  final Context context;
  final String number;
  final CharSequence text;

  ActionChoiceListener(Context context, String number, CharSequence text) {
    this.context = context;
    this.number = number;
    this.text = text;
  }

  @SuppressWarnings("deprecation")
  public final void onClick(DialogInterface dialog, int which) {
    // ActionHelper sets either the number or the text, never both; the number takes precedence as
    // the thing copied.
    CharSequence copy = number != null ? number : text;
    if (number != null && which == 0) {
      context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    } else if (number != null && which == 1) {
      context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    } else if (number == null && which == 1) {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, text.toString());
      context.startActivity(Intent.createChooser(intent, "分享"));
    } else {
      ((android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(copy);
    }
  }
}
