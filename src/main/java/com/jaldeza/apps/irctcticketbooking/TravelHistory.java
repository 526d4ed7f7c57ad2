/*
 * Shows past journeys stored in the local database and hands the chosen one back to the calling
 * screen. onCreate reads every travel-history row into seven parallel lists, walking the cursor
 * from last to first, so the cursor's last row appears at the top. Tapping a row returns all seven
 * values for that journey with result code 10 and finishes. When there is no history, the list is
 * hidden and a message is shown. A help button opens HelpDialog, a home button starts MenuScreen,
 * and onStart and onStop report the screen to EasyTracker.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class TravelHistory extends Activity {
		
	/**
	 * One entry per history row, all in the same order. boarding_list_alist is never displayed and
	 * is only returned on tap.
	 */
	ArrayList<String> source_alist,dest_alist,train_alist,class_alist,quota_alist,boarding_stn_alist,boarding_list_alist;
	ListView lv;
	TextView msg_txt;
	Button help_btn;
	MyDatabaseManager dbManager;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_history);          
        
        dbManager = new MyDatabaseManager(TravelHistory.this);	
        
        help_btn = (Button)findViewById(R.id.help_btn);
        help_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
				
				HelpDialog d = new HelpDialog();
				d.showDialog(TravelHistory.this);
				
			} 
		});
        
        Button home_btn = (Button)findViewById(R.id.home_btn);
        home_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent i = new Intent(TravelHistory.this,MenuScreen.class);
				startActivity(i);
			}
		});
        
        lv = (ListView)findViewById(R.id.listView1);
        msg_txt = (TextView)findViewById(R.id.message_txt);
        
        source_alist = new ArrayList<String>();
    	dest_alist = new ArrayList<String>();
    	train_alist = new ArrayList<String>();
    	class_alist = new ArrayList<String>();
    	quota_alist = new ArrayList<String>();
    	boarding_stn_alist = new ArrayList<String>();    	
    	boarding_list_alist = new ArrayList<String>();
    	
    	dbManager.open();
        
        try {
			
			// Columns 0 to 6 map, in this order, to source, destination, train, class, quota,
			// boarding station and boarding list.
			Cursor c = dbManager.getTravelHistory();
			
			// moveToLast returns false for an empty cursor, so the lists stay empty and the empty
			// message is shown below.
			if(c.moveToLast()){
				
				do{					
					
					source_alist.add(c.getString(0));
					dest_alist.add(c.getString(1));
					train_alist.add(c.getString(2));
					class_alist.add(c.getString(3));
					quota_alist.add(c.getString(4));
					boarding_stn_alist.add(c.getString(5));
					boarding_list_alist.add(c.getString(6));
					
				}while(c.moveToPrevious());
			}
			
			c.close();
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	dbManager.close();

        
        // The adapter is set even when there is no history, and the visibility switch below then
        // hides the empty list.
        lv.setAdapter(new CustomAdapter());
        
        if(train_alist.size() == 0){
        	
        	lv.setVisibility(View.GONE);
        	msg_txt.setVisibility(View.VISIBLE);        	
        }
        
        
                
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
    

    private class CustomAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count comes from train_alist, and the other six lists are read at the same
			// index.
			return train_alist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}      

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {			
			
			View v = convertView;
			ViewHolder holder;			

			// Only a new row is inflated and has its views cached. A recycled row gets its holder
			// back from the tag.
			if(v == null){					

				v = getLayoutInflater().inflate(R.layout.custom_travel_history_list, null);

				holder = new ViewHolder();					

				holder.source = (TextView)v.findViewById(R.id.source_txt);

				holder.dest = (TextView)v.findViewById(R.id.destination_txt);
				holder.train = (TextView)v.findViewById(R.id.train_name_txt);				
				holder.class_txt = (TextView)v.findViewById(R.id.class_txt);
				holder.quota_txt = (TextView)v.findViewById(R.id.quota_txt);
				holder.boarding_txt = (TextView)v.findViewById(R.id.boarding_txt);
				holder.lay = (RelativeLayout)v.findViewById(R.id.travel_layout);				

				v.setTag(holder);
			}
			else{					

				holder = (ViewHolder) v.getTag();
			}

			// Shows only the text before the first '#', for example "X#Y" shows "X", so each
			// stored source and destination must contain a '#'. The full value is kept for the
			// returned result.
			holder.source.setText(source_alist.get(pos).substring(0,source_alist.get(pos).indexOf("#")));
			holder.dest.setText(dest_alist.get(pos).substring(0,dest_alist.get(pos).indexOf("#")));
			holder.train.setText(train_alist.get(pos));			
			holder.class_txt.setText(class_alist.get(pos));
			holder.quota_txt.setText(quota_alist.get(pos));
			holder.boarding_txt.setText(boarding_stn_alist.get(pos));
			// The listener is set again on every bind, because a recycled row now stands for a
			// different pos, and the final pos is captured for the click.
			holder.lay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Intent returnIntent = new Intent();
					
					// The full stored strings are returned, including the part after '#' that the
					// row hides.
					returnIntent.putExtra("source", source_alist.get(pos));
					returnIntent.putExtra("dest", dest_alist.get(pos));
					returnIntent.putExtra("train", train_alist.get(pos));
					returnIntent.putExtra("class", class_alist.get(pos));
					returnIntent.putExtra("quota", quota_alist.get(pos));
					returnIntent.putExtra("boarding",boarding_stn_alist.get(pos));
					returnIntent.putExtra("boarding_list", boarding_list_alist.get(pos));
					
					// The caller checks result code 10 to know that a journey was picked.
					setResult(10, returnIntent);
					
					finish();
				}
			});
			
			return v;

		}

    }
    
    
    /**
     * Caches a row's six TextViews and the clickable layout so that recycled rows skip
     * findViewById.
     */
    public static class ViewHolder{

    	public TextView source,dest,train,class_txt,quota_txt,boarding_txt;
    	public RelativeLayout lay;
    }
    
}
