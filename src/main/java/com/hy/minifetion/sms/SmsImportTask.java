/*
 * Reads a backup file on a worker thread and inserts each message the SMS provider doesn't already
 * hold, under a horizontal progress dialog that can't be cancelled. onPreExecute shows the dialog,
 * doInBackground reads, filters and inserts the rows and returns the number added (or -1 when the
 * file can't be read), and onPostExecute closes the dialog and reports that number in a toast.
 */
package com.hy.minifetion.sms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.hy.minifetion.data.ExportMessagesTask;

import java.io.File;
import java.util.List;

/**
 * Imports a backup file (sms-*.xml or fetion-*.xml) into the phone's SMS store, skipping messages
 * already there (same address, date and body).
 */
final class SmsImportTask extends AsyncTask {
	final SmsProvider provider;
	final Activity activity;
	final File file;
	ProgressDialog progress;
	int total;

	SmsImportTask(SmsProvider provider, Activity activity, File file) {
		this.provider = provider;
		this.activity = activity;
		this.file = file;
	}

	@Override
	protected void onPreExecute() {
		progress = new ProgressDialog(activity);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage(file.getName());
		progress.setCancelable(false);
		progress.show();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		List rows;
		try {
			rows = ExportMessagesTask.readBackup(file);
		} catch (Exception e) {
			e.printStackTrace();
			// A read failure returns -1, which onPostExecute shows as the import failure message
			// instead of a count.
			return Integer.valueOf(-1);
		}
		total = rows.size();
		activity.runOnUiThread(new ProgressMaxUpdater(this));
		ContentResolver resolver = activity.getContentResolver();
		int added = 0;
		for (int i = 0; i < rows.size(); i++) {
			ContentValues values = (ContentValues) rows.get(i);
			// Rows lacking address, body or date are skipped, since all three are needed as
			// arguments of the duplicate query below.
			if (values.getAsString("address") == null || values.getAsString("body") == null
					|| values.getAsString("date") == null) {
				continue;
			}
			Cursor c = resolver.query(SmsProvider.smsUri, new String[] { "_id" }, "address=? and date=? and body=?",
					new String[] { values.getAsString("address"), values.getAsString("date"), values.getAsString("body") },
					null);
			// A null cursor counts as no match, so the row is inserted.
			boolean exists = c != null && c.getCount() > 0;
			if (c != null) {
				c.close();
			}
			if (!exists && resolver.insert(SmsProvider.smsUri, values) != null) {
				added++;
			}
			// Skipped rows advance the bar too, so the last row brings it to total; e.g. 10 rows,
			// 3 already present and 1 without a body give 6 added and a bar at 10.
			progress.setProgress(i + 1);
		}
		if (added > 0) {
			SmsChangeNotifier.notifyChanged();
		}
		return Integer.valueOf(added);
	}

	@Override
	protected void onPostExecute(Object result) {
		progress.dismiss();
		int added = ((Integer) result).intValue();
		Toast.makeText(activity, added < 0 ? "导入失败" : "已导入 " + added + " 条短信", Toast.LENGTH_LONG).show();
	}
}
