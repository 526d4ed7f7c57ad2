/*
 * Wraps one DataBaseHelper; every read is a raw query that returns a Cursor, and every write is an
 * insert, delete or update. Callers must call open before any query, read and close their cursors,
 * then call close. Stations and trains are looked up; the other tables hold the user's favourite
 * trains, PNR lists, most used station pairs, passengers, journeys and bookings.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * All reads and writes of "Train_Database". Every query returns its columns in the order the
 * screens read them by position; user lists come back oldest first (insertion order).
 */
public class MyDatabaseManager {

	/**
	 * Same order as PASSENGER_WHERE's placeholders, so one value array serves both as insert
	 * values and as match arguments.
	 */
	private static final String[] PASSENGER_COLS = { "name", "age", "gender",
			"berth", "food", "senior", "id_type", "id_number" };
	private static final String PASSENGER_WHERE = "name=? AND age=? AND gender=? AND berth=?"
			+ " AND food=? AND senior=? AND id_type=? AND id_number=?";

	private DataBaseHelper helper;
	/**
	 * Null until open(); every query, insert, delete and update needs it.
	 */
	private SQLiteDatabase db;

	public MyDatabaseManager(Context context) {
		helper = new DataBaseHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		// Closing the helper closes the database, so cursors should be read and closed first, as
		// MostUsedStations does.
		helper.close();
	}

	/**
	 * Each ? in sql is bound to the next argument as text.
	 */
	private Cursor query(String sql, String... args) {
		return db.rawQuery(sql, args);
	}

	/**
	 * Pairs names and values by index: cols {"pnr"} with "123" gives pnr=123. Fewer values than
	 * names throws; extra values are ignored.
	 */
	private ContentValues values(String[] cols, String... vals) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < cols.length; i++)
			cv.put(cols[i], vals[i]);
		return cv;
	}

	/**
	 * Reference lists keep rowid order, the order in which their rows were inserted.
	 */
	public Cursor getStationData() {
		return query("SELECT code, name FROM station ORDER BY rowid");
	}

	public Cursor getTrainData() {
		return query("SELECT number, name FROM train ORDER BY rowid");
	}

	public Cursor getRouteData(String trainNo) {
		// Looks up by train number; no match gives an empty cursor.
		return query("SELECT route FROM train WHERE number=?", trainNo);
	}

	public Cursor getAllRoutes() {
		return query("SELECT number, route FROM train ORDER BY rowid");
	}

	public Cursor getStationNameFromCode(String code) {
		return query("SELECT name FROM station WHERE code=?", code);
	}

	public Cursor getStationCodeFromName(String name) {
		// NOCASE folds ASCII letters only, so "new delhi" finds "New Delhi".
		return query("SELECT code FROM station WHERE name=? COLLATE NOCASE", name);
	}

	public Cursor getTrainNameFromNumber(String trainNo) {
		return query("SELECT name FROM train WHERE number=?", trainNo);
	}

	public Cursor getStationSTDCodeFromStnCode(String code) {
		return query("SELECT std_code FROM station WHERE code=?", code);
	}

	public Cursor getStationCodesFromSTDCode(String std) {
		// All stations that share one STD code, in table order.
		return query("SELECT code FROM station WHERE std_code=? ORDER BY rowid", std);
	}

	public Cursor getTrainClass(String trainNo) {
		return query("SELECT class FROM train WHERE number=?", trainNo);
	}

	public Cursor getTrainDays(String trainNo) {
		return query("SELECT days FROM train WHERE number=?", trainNo);
	}

	public Cursor getFavTrain() {
		return query("SELECT number, name FROM fav_train ORDER BY rowid");
	}

	/**
	 * There is no duplicate check: saving a train twice stores two rows, and deleteFavTrain
	 * removes both.
	 */
	public void insertFavTrain(String trainNo, String name) {
		db.insert("fav_train", null, values(new String[] { "number", "name" }, trainNo, name));
	}

	public void deleteFavTrain(String trainNo) {
		db.delete("fav_train", "number=?", new String[] { trainNo });
	}

	public Cursor getHistoryNo() {
		return query("SELECT pnr FROM pnr_history ORDER BY rowid");
	}

	/**
	 * The same duplicate rule holds for the PNR lists, the most used stations and the passenger
	 * history.
	 */
	public void insertHistoryNo(String pnr) {
		db.insert("pnr_history", null, values(new String[] { "pnr" }, pnr));
	}

	public void deleteHistoryNo(String pnr) {
		db.delete("pnr_history", "pnr=?", new String[] { pnr });
	}

	public Cursor getStarredNo() {
		return query("SELECT pnr FROM starred_pnr ORDER BY rowid");
	}

	public void insertStarredNo(String pnr) {
		db.insert("starred_pnr", null, values(new String[] { "pnr" }, pnr));
	}

	public void deleteStarredNo(String pnr) {
		db.delete("starred_pnr", "pnr=?", new String[] { pnr });
	}

	public Cursor getMostUsedStation() {
		return query("SELECT src_code, src_name, dst_code, dst_name FROM most_used_station ORDER BY rowid");
	}

	public void insertMostUsedStation(String srcCode, String srcName, String dstCode, String dstName) {
		db.insert("most_used_station", null, values(new String[] { "src_code", "src_name",
				"dst_code", "dst_name" }, srcCode, srcName, dstCode, dstName));
	}

	public void deleteMostUsedStations(String srcCode, String dstCode) {
		// A pair is removed only when both codes match, so the reverse trip is kept.
		db.delete("most_used_station", "src_code=? AND dst_code=?", new String[] { srcCode, dstCode });
	}

	public Cursor getPassengerHistory() {
		return query("SELECT name, age, gender, berth, food, senior, id_type, id_number"
				+ " FROM passenger_history ORDER BY rowid");
	}

	public void insertPassengerHistory(String name, String age, String gender, String berth,
			String food, String senior, String idType, String idNumber) {
		db.insert("passenger_history", null, values(PASSENGER_COLS, name, age, gender, berth,
				food, senior, idType, idNumber));
	}

	/**
	 * All eight fields must match for a row to go; a passenger who differs in one field stays.
	 */
	public void deletePassengerHistory(String name, String age, String gender, String berth,
			String food, String senior, String idType, String idNumber) {
		db.delete("passenger_history", PASSENGER_WHERE, new String[] { name, age, gender, berth,
				food, senior, idType, idNumber });
	}

	public void updatePassengerHistoryData(String name, String age, String gender, String berth,
			String food, String senior, String idType, String idNumber, String newName,
			String newAge, String newGender, String newBerth, String newFood, String newSenior,
			String newIdType, String newIdNumber) {
		// Every row equal to the old eight values takes the new ones; with no match nothing
		// changes.
		db.update("passenger_history", values(PASSENGER_COLS, newName, newAge, newGender,
				newBerth, newFood, newSenior, newIdType, newIdNumber), PASSENGER_WHERE,
				new String[] { name, age, gender, berth, food, senior, idType, idNumber });
	}

	public Cursor getTravelHistory() {
		return query("SELECT source, destination, train, class, quota, boarding, boarding_list"
				+ " FROM travel_history ORDER BY rowid");
	}

	public void insertTravelHistory(String source, String destination, String train,
			String trainClass, String quota, String boarding, String boardingList) {
		// Each call adds a row, so a repeated journey appears more than once.
		db.insert("travel_history", null, values(new String[] { "source", "destination", "train",
				"class", "quota", "boarding", "boarding_list" }, source, destination, train,
				trainClass, quota, boarding, boardingList));
	}

	public Cursor getBookedPNRNumber() {
		return query("SELECT pnr, source, destination, doj, p1, p2, p3, p4, p5, p6"
				+ " FROM booked_pnr ORDER BY rowid");
	}

	public void insertBookedPNR(String pnr, String source, String destination, String doj,
			String p1, String p2, String p3, String p4, String p5, String p6) {
		db.insert("booked_pnr", null, values(new String[] { "pnr", "source", "destination",
				"doj", "p1", "p2", "p3", "p4", "p5", "p6" }, pnr, source, destination, doj, p1,
				p2, p3, p4, p5, p6));
	}

	/**
	 * Removes every booking with this PNR.
	 */
	public void deleteBookedPNR(String pnr) {
		db.delete("booked_pnr", "pnr=?", new String[] { pnr });
	}
}
