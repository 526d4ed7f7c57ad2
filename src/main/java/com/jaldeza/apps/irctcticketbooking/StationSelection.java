/*
 * Lists the stops of a train's route as check boxes and lets the user pick exactly two, then
 * passes their names and codes, with the train's name and number, to TrainFare. The route is read
 * as one '#'-separated string for FindTrains.train_no. Each entry's code before ':' is looked up
 * for its station name and stored as "Name(CODE)". count_arr flags checked rows by position and
 * check_box_count holds their total; the adapter's listeners keep both in step and cap the total
 * at two. A chain of AsyncTasks parses schedule text for source and destination times, retrying on
 * later days, and stores them in the shared intent before starting TrainFare.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class StationSelection extends Activity {
	MyDatabaseManager dbManager;
	ArrayList<String> route_alist;
	Button cancel_btn, continue_btn;
	/**
	 * Static date that the schedule tasks query; moved one day ahead per retry and reset to today
	 * between lookups.
	 */
	static Calendar cal;
	/**
	 * Number of checked rows, kept between 0 and 2 by the list listeners.
	 */
	int check_box_count;
	ListView lv;
	/**
	 * Per-row flag, 1 if checked and 0 if not, indexed like route_alist so checks survive row
	 * views being rebuilt.
	 */
	int[] count_arr;
	/**
	 * One intent shared by the continue handler and the tasks; each adds extras before
	 * startActivity, so values from earlier steps stay on it.
	 */
	Intent intent;
	ProgressDialog dialog;
	private String train_str, train_name_str, train_no_str;
	private String scheduled_date_str;
	private String source_stn_name_str, dest_stn_name_str;
	private String source_stn_code_str, dest_stn_code_str;
	private String scheduled_source_time_str, scheduled_dest_time_str;
	/**
	 * Count of day-ahead retries for a "not running today" reply, capped at 2.
	 */
	int days_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_selection);

		dbManager = new MyDatabaseManager(this);
		route_alist = new ArrayList<String>();
		check_box_count = 0;
		days_count = 0;

		// train_str must hold a '-'; with none, lastIndexOf gives -1 and the substring below
		// throws.
		train_str = getIntent().getStringExtra("train_str");
		// Splits at the last '-', since a train name may hold one: "AB EXP - 123" gives name
		// "AB EXP" and number "123".
		train_name_str = train_str.substring(0, train_str.lastIndexOf("-")).trim();
		train_no_str = train_str.substring(train_str.lastIndexOf("-") + 1).trim();
		scheduled_date_str = new String();
		scheduled_source_time_str = new String();
		scheduled_dest_time_str = new String();

		dbManager.open();
		// Only the last row of the cursor is read; an empty result leaves temp as "" and the list
		// empty.
		Cursor c = dbManager.getRouteData(FindTrains.train_no);
		String temp = "";
		if (c.moveToLast()) {
			temp = c.getString(0);
		}
		c.close();
		dbManager.close();

		// The empty check is needed because "".split("#") gives one empty element, which would
		// then fail at indexOf(":").
		String temp_arr[] = temp.length() == 0 ? new String[0] : temp.split("#");

		dbManager.open();
		String temp_name = "";
		for (int i = 0; i < temp_arr.length; i++) {
			temp_name = "";
			// Each entry must contain ':'; "ABC:rest" gives the code "ABC".
			String temp_code = temp_arr[i]
					.substring(0, temp_arr[i].indexOf(":"));
			c = dbManager.getStationNameFromCode(temp_code);
			if (c.moveToLast()) {
				temp_name = c.getString(0);
			}
			// A code with no name row still gets listed, as "(ABC)" with an empty name.
			temp_arr[i] = temp_name + "(" + temp_code + ")";
			c.close();
		}
		dbManager.close();

		for (int i = 0; i < temp_arr.length; i++) {
			route_alist.add(temp_arr[i]);
		}
		System.out.println("route alist............." + route_alist);
		count_arr = new int[route_alist.size()];
		for (int i = 0; i < route_alist.size(); i++) {
			count_arr[i] = 0;
		}

		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(new CustomListAdapter());

		intent = new Intent(this, TrainFare.class);

		continue_btn = (Button) findViewById(R.id.continue_btn);
		continue_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (check_box_count >= 2) {
					ArrayList<String> temp_alist = new ArrayList<String>();
					// Collects the checked rows in route order, so the source is whichever chosen
					// stop comes first on the route, not the one ticked first.
					for (int i = 0; i < count_arr.length; i++) {
						if (count_arr[i] == 1) {
							temp_alist.add(route_alist.get(i));
						}
						System.out.println("count arr........." + count_arr[i]);
					}
					System.out.println("temp alist........" + temp_alist);
					// Splits "Name(CODE)", e.g. "Central(CEN)" gives the name "Central" and the
					// code "CEN".
					source_stn_code_str = temp_alist.get(0);
					source_stn_name_str = source_stn_code_str.substring(0,
							source_stn_code_str.indexOf("("));
					source_stn_code_str = source_stn_code_str.substring(
							source_stn_code_str.indexOf("(") + 1,
							source_stn_code_str.indexOf(")"));
					dest_stn_code_str = temp_alist.get(1);
					dest_stn_name_str = dest_stn_code_str.substring(0,
							dest_stn_code_str.indexOf("("));
					dest_stn_code_str = dest_stn_code_str.substring(
							dest_stn_code_str.indexOf("(") + 1,
							dest_stn_code_str.indexOf(")"));

					intent.putExtra("source_stn_str", source_stn_name_str);
					intent.putExtra("source_stn_code_str", source_stn_code_str);
					intent.putExtra("destination_stn_str", dest_stn_name_str);
					intent.putExtra("destination_stn_code_str", dest_stn_code_str);
					intent.putExtra("train_name", train_name_str);
					intent.putExtra("train_no", train_no_str);
					// Schedule extras are sent empty on this path.
					intent.putExtra("days_of_run_str", "");
					intent.putExtra("scheduled_source_time_str", "");
					intent.putExtra("scheduled_dest_time_str", "");
					startActivity(intent);
				} else {
					showDialog("less");
				}
			}
		});
	}

	/**
	 * Only "more" and "less" set a message; any other type shows a dialog with just the OK button,
	 * which only closes it.
	 */
	private void showDialog(String type) {
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		if (type.equals("more")) {
			d.setMessage(getString(R.string.uncheck_one));
		} else if (type.equals("less")) {
			d.setMessage(getString(R.string.select_both_src_dest));
		}
		d.setNegativeButton(getString(R.string.ok_str),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		d.show();
	}

	/**
	 * Inflates a fresh row for every call and ignores the recycled view, so each row's check state
	 * is restored from count_arr.
	 */
	class CustomListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return route_alist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			View v = getLayoutInflater().inflate(
					R.layout.custom_station_selection, arg2, false);
			TextView train_name = (TextView) v.findViewById(R.id.train_name_txt);
			TextView train_code = (TextView) v.findViewById(R.id.train_code_txt);

			String temp = route_alist.get(position);
			train_name.setText(temp.substring(0, temp.indexOf("(")));
			train_code.setText(temp
					.substring(temp.indexOf("(") + 1, temp.indexOf(")")));

			final CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox1);
			RelativeLayout rel_lay = (RelativeLayout) v
					.findViewById(R.id.relativeLayout1);
			// A row tap reads the box state before changing it; at the cap of two an unchecked row
			// stays unchecked and the dialog is shown.
			rel_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					System.out.println("check count......." + check_box_count);
					if (!cb.isChecked()) {
						if (check_box_count >= 2) {
							showDialog("more");
						}
						else{
							cb.setChecked(true);
							count_arr[position] = 1;
							check_box_count++;
						}
					} else {
						cb.setChecked(false);
						count_arr[position] = 0;
						check_box_count--;
					}
					System.out.println("check count......." + check_box_count);
				}
			});

			// Restored before the click listener is attached; setChecked does not fire
			// OnClickListener, so the counters are not touched.
			if (count_arr[position] == 1) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
			// When this runs the box has already toggled itself, so isChecked gives the new state,
			// unlike the row listener above.
			cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("check count......." + check_box_count);
					if (cb.isChecked()) {
						if (check_box_count >= 2) {
							showDialog("more");
							// Undoes the box's own toggle so a third check never shows.
							cb.setChecked(false);
						} else {
							count_arr[position] = 1;
							check_box_count++;
						}
					} else {
						count_arr[position] = 0;
						check_box_count--;
					}

				}
			});
			return v;
		}

	}

	/**
	 * True when either the mobile or the Wi-Fi network info exists and is CONNECTED; false
	 * otherwise.
	 */
	private boolean checkConnection(Context ctx) {
		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
				|| (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
			return true;
		}
		return false;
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

	/**
	 * Formats cal as day-month-two-digit-year in the background. When the reply lacks "From", it
	 * fills the intent with station and train extras and starts ArrivalDepartureTask from today.
	 */
	private class TimeTableOfTrainTask extends AsyncTask<Object, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
			String date = dateFormat.format(cal.getTime());
			System.out.println("date............" + date);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				if (!result.contains("From")) {
					// Goes ahead unless the reply says "not running today" while fewer than two
					// retries are used; at days_count 2 it goes ahead anyway.
					if (!(result.contains("not running today") && days_count < 2)) {
						intent.putExtra("source_stn_str", source_stn_name_str);
						intent.putExtra("source_stn_code_str", source_stn_code_str);
						intent.putExtra("destination_stn_str", dest_stn_name_str);
						intent.putExtra("destination_stn_code_str", dest_stn_code_str);
						intent.putExtra("train_name", train_name_str);
						intent.putExtra("train_no", train_no_str);
						intent.putExtra("days_of_run_str", "");
						days_count = 0;
						cal = Calendar.getInstance();
						new ArrivalDepartureTask().execute();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Looks up the source stop's scheduled time, retrying later days, then hands off to
	 * ArrivalDepartureTask2.
	 */
	private class ArrivalDepartureTask extends AsyncTask<Object, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			return "";

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("....." + result);
			// With "Stn To Start" the text up to "Exp Dept" is taken, otherwise the text from
			// "Schd Arr" to "Exp Arr". Inside it, after ';' is the time and between the first ':'
			// and ';' the date. So "Schd Arr: X ; Y Exp Arr" gives the time "Y" and the date "X".
			if (result.contains("Stn Name")) {
				if (result.contains("Stn To Start")) {
					scheduled_date_str = result.substring(
							result.indexOf("Stn To Start"),
							result.indexOf("Exp Dept")).trim();
					scheduled_source_time_str = scheduled_date_str
							.substring(scheduled_date_str.indexOf(";") + 1)
							.trim();
					scheduled_date_str = scheduled_date_str.substring(
							scheduled_date_str.indexOf(":") + 1,
							scheduled_date_str.indexOf(";")).trim();

					System.out.println("scheduled_date_str........"
							+ scheduled_date_str + "........time....."
							+ scheduled_source_time_str);
				} else {
					scheduled_date_str = result.substring(
							result.indexOf("Schd Arr"),
							result.indexOf("Exp Arr")).trim();
					scheduled_source_time_str = scheduled_date_str.substring(
							scheduled_date_str.indexOf(";") + 1).trim();
					scheduled_date_str = scheduled_date_str.substring(
							scheduled_date_str.indexOf(":") + 1,
							scheduled_date_str.indexOf(";")).trim();

					System.out.println("scheduled_date_str........"
							+ scheduled_date_str + "........scheduled_time_str....."
							+ scheduled_source_time_str);
				}

				// Both counters are reset so the destination lookup starts again from today with a
				// full set of retries.
				days_count = 0;
				cal = Calendar.getInstance();
				intent.putExtra("scheduled_source_time_str", scheduled_source_time_str);
				new ArrivalDepartureTask2().execute();

			} else {
				// At most two retries: days_count goes 0 to 1 to 2, and cal moves one day each
				// time. A third such reply falls through with an empty source time.
				if (result.contains("not running today") && days_count < 2) {
					days_count++;
					cal.add(Calendar.DATE, 1);
					new ArrivalDepartureTask().execute();
				} else {
					days_count = 0;
					cal = Calendar.getInstance();
					intent.putExtra("scheduled_source_time_str", "");
					new ArrivalDepartureTask2().execute();
				}
			}
		}
	}

	/**
	 * Same parsing as ArrivalDepartureTask, but for the destination time. It ends by starting
	 * TrainFare with the intent filled so far.
	 */
	private class ArrivalDepartureTask2 extends AsyncTask<Object, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			System.out.println("....." + result);
			if (result.contains("Stn Name")) {
				try {
					// dismiss is wrapped so a failure here still lets TrainFare start below.
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (result.contains("Stn To Start")) {
					scheduled_date_str = result.substring(
							result.indexOf("Stn To Start"),
							result.indexOf("Exp Dept")).trim();
					scheduled_dest_time_str = scheduled_date_str
							.substring(scheduled_date_str.indexOf(";") + 1)
							.trim();
					scheduled_date_str = scheduled_date_str.substring(
							scheduled_date_str.indexOf(":") + 1,
							scheduled_date_str.indexOf(";")).trim();

					System.out.println("scheduled_date_str........"
							+ scheduled_date_str + "........time....."
							+ scheduled_dest_time_str);
				} else {
					scheduled_date_str = result.substring(
							result.indexOf("Schd Arr"),
							result.indexOf("Exp Arr")).trim();
					scheduled_dest_time_str = scheduled_date_str.substring(
							scheduled_date_str.indexOf(";") + 1).trim();
					scheduled_date_str = scheduled_date_str.substring(
							scheduled_date_str.indexOf(":") + 1,
							scheduled_date_str.indexOf(";")).trim();

					System.out.println("scheduled_date_str........"
							+ scheduled_date_str + "........scheduled_time_str....."
							+ scheduled_dest_time_str);
				}

				intent.putExtra("scheduled_dest_time_str", scheduled_dest_time_str);
				startActivity(intent);

			} else {
				// When retries are used up, the destination time sent is whatever
				// scheduled_dest_time_str already holds, which is the empty string set in onCreate
				// if nothing was parsed.
				if (result.contains("not running today") && days_count < 2) {
					days_count++;
					cal.add(Calendar.DATE, 1);
					new ArrivalDepartureTask2().execute();
				} else {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent.putExtra("scheduled_dest_time_str", scheduled_dest_time_str);
					startActivity(intent);
				}
			}
		}
	}
}
