/*
 * Stand-in for the phone's contacts provider (ContactsContract, authority "com.android.contacts"),
 * which Robolectric does not have. It answers what the app asks of it: content://com.android.contacts/
 * data/phones (contact_id, display_name, data1 the number, sort_key the name; in sort-key order when
 * asked) and .../phone_lookup/<number> (the contacts with that number, its digits compared). The
 * contacts, each {name, number} with ids from 1 in that order, are set with setContacts. Register it
 * with Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
	private static volatile List<String[]> contacts = new ArrayList<String[]>();

	public static void setContacts(List<String[]> nameAndNumber) {
		contacts = nameAndNumber;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	private static String digits(String number) {
		return number.replaceAll("\\D", "");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		final List<String[]> list = contacts;
		boolean lookup = uri.getPath().startsWith("/phone_lookup/");
		if (!lookup && !uri.getPath().equals("/data/phones")) {
			return null;
		}
		List<Integer> found = new ArrayList<Integer>();
		for (int k = 0; k < list.size(); k++) {
			if (!lookup || digits(list.get(k)[1]).equals(digits(uri.getLastPathSegment()))) found.add(k);
		}
		if ("sort_key".equals(sortOrder)) found.sort((a, b) -> list.get(a)[0].compareTo(list.get(b)[0]));
		MatrixCursor c = new MatrixCursor(projection);
		for (int k : found) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String col = projection[i];
				row[i] = col.equals("display_name") || col.equals("sort_key") ? list.get(k)[0]
						: col.equals("data1") || col.equals("number") ? list.get(k)[1]
						: col.equals("_id") || col.equals("contact_id") ? Long.valueOf(k + 1) : null;
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
