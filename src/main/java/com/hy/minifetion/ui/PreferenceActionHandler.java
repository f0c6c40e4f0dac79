/*
 * Click handling for the settings screen's action rows, chosen by the preference key: the prefixes
 * export_ and restore_ each serve a family of rows, while exact keys pick clearing, the test
 * notification and the API switch. Export and both clearing actions go through confirm, whose OK
 * button runs the job's listener. Restore first lists the backup files to pick from. The
 * MainPreferences screen is the Context for every dialog and the notification.
 */
package com.hy.minifetion.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.R;
import com.hy.minifetion.data.ExportMessagesTask;

import java.io.File;
import java.util.Arrays;

/**
 * The action rows of the settings screen: backup, restore, clearing, the test notification and
 * the API switch. Each asks first, then hands over to the listener named after its job.
 */
final class PreferenceActionHandler implements Preference.OnPreferenceClickListener {
	final MainPreferences preferences;

	PreferenceActionHandler(MainPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		// The whole key is handed to BackupTypeClickListener, so this one branch covers every
		// export_ row; the row's title is put into the prompt text.
		if (key.startsWith("export_")) {
			confirm(preference.getTitle(), "将" + preference.getTitle() + "的全部短信导出到 "
					+ ExportMessagesTask.backupDir().getPath() + "。", new BackupTypeClickListener(this, key));
		} else if (key.startsWith("restore_")) {
			// Only restore_message selects the app's own store; any other restore_ key imports
			// into the phone's store.
			showBackupFiles(key.equals("restore_message"));
		} else if (key.equals("clear_sms")) {
			confirm("清空短信", "将删除应用消息库中的全部短信，确定吗？", new ClearSmsClickListener(this));
		} else if (key.equals("clear_all")) {
			confirm("清除所有数据", "将退出登录并清除帐号、好友、头像和设置，确定吗？", new ClearAllDataClickListener(this));
		} else if (key.equals("notify_test")) {
			Intent intent = new Intent(preferences, FriendListActivity.class);
			MiniUtils.postNotification(preferences, intent, 2, "测试通知", preferences.getString(R.string.app_name),
					"这是一条测试通知");
			// Both the clear button and cancelling the dialog, for example with the back key,
			// reach a notification-cancel listener.
			new AlertDialog.Builder(preferences).setTitle("测试通知").setMessage("已发出一条测试通知，请查看通知栏。")
					.setPositiveButton("清除通知", new NotificationCancelClickListener(this))
					.setOnCancelListener(new NotificationCancelListener(this)).show();
		} else if (key.equals("switch_api")) {
			MiniUtils.showSwitchApiDialog(preferences);
		}
		// Every click counts as handled, including a key that no branch matches, which does
		// nothing.
		return true;
	}

	/**
	 * The cancel button gets a null listener, so it only dismisses the dialog.
	 */
	private void confirm(CharSequence title, String message, android.content.DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(preferences).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, ok)
				.setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Lists the backup files, newest first; a tap asks to import the file into the app's store
	 * (appSource) or the phone's.
	 */
	private void showBackupFiles(boolean appSource) {
		File dir = ExportMessagesTask.backupDir();
		String[] files = dir.list(new BackupFileFilter(this));
		if (!"mounted".equals(Environment.getExternalStorageState())) {
			MiniUtils.showMessageDialogOnUiThread(preferences, "SD卡不可用");
		} else if (files == null || files.length == 0) {
			MiniUtils.showMessageDialogOnUiThread(preferences, "没有找到备份文件（" + dir.getPath() + "）");
		} else {
			// The sorted array itself is passed to the listener, so a tapped index refers to the
			// name shown at that position.
			Arrays.sort(files, new BackupFileComparator(this));
			new AlertDialog.Builder(preferences).setTitle("选择备份文件")
					.setItems(files, new RestoreSourceClickListener(this, appSource, files, dir))
					.setNegativeButton(R.string.cancel, null).show();
		}
	}
}
