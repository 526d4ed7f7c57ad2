/*
 * Lists the bookings stored in the local database, newest first, and hands the one the user taps
 * to the cancellation screen. onCreate opens the database, copies every cursor row into five
 * parallel lists, and closes the database. It then shows either the list or a "no history" text,
 * depending on whether any row was read. CustomAdapter reads those lists by position. The item
 * click writes the chosen row into static fields of CancellationScreen, posts a message to its
 * handler and finishes this screen.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class BookedPNRHistory extends Activity {
	/**
	 * These are parallel lists filled together in onCreate: index i of pnr_alist, date_alist,
	 * from_alist, to_alist and pass_alist all describe the same database row, so the adapter and
	 * the click handler can use one position for all of them.
	 */
	ArrayList<String> from_alist, to_alist;
	ArrayList<String> date_alist, pnr_alist;
	ArrayList<ArrayList<String>> pass_alist;
	/**
	 * Keeps the four row text views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		public TextView pnr_txt, date_txt, from_txt, to_txt;
	}

	private class CustomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pnr_alist.size();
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				v = getLayoutInflater().inflate(
						R.layout.custom_booked_pnr_list, null);

				holder = new ViewHolder();
				holder.pnr_txt = (TextView) v.findViewById(R.id.pnr_txt);
				holder.date_txt = (TextView) v.findViewById(R.id.date_txt);
				holder.from_txt = (TextView) v.findViewById(R.id.from_txt);
				holder.to_txt = (TextView) v.findViewById(R.id.to_txt);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.pnr_txt.setText(pnr_alist.get(position));
			holder.date_txt.setText(date_alist.get(position));
			holder.from_txt.setText(from_alist.get(position));
			holder.to_txt.setText(to_alist.get(position));
			return v;
		}

	}

	MyDatabaseManager dbManager;
	Button help_btn;
	ListView lv;
	TextView no_history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booked_pnr_history);

		help_btn = (Button) findViewById(R.id.help_btn);
		help_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpDialog dailog = new HelpDialog();
				dailog.showDialog(BookedPNRHistory.this);

			}
		});
		Button home_btn = (Button) findViewById(R.id.home_btn);
		home_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(BookedPNRHistory.this, MenuScreen.class);
				startActivity(i);
			}
		});

		dbManager = new MyDatabaseManager(this);
		lv = (ListView) findViewById(R.id.listView1);
		no_history = (TextView) findViewById(R.id.no_history_txt);
		pnr_alist = new ArrayList<String>();
		date_alist = new ArrayList<String>();
		from_alist = new ArrayList<String>();
		to_alist = new ArrayList<String>();
		pass_alist = new ArrayList<ArrayList<String>>();
		
		// The database is opened only for this read and closed right after, even when the read
		// throws, because the catch swallows the exception before close is reached.
		dbManager.open();
		try {
			// Columns 0 to 3 feed the shown lists, and columns 4 to 9 are kept as one six-item
			// list per row for the cancellation screen. Reading a column index the cursor lacks
			// throws into the catch below.
			Cursor c = dbManager.getBookedPNRNumber();
			// newest bookings first
			if (c.moveToLast()) {
				do {
					ArrayList<String>temp_alist=new ArrayList<String>();
					pnr_alist.add(c.getString(0));
					from_alist.add(c.getString(1));
					to_alist.add(c.getString(2));
					date_alist.add(c.getString(3));
					
					temp_alist.add(c.getString(4));
					temp_alist.add(c.getString(5));
					temp_alist.add(c.getString(6));
					temp_alist.add(c.getString(7));
					temp_alist.add(c.getString(8));
					temp_alist.add(c.getString(9));
					pass_alist.add(temp_alist);

				} while (c.moveToPrevious());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbManager.close();
		
		System.out.println("size........"+pnr_alist.size());
		// With no rows, the list is hidden and the no-history text is shown. The adapter is still
		// set, and its count of zero draws nothing.
		if(pnr_alist.size()==0){
			System.out.println("in if...........");
			no_history.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		}else{
			System.out.println("in else...........");
			no_history.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
		}

		lv.setAdapter(new CustomAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position matches the list index because the adapter reads these same
				// lists in the same order. The static fields are set before the message is sent,
				// so they are already filled when the "pnr" message is handled.
				CancellationScreen.pnr_str=pnr_alist.get(position);
				CancellationScreen.pass_name_alist=pass_alist.get(position);
				 
				Message msg=CancellationScreen.handler.obtainMessage();
				msg.obj="pnr";
				CancellationScreen.handler.sendMessage(msg);
				BookedPNRHistory.this.finish();
				
			}
		});
	}
	@Override
	public void onStart() {
		super.onStart();
		// Start and stop are paired in onStart and onStop, so the analytics tracker records the
		// span in which this screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
