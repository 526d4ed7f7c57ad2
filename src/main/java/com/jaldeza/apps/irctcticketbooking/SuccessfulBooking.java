/*
 * Shows the result of a finished booking using values from the launching Intent, and saves the
 * booking in the local database. onCreate copies nine string extras into matching TextViews. When
 * a PNR is present, it stores the PNR, route, journey date and up to six passenger names, then
 * trims the stored history. The database is opened and closed inside onCreate, and Back goes to
 * the menu screen.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class SuccessfulBooking extends Activity {

	/**
	 * Views on the successful_booking layout, each showing one of the string extras read below.
	 */
	TextView booking_status_txt, pnr_txt, ticket_no_txt, ticket_amt_txt,
			sc_txt, source_txt, dest_txt, doj_txt, sch_depart_txt;
	private String booking_status_str, pnr_str, ticket_no_str,
			ticket_amount_str, sc_str, source_str, dest_str, doj_str,
			sch_dep_str;
	MyDatabaseManager dbManager;
	/**
	 * tempalist collects the stored PNRs in reverse row order; pass_name_alist holds the passenger
	 * names sent by the caller.
	 */
	ArrayList<String> tempalist, pass_name_alist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.successful_booking);
		
		dbManager = new MyDatabaseManager(SuccessfulBooking.this);
		tempalist = new ArrayList<String>();
		pass_name_alist = new ArrayList<String>();
		
		// Replaces the empty list created above, so the names come only from the Intent extra.
		pass_name_alist=getIntent().getStringArrayListExtra("pass_name_alist");
		pnr_txt = (TextView) findViewById(R.id.pnr_txt);
		ticket_no_txt = (TextView) findViewById(R.id.ticket_no_txt);
		booking_status_txt = (TextView) findViewById(R.id.booking_status_txt);
		ticket_amt_txt = (TextView) findViewById(R.id.ticket_amt_txt);
		sc_txt = (TextView) findViewById(R.id.sc_txt);
		source_txt = (TextView) findViewById(R.id.source_txt);
		dest_txt = (TextView) findViewById(R.id.destination_txt);
		doj_txt = (TextView) findViewById(R.id.date_txt);
		sch_depart_txt = (TextView) findViewById(R.id.sch_depart_txt);

		pnr_str = getIntent().getStringExtra("pnr_str");
		ticket_no_str = getIntent().getStringExtra("ticket_no_str");
		booking_status_str = getIntent().getStringExtra("booking_status_str");
		ticket_amount_str = getIntent().getStringExtra("ticket_amount_str");
		sc_str = getIntent().getStringExtra("sc_str");
		source_str = getIntent().getStringExtra("source_str");
		dest_str = getIntent().getStringExtra("dest_str");
		doj_str = getIntent().getStringExtra("doj_str");
		sch_dep_str = getIntent().getStringExtra("sch_dep_str");

		pnr_txt.setText(pnr_str);
		ticket_no_txt.setText(ticket_no_str);
		booking_status_txt.setText(booking_status_str);
		ticket_amt_txt.setText(ticket_amount_str);
		sc_txt.setText(sc_str);
		source_txt.setText(source_str);
		dest_txt.setText(dest_str);
		doj_txt.setText(doj_str);
		sch_depart_txt.setText(sch_dep_str);
		
	
		// Nothing is stored when the PNR extra is empty.
		if (!pnr_str.equalsIgnoreCase("")) {
			dbManager.open();
			tempalist.clear();
			// Six slots match the six passenger arguments of insertBookedPNR; a slot with no
			// passenger stays an empty string.
			String pass1="",pass2="",pass3="",pass4="",pass5="",pass6="";
			// Names after the sixth are not stored; for example, three names fill pass1 to pass3
			// and leave pass4 to pass6 as "".
			for (int i = 0; i < pass_name_alist.size(); i++) {
				if(i==0){
					pass1=pass_name_alist.get(0);
				}else if(i==1){
					pass2=pass_name_alist.get(1);
				}else if(i==2){
					pass3=pass_name_alist.get(2);
				}else if(i==3){
					pass4=pass_name_alist.get(3);
				}else if(i==4){
					pass5=pass_name_alist.get(4);
				}else if(i==5){
					pass6=pass_name_alist.get(5);
				}
			}
			
			// A failed insert is only logged, so the trimming step below still runs.
			try {
				dbManager.insertBookedPNR(pnr_str, source_str, dest_str, doj_str,pass1,pass2,pass3,pass4,pass5,pass6);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Cursor c = dbManager.getBookedPNRNumber();
				// Walks the rows from last to first, so the final index of tempalist holds the
				// first row returned.
				if (c.moveToLast()) {
					do {
						tempalist.add(c.getString(0));
					} while (c.moveToPrevious());
				}
				// Drop the oldest stored PNR once more than 20 are kept
				if(tempalist.size()>20){
					// Only one row is removed per booking; with 21 stored rows this leaves 20.
					dbManager.deleteBookedPNR(tempalist.get(tempalist.size()-1));
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dbManager.close();
		}
		
		
	}

	/**
	 * Opens the menu screen in place of the default Back handling.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(SuccessfulBooking.this, MenuScreen.class);
		startActivity(i);
	}

	@Override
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
