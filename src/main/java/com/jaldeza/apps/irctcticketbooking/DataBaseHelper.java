/*
 * Creates the app's SQLite database on first open by running the SQL asset line by line, and hands
 * the open database to callers such as MyDatabaseManager.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens the database "Train_Database". A new database is filled from the asset
 * train_database.sql, which holds one complete SQL statement per line ("--" lines are comments).
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	static final String DB_NAME = "Train_Database";
	private Context myContext;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		myContext = context;
	}

	// Creates and loads the database when it is absent; does nothing when it exists.
	public void createDataBase() throws IOException {
		// Only the file is checked, not its tables: an existing file is taken as already loaded.
		if (myContext.getDatabasePath(DB_NAME).exists())
			return;
		// Opening a new file makes SQLiteOpenHelper call onCreate, which loads the asset; close
		// then releases the connection.
		getWritableDatabase();
		close();
	}

	public SQLiteDatabase openDataBase() throws SQLException {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					myContext.getAssets().open("train_database.sql"), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Trimming first lets an indented comment line such as "  -- x" be skipped
					// too.
					line = line.trim();
					if (line.length() > 0 && !line.startsWith("--"))
						db.execSQL(line);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// SQLiteOpenHelper runs onCreate inside a transaction, so this failure rolls the whole
			// load back.
			throw new SQLException("Unable to read train_database.sql", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
