// Stands in for the railway's own train and station records behind the 139 SMS service: read
// once per test run from the data the app ships (asset train_database.sql).
package stubs.sms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldeza.apps.irctcticketbooking.DataBaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class RailwayData {

	// Read-only, so a lazily filled static cache can be shared by every test.
	private static Map<String, String> stations;
	// number -> { name, route, class, days }
	private static Map<String, String[]> trains;

	public static String trainName(String number) {
		String[] t = train(number);
		return t == null ? null : t[0];
	}

	public static String route(String number) {
		String[] t = train(number);
		return t == null ? null : t[1];
	}

	/** 8 flags 1A 2A 3A CC FC SL 2S ECC, or "null" for all classes. */
	public static String trainClass(String number) {
		String[] t = train(number);
		return t == null ? null : t[2];
	}

	/** 7 Y/N flags, Sunday first. */
	public static String days(String number) {
		String[] t = train(number);
		return t == null ? null : t[3];
	}

	public static String stationName(String code) {
		load();
		return stations.get(code);
	}

	private static String[] train(String number) {
		load();
		return trains.get(number);
	}

	private static synchronized void load() {
		if (trains != null)
			return;
		SQLiteDatabase db = SQLiteDatabase.create(null);
		try {
			// Filled from the asset as the app fills its own database.
			new DataBaseHelper(RuntimeEnvironment.getApplication()).onCreate(db);
			Map<String, String> s = new HashMap<String, String>();
			Cursor c = db.rawQuery("SELECT code, name FROM station", null);
			while (c.moveToNext())
				s.put(c.getString(0), c.getString(1));
			c.close();
			Map<String, String[]> t = new HashMap<String, String[]>();
			c = db.rawQuery("SELECT number, name, route, class, days FROM train", null);
			while (c.moveToNext())
				t.put(c.getString(0), new String[] { c.getString(1), c.getString(2), c.getString(3), c.getString(4) });
			c.close();
			stations = s;
			trains = t;
		} catch (Exception e) {
			throw new RuntimeException("cannot read train_database.sql", e);
		} finally {
			db.close();
		}
	}
}
