/*
 * Copies the rows of a backup file, as read by ExportMessagesTask.readBackup, into the app's
 * "message" table and shows progress in a horizontal dialog that cannot be cancelled. onPreExecute
 * shows the dialog, and doInBackground reads the rows and inserts each one not already stored.
 * doInBackground returns the number of rows added, or -1 if the file could not be read.
 * onPostExecute closes the dialog and reports that result in a toast. The change broadcast is sent
 * only when at least one row was added.
 */
package com.hy.minifetion.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.hy.minifetion.sms.SmsChangeNotifier;

import java.io.File;
import java.util.List;

/**
 * Imports a backup file (fetion-*.xml or sms-*.xml, see ExportMessagesTask) into the app's message
 * store, skipping messages already there (same address, date and body).
 */
public final class ImportMessagesTask extends AsyncTask {
	final MessageDatabase database;
	final Activity activity;
	final File file;
	ProgressDialog progressBar;
	int maxValue;

	public ImportMessagesTask(MessageDatabase database, Activity activity, File file) {
		this.database = database;
		this.activity = activity;
		this.file = file;
	}

	@Override
	protected void onPreExecute() {
		progressBar = new ProgressDialog(activity);
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setMessage(file.getName());
		progressBar.setCancelable(false);
		progressBar.show();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		List rows;
		try {
			rows = ExportMessagesTask.readBackup(file);
		} catch (Exception e) {
			e.printStackTrace();
			// -1 marks a read failure, so onPostExecute can tell it apart from a successful import
			// that added zero rows.
			return Integer.valueOf(-1);
		}
		maxValue = rows.size();
		// maxValue is assigned before the ProgressUpdater, which holds this task, is posted to the
		// UI thread.
		activity.runOnUiThread(new ProgressUpdater(this));
		int added = 0;
		for (int i = 0; i < rows.size(); i++) {
			ContentValues values = (ContentValues) rows.get(i);
			// The duplicate check binds all three values, so a row missing any of them is neither
			// inserted nor counted, and the progress bar is not advanced for it.
			if (values.getAsString("address") == null || values.getAsString("body") == null
					|| values.getAsString("date") == null) {
				continue;
			}
			// A row matches only if address, date and body are all equal, so importing the same
			// file twice adds 0 rows the second time.
			Cursor c = MessageDatabase.db.query("message", new String[] { "_id" }, "address=? and date=? and body=?",
					new String[] { values.getAsString("address"), values.getAsString("date"), values.getAsString("body") },
					null, null, null);
			boolean exists = c.getCount() > 0;
			c.close();
			// insert returns the new row id or -1 on failure, so only positive ids count as added.
			if (!exists && MessageDatabase.db.insert("message", null, values) > 0) {
				added++;
			}
			progressBar.setProgress(i + 1);
		}
		if (added > 0) {
			SmsChangeNotifier.notifyChanged();
		}
		return Integer.valueOf(added);
	}

	@Override
	protected void onPostExecute(Object result) {
		progressBar.dismiss();
		int added = ((Integer) result).intValue();
		// A negative result shows the failure text; otherwise the count is shown, for example "已导入
		// 0 条消息" when every row was a duplicate.
		Toast.makeText(activity, added < 0 ? "导入失败" : "已导入 " + added + " 条消息", Toast.LENGTH_LONG).show();
	}
}
