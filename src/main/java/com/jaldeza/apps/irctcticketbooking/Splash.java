/*
 * Shows the splash layout, then checks that the bundled database can be created and opened through
 * DataBaseHelper on the main thread. A background thread then deletes and recreates
 * "Train_Database" once, while the "clear21" preference still holds its default, and records a
 * marker so later launches skip this. After a wait of about one second it always opens MenuScreen
 * and finishes this screen. The analytics session is tied to onStart and onStop.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;

public class Splash extends Activity {

	/**
	 * Wait length in milliseconds, counted in 100 ms steps, so 1000 gives ten sleeps.
	 */
	int splash_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		DataBaseHelper myDbHelper = new DataBaseHelper(Splash.this);

		// Initialize Database Access
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			// Failing to copy or create the database turns into an Error, so the app stops here
			// instead of running without data.
			throw new Error("Unable to create database");
		}

		try {
			myDbHelper.openDataBase();
			// Opened only to prove the file can be opened, then closed right away.
			myDbHelper.close();

		} catch (SQLException sqle) {
			throw sqle;

		}

		splash_time = 1000;

		Thread thread = new Thread() {
			public void run() {
				super.run();
				try {

					final SharedPreferences my_pref = Splash.this
							.getSharedPreferences("clear", Context.MODE_PRIVATE);
					if (my_pref.getString("clear21", "clear21")
							.equalsIgnoreCase("clear21")) {
				
						Splash.this.deleteDatabase("Train_Database");

						DataBaseHelper myDbHelper = new DataBaseHelper(
								Splash.this);

						// Initialize Database Access
						try {
							myDbHelper.createDataBase();
						} catch (IOException ioe) {
							throw new Error("Unable to create database");
						}

						try {
							myDbHelper.openDataBase();

						} catch (SQLException sqle) {
							throw sqle;

						}
						SharedPreferences.Editor prefEditor = my_pref.edit();
						prefEditor.putString("clear21", "doesnotclear21");
						// commit writes synchronously, so the marker is saved before the wait and
						// the screen change.
						prefEditor.commit();
					}

					int wating = 0;
					while (wating < splash_time) {
						sleep(100);
						wating += 100;
					}

				} catch (Exception ex) {
					System.out.println("ex....." + ex);
				} finally {

					// The finally block runs whether the database work or the sleep succeeded or
					// threw, so the menu opens either way.
					Intent i = new Intent(Splash.this, MenuScreen.class);

					startActivity(i);
					Splash.this.finish();
					try {
						this.interrupt();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
	}

	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
