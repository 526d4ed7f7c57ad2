/*
 * Reads the saved station pairs or favourite trains from MyDatabaseManager into two parallel
 * lists: display strings for the ListView and raw rows for the click handler. A click copies its
 * row into FindTrains' static fields, posts an update to FindTrains.handler and closes this
 * screen.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the most used station pairs (extra "mostused" = "Stations") or the favourite trains
 * ("Trains"), newest first. A pick is handed to FindTrains through its statics and handler.
 */
public class MostUsedStations extends Activity {

	/**
	 * True only for "Trains" in any letter case; a missing or other extra shows stations.
	 */
	private boolean trains;
	/**
	 * Index i here is list position i, since both lists grow together.
	 */
	private ArrayList<String[]> rows = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.most_used_stations);
		trains = "Trains".equalsIgnoreCase(getIntent().getStringExtra("mostused"));

		ArrayList<String> items = new ArrayList<String>();
		MyDatabaseManager dbManager = new MyDatabaseManager(this);
		try {
			dbManager.open();
			// Stations: src code, src name, dst code, dst name. Trains: number, name.
			Cursor c = trains ? dbManager.getFavTrain() : dbManager.getMostUsedStation();
			int cols = trains ? 2 : 4;
			// Walking back from the last row gives newest first: rows saved as A, B, C show as C,
			// B, A.
			if (c.moveToLast()) {
				do {
					String[] row = new String[cols];
					for (int i = 0; i < cols; i++) {
						row[i] = c.getString(i);
					}
					rows.add(row);
					// For example, BCT, Mumbai Central, NDLS, New Delhi shows as "Mumbai Central
					// (BCT) - New Delhi (NDLS)".
					items.add(trains ? row[1] + " - " + row[0]
							: row[1] + " (" + row[0] + ") - " + row[3] + " (" + row[2] + ")");
				} while (c.moveToPrevious());
			}
			c.close();
			dbManager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		((TextView) findViewById(R.id.most_used_title_txt)).setText(trains ? R.string.fav_trains_title : R.string.most_used_stations_title);
		if (items.isEmpty()) {
			TextView empty_txt = (TextView) findViewById(R.id.most_used_empty_txt);
			empty_txt.setText(trains ? R.string.no_fav_trains : R.string.no_most_used_stations);
			empty_txt.setVisibility(View.VISIBLE);
		}
		ListView list = (ListView) findViewById(R.id.most_used_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] row = rows.get(position);
				String update;
				if (trains) {
					FindTrains.train_no = row[0];
					FindTrains.train_name = row[1];
					update = "updatetrain";
				} else {
					FindTrains.source_stn_code_str = row[0];
					FindTrains.source_stn_str = row[1];
					FindTrains.destination_stn_code_str = row[2];
					FindTrains.destination_stn_str = row[3];
					update = "updateboth";
				}
				// The statics are set before the message, so the handler reads the new pick;
				// FindTrains.handler must already exist.
				FindTrains.handler.sendMessage(FindTrains.handler.obtainMessage(100, update));
				finish();
			}
		});
	}
}
