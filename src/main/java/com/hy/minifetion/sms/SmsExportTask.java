/*
 * Writes every row of the phone's SMS store, oldest first, to a new XML file in the backup
 * directory. The file has one <smses> element with one <sms> child per row, and each column of
 * ExportMessagesTask.COLUMNS is written as an attribute. doInBackground returns a summary text, or
 * null if anything throws. onPostExecute shows the summary or a failure toast.
 */
package com.hy.minifetion.sms;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.Toast;

import com.hy.minifetion.data.ExportMessagesTask;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Exports the phone's SMS store to backup folder/sms-<stamp>.xml, in the format of
 * data.ExportMessagesTask; SmsImportTask and data.ImportMessagesTask read it back.
 */
final class SmsExportTask extends AsyncTask {
	final SmsProvider provider;
	final Context context;

	SmsExportTask(SmsProvider provider, Context context) {
		this.provider = provider;
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		File dir = ExportMessagesTask.backupDir();
		dir.mkdirs();
		File file = new File(dir, "sms-" + ExportMessagesTask.stamp() + ".xml");
		String[] columns = ExportMessagesTask.COLUMNS;
		int count = 0;
		try {
			// The projection is exactly COLUMNS, so cursor index i matches columns[i]. Rows are
			// sorted by date in ascending order.
			Cursor cursor = context.getContentResolver().query(SmsProvider.smsUri, columns, null, null, "date");
			FileOutputStream out = new FileOutputStream(file);
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", Boolean.TRUE);
			xml.startTag(null, "smses");
			// If the query returns a null cursor, the file still gets an empty <smses> element and
			// the count stays 0.
			while (cursor != null && cursor.moveToNext()) {
				xml.startTag(null, "sms");
				for (int i = 0; i < columns.length; i++) {
					String value = cursor.getString(i);
					// A null column is written as an empty string, so every <sms> element carries
					// every column.
					xml.attribute(null, columns[i], value == null ? "" : value);
				}
				xml.endTag(null, "sms");
				count++;
			}
			xml.endTag(null, "smses");
			xml.endDocument();
			out.close();
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// null tells onPostExecute to show the failure text.
			return null;
		}
		// For example, 12 exported rows give "12 条短信已导出到 " followed by the file path.
		return count + " 条短信已导出到 " + file.getPath();
	}

	@Override
	protected void onPostExecute(Object result) {
		Toast.makeText(context, result != null ? (String) result : "导出失败", Toast.LENGTH_LONG).show();
	}
}
