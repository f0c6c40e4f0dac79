package com.hy.minifetion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

/**
 * The choices offered for a number (call, SMS, copy) or for a message text (copy, share).
 */
public final class ActionHelper {

  /**
   * look up a number in the phone's contacts
   * @param number the number
   * @return the contact's name, or null if the number is not there
   */
  public static String getContactName(String number) {
    String name = null;
    if (TextUtils.isEmpty(number)) {
      return null;
    }
    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
    Cursor cursor = null;
    try {
      cursor = MiniApp.getContext().getContentResolver().query(uri,
          new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        name = cursor.getString(0);
      }
    } catch (Exception e) {
      // no contacts access: no name
    } finally {
      if (cursor != null) cursor.close();
    }
    return name;
  }

  /**
   * show the call / SMS / copy choices for a number
   * @param context the context of the dialog
   * @param view the view that was clicked
   * @param number the number
   * @param name the name shown as the title, or null for the number
   */
  public static void showContactMenu(Context context, View view, String number, String name) {
    String title = TextUtils.isEmpty(name) ? number : name;
    new AlertDialog.Builder(context).setTitle(title)
        .setItems(new String[] { "呼叫", "发短信", "复制号码" }, new ActionChoiceListener(context, number, null))
        .show();
  }

  /**
   * show the copy / share choices for a text
   * @param activity the activity
   * @param text the text
   * @param uri the sender's uri, the title when there is no name
   * @param name the sender's name
   */
  public static void showActions(Activity activity, CharSequence text, String uri, String name) {
    String title = TextUtils.isEmpty(name) ? uri : name;
    new AlertDialog.Builder(activity).setTitle(title)
        .setItems(new String[] { "复制", "分享" }, new ActionChoiceListener(activity, null, text))
        .show();
  }
}
