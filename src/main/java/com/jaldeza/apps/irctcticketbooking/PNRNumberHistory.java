/*
 * Lists PNR numbers saved in the local database, either the history or the starred set, in one
 * ListView switched by a button. Both lists are loaded once in onCreate, each getting a
 * placeholder entry when the query returns no rows. Tapping a number stores it in
 * RailYatra.pnr_no_str and finishes the activity. A long press asks for confirmation, then deletes
 * the number from the database and from the in-memory list. The cancel and back paths both finish
 * with the same slide animation.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

////////////////////////////////////////////////////////////////////////////////////////////////////



public class PNRNumberHistory extends Activity {
	
	//#################################		class level variables			########################
	
	ListView lv;
	CustomHistoryAdapter history_adapter;
	CustomStarredAdapter starred_adapter;
	Button toggle_btn, cancel_btn;
	TextView toggle_txt;
	
	MyDatabaseManager dbManager;
	ArrayList<String> history_alist, starred_alist;
	/**
	 * Counts toggle presses. Even means the history list is showing, odd means the starred list is
	 * showing.
	 */
	int toggle;
	
	//##########################################################################################################

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pnr_no_history);
		
		history_alist = new ArrayList<String>();
		starred_alist = new ArrayList<String>();
		
		toggle_txt = (TextView) findViewById(R.id.toggle_txt);
		
		dbManager = new MyDatabaseManager(PNRNumberHistory.this);
		// Any exception is swallowed, leaving history_alist with whatever rows were read before
		// it, possibly none.
		try {
			dbManager.open();
			Cursor c = dbManager.getHistoryNo();
			// Rows are added from the cursor's last to its first, so the list order is the reverse
			// of the query order.
			if(c.moveToLast())
			{
				do
				{
					history_alist.add(c.getString(0));
				}
				while(c.moveToPrevious());
			}
			else
			{
				// The placeholder keeps the list from being empty, so the user sees a message
				// instead of a blank list.
				history_alist.add(getString(R.string.no_pnr_available));
			}
			c.close();
			dbManager.close();
		} catch (Exception e) {
		}
		
		try {
			dbManager.open();
			Cursor c = dbManager.getStarredNo();
			if(c.moveToLast())
			{
				do
				{
					starred_alist.add(c.getString(0));
				}
				while(c.moveToPrevious());
			}
			else
			{
				starred_alist.add(getString(R.string.no_pnr_available));
			}
			c.close();
			dbManager.close();
		} catch (Exception e) {
		}
		
		// Both adapters are created once and swapped on the same ListView, so each keeps its own
		// list between toggles.
		history_adapter = new CustomHistoryAdapter();
		starred_adapter = new CustomStarredAdapter();
		
		lv = (ListView)findViewById(R.id.listView1);
		lv.setAdapter(history_adapter);
		
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);
			}
		});	
		
		toggle=0;
		
		// switches the list between history and starred numbers
		toggle_btn = (Button) findViewById(R.id.toggle_btn);
		toggle_btn.setOnClickListener(new OnClickListener() {
				
			public void onClick(View v) {
				// Example: the first press sees toggle 0 and shows the starred list. The second
				// press sees 1 and goes back to history. The button label always names the other
				// list.
				if(toggle%2==0)
				{
					lv.setAdapter(starred_adapter);
					toggle_txt.setText(getString(R.string.starred_pnr_numbers));
					toggle_btn.setText(getString(R.string.history_txt));
				}
				else
				{
					lv.setAdapter(history_adapter);
					toggle_txt.setText(getString(R.string.pnr_number_history));
					toggle_btn.setText(getString(R.string.starred_str));
				}
					
				toggle++;	
			}
		});	
	}//end of onCreate
	
	//------------------------------------------------------------------------
	
	@Override
	public void onBackPressed() {
		// Back behaves exactly like the cancel button: finish, then play the reverse slide
		// animation.
		finish();
		overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);
	}

	//-------------------------------------------------------------------------------------------------------
	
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
	
	//------------------------------------------------------------------------------------------------

//------------------------------------------------------------------------------------------------------------
	
	
	class CustomHistoryAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return history_alist.size();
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
		public View getView(final int position, View arg1, ViewGroup arg2) 
		{	
			// A fresh row is inflated for each call, and its listeners capture this position.
			final View v = getLayoutInflater().inflate(R.layout.custom_pnrno_list, arg2, false);
			
			final TextView tv = (TextView) v.findViewById(R.id.textView1);
			tv.setText(history_alist.get(position));
			
			tv.setOnClickListener(new OnClickListener() {
								
				@Override
				public void onClick(View v) {
					
					// Taps on any entry whose text contains "No" are ignored. That is how the
					// placeholder row is kept from being picked.
					if(!history_alist.get(position).contains("No")){
						
						tv.setTextColor(Color.RED);
						// The chosen number is left in the shared static field just before the
						// activity finishes.
						RailYatra.pnr_no_str = history_alist.get(position);
						finish();
						overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);	
					
					}
				}
			});
			
			tv.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					System.out.println("long pressed........................");
					
					AlertDialog.Builder alert = new AlertDialog.Builder(PNRNumberHistory.this);
					alert.setMessage(getString(R.string.delete_pnr_from_history));
					alert.setPositiveButton(getString(R.string.delete_str), new DialogInterface.OnClickListener() {
						
						

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The database row is deleted by its text, and the list entry by the
							// position captured when the row was built. notifyDataSetChanged then
							// rebuilds the rows, so the later entries get new positions.
							dbManager.open();
							dbManager.deleteHistoryNo(history_alist.get(position));
							dbManager.close();
							
							history_alist.remove(position);
							// Deleting the last number puts the placeholder back. Long-pressing
							// the placeholder itself also opens the dialog; confirming asks the
							// database to delete that text and then restores the placeholder.
							if(history_alist.size()==0)
							{
								history_alist.add(getString(R.string.no_pnr_available));
							}
							history_adapter.notifyDataSetChanged();
							
							
							
						}
					});
					alert.setNegativeButton(getString(R.string.cancel_str), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					
					if(history_alist.size()!=0)
						alert.show();
					
					
					// Returning true consumes the long press, so the click listener does not also
					// fire and finish the activity.
					return true;
				}
			});
			
			return v;
		}
		
	}
	
	
	
	class CustomStarredAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return starred_alist.size();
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
		public View getView(final int position, View arg1, ViewGroup arg2) 
		{	
			final View v = getLayoutInflater().inflate(R.layout.custom_pnrno_list, arg2, false);
			
			final TextView tv = (TextView) v.findViewById(R.id.textView1);
			tv.setText(starred_alist.get(position));
			
			tv.setOnClickListener(new OnClickListener() {
								
				@Override
				public void onClick(View v) {
					
					if(!starred_alist.get(position).contains("No")){
						
						tv.setTextColor(Color.RED);
						RailYatra.pnr_no_str = starred_alist.get(position);
						finish();
						overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);	
					
					}
				}
			});
			
			tv.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					System.out.println("long pressed........................");
					
					AlertDialog.Builder alert = new AlertDialog.Builder(PNRNumberHistory.this);
					alert.setMessage(getString(R.string.delete_pnr_from_starred));
					alert.setPositiveButton(getString(R.string.delete_str), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dbManager.open();
							// Only the starred entry is removed. The same number stays in the
							// history list and in its table.
							dbManager.deleteStarredNo(starred_alist.get(position));
							dbManager.close();
							
							starred_alist.remove(position);
							if(starred_alist.size()==0)
							{
								starred_alist.add(getString(R.string.no_pnr_available));
							}
							starred_adapter.notifyDataSetChanged();
						}
					});
					alert.setNegativeButton(getString(R.string.cancel_str), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					
					if(starred_alist.size()!=0)
						alert.show();
					
					
					return true;
				}
			});
			
			return v;
		}
		
	}
	

}//end of class
