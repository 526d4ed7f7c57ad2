// Stands in for the phone's SMS inbox under Robolectric: a ContentProvider answering
// content://sms/inbox queries (columns address, body, date; newest first) with the messages the
// 139 service stand-in delivers, or a test puts there with deliver().
package stubs.sms;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowContentResolver;

public class SmsInbox extends ContentProvider {

	private static final List<String> COLUMNS = Arrays.asList("address", "body", "date");
	// { address, body, date } in delivery order
	private static final List<Object[]> messages = new ArrayList<Object[]>();
	private static long lastDate;

	/** Puts a message in the inbox, dated (real clock) after the last send and the last message. */
	public static void deliver(String sender, String body) {
		ShadowSmsNetwork.fresh();
		long date = Math.max(System.currentTimeMillis(), lastDate) + 1;
		// Let the clock pass that date, so a request sent after this is dated after this message.
		while (System.currentTimeMillis() <= date) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		lastDate = date;
		messages.add(new Object[] { sender, body, date });
		// Robolectric drops registered providers after each test.
		ShadowContentResolver.registerProviderInternal("sms", new SmsInbox());
	}

	static void clear() {
		messages.clear();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// selection, selectionArgs and sortOrder are ignored, so every message comes back, newest
		// first. The Android SMS provider, by contrast, filters and orders rows by them.
		String[] cols = projection == null ? COLUMNS.toArray(new String[0]) : projection;
		MatrixCursor c = new MatrixCursor(cols);
		for (int i = messages.size() - 1; i >= 0; i--) {
			Object[] row = new Object[cols.length];
			for (int j = 0; j < cols.length; j++) {
				int k = COLUMNS.indexOf(cols[j]);
				row[j] = k < 0 ? null : messages.get(i)[k];
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public boolean onCreate() {
		return true;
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
