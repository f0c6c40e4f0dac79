/*
 * Writes the app's message store to a timestamped XML file and reads such files back as rows.
 * Export runs as an AsyncTask: onPreExecute shows a spinner, doInBackground queries the message
 * table and serializes each row's COLUMNS as attributes of one sms element, and onPostExecute
 * dismisses the spinner and toasts the count and path, or a failure. readBackup is the static
 * reverse used for restores.
 */
package com.hy.minifetion.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Xml;
import android.widget.Toast;


import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Exports the app's message store to backup folder/fetion-<stamp>.xml, in the format of the phone
 * store's export (sms.SmsExportTask): <smses><sms address body date type read status/>...
 * Either file can be restored into either store.
 */
public final class ExportMessagesTask extends AsyncTask {
	/**
	 * Export reads cursor values by index into these names, so the query's column order and the
	 * attribute names stay matched.
	 */
	public static final String[] COLUMNS = { "address", "body", "date", "type", "read", "status" };
	final MessageDatabase database;
	final Activity activity;
	ProgressDialog progress;

	public ExportMessagesTask(MessageDatabase database, Activity activity) {
		this.database = database;
		this.activity = activity;
	}

	/** The folder backups are written to and restored from. */
	public static File backupDir() {
		return new File(Environment.getExternalStorageDirectory(), "minifetion");
	}

	/** The messages of a backup file, one ContentValues of COLUMNS each. */
	public static List readBackup(File file) throws Exception {
		List rows = new ArrayList();
		FileInputStream in = new FileInputStream(file);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			// Only sms start tags count, so each one yields a row even when it has no attributes;
			// other events are passed over.
			if (e == XmlPullParser.START_TAG && "sms".equals(parser.getName())) {
				ContentValues values = new ContentValues();
				for (String column : COLUMNS) {
					// A missing attribute gives null and is left out of the row.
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
		return rows;
	}

	public static String stamp() {
		// Fourteen digits to the second, so two exports in the same second share a name and the
		// later one overwrites the earlier.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	@Override
	protected void onPreExecute() {
		// Indeterminate and not cancelable: the user waits until onPostExecute dismisses it.
		progress = ProgressDialog.show(activity, null, "正在导出...", true, false);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		File dir = backupDir();
		dir.mkdirs();
		File file = new File(dir, "fetion-" + stamp() + ".xml");
		int count = 0;
		try {
			// Sorted by date so the file lists messages in time order.
			Cursor cursor = MessageDatabase.db.query("message", COLUMNS, null, null, null, null, "date");
			FileOutputStream out = new FileOutputStream(file);
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", Boolean.TRUE);
			xml.startTag(null, "smses");
			while (cursor.moveToNext()) {
				xml.startTag(null, "sms");
				for (int i = 0; i < COLUMNS.length; i++) {
					String value = cursor.getString(i);
					// Null columns are written as empty strings; readBackup later drops empty
					// values except address and body.
					xml.attribute(null, COLUMNS[i], value == null ? "" : value);
				}
				xml.endTag(null, "sms");
				count++;
			}
			xml.endTag(null, "smses");
			xml.endDocument();
			out.close();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null, which onPostExecute shows as the failure toast.
			return null;
		}
		// E.g. three rows give "3 条消息已导出到" followed by the file's path.
		return count + " 条消息已导出到 " + file.getPath();
	}

	@Override
	protected void onPostExecute(Object result) {
		progress.dismiss();
		Toast.makeText(activity, result != null ? (String) result : "导出失败", Toast.LENGTH_LONG).show();
	}
}
