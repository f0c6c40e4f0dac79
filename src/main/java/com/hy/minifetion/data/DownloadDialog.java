package com.hy.minifetion.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.Toast;

import com.hy.minifetion.sms.SmsChangeNotifier;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports a backup file (fetion-*.xml or sms-*.xml, see ExportMessagesTask) into the app's message
 * store, skipping messages already there (same address, date and body).
 */
public final class DownloadDialog extends AsyncTask {
	final MessageDatabase database;
	final Activity activity;
	final File file;
	ProgressDialog progressBar;
	int maxValue;

	public DownloadDialog(MessageDatabase database, Activity activity, File file) {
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
		List rows = new ArrayList();
		try {
			FileInputStream in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG && "sms".equals(parser.getName())) {
					ContentValues values = new ContentValues();
					for (String column : ExportMessagesTask.COLUMNS) {
						String value = parser.getAttributeValue(null, column);
						// an empty number is left to the column's default
						if (value != null && (value.length() > 0 || column.equals("address") || column.equals("body"))) {
							values.put(column, value);
						}
					}
					rows.add(values);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return Integer.valueOf(-1);
		}
		maxValue = rows.size();
		activity.runOnUiThread(new ProgressUpdater(this));
		int added = 0;
		for (int i = 0; i < rows.size(); i++) {
			ContentValues values = (ContentValues) rows.get(i);
			if (values.getAsString("address") == null || values.getAsString("body") == null
					|| values.getAsString("date") == null) {
				continue;
			}
			Cursor c = MessageDatabase.db.query("message", new String[] { "_id" }, "address=? and date=? and body=?",
					new String[] { values.getAsString("address"), values.getAsString("date"), values.getAsString("body") },
					null, null, null);
			boolean exists = c.getCount() > 0;
			c.close();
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
		Toast.makeText(activity, added < 0 ? "导入失败" : "已导入 " + added + " 条消息", Toast.LENGTH_LONG).show();
	}
}
