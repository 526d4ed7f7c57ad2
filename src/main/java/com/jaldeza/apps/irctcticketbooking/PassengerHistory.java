/*
 * Lists the passengers saved in the local database so the user can tick some of them, and returns
 * the ticked passengers to the caller as eight parallel string lists. onCreate reads the database
 * into eight parallel lists, where one index means one passenger, and shows them through
 * CustomAdapter. The adapter's row listeners keep count_arr and check_box_count in step as rows
 * are ticked, unticked or deleted. Adding or editing opens AddPassenger, and onActivityResult then
 * reloads the lists and clears every selection. The most passengers that can be ticked depends on
 * the quota passed in.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class PassengerHistory extends Activity
{
	MyDatabaseManager dbManager;
	ArrayList<String> name_alist,age_alist,gender_alist,berth_alist,food_alist,sen_alist,id_type_alist,id_number_alist;
	Button done_btn;
	RelativeLayout add_lay;
	ListView lv;
	CustomAdapter pass_adapter;
	/**
	 * count_arr holds one flag per passenger index, where 1 means ticked and 0 means not.
	 * check_box_count must equal the number of 1 flags, because it is the only value tested
	 * against max_count. PASS_HISTORY_REQ_CODE is sent back as the result code, not as a request
	 * code.
	 */
	int check_box_count,max_count,count_arr[],PASS_HISTORY_REQ_CODE=100,ADD_PASS_REQ_CODE=200;
	String quota_str;
	TextView msg_txt;
	/**
	 * Caches the views of one list row on the row itself through setTag, so a recycled row is
	 * bound again without new findViewById lookups.
	 */
	public static class ViewHolder {
		public CheckBox cb;
		public TextView name_txt,berth_txt,id_txt;
		public RelativeLayout lay;
		public ImageView edit_btn;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passenger_history);
		dbManager = new MyDatabaseManager(PassengerHistory.this);
		quota_str = getIntent().getStringExtra("quota");
		
		check_box_count = 0;
		
		// The match ignores case: "Tatkal Quota" caps the selection at 4 passengers and any other
		// quota caps it at 6. showDialog picks its message by comparing against these two exact
		// values.
		if(quota_str.equalsIgnoreCase("Tatkal Quota"))
			max_count = 4;
		else
			max_count = 6;
		
		done_btn = (Button) findViewById(R.id.done_btn);
		add_lay = (RelativeLayout) findViewById(R.id.add_lay);
		
		Button help_btn =(Button)findViewById(R.id.help_btn);
        help_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			  HelpDialog dailog = new HelpDialog();
		      dailog.showDialog(PassengerHistory.this);
				
			}
		});
        
        Button home_btn =(Button)findViewById(R.id.home_btn);
        home_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(PassengerHistory.this, MenuScreen.class);
				startActivity(i);
				
			}
		});
        name_alist = new ArrayList<String>();
        age_alist = new ArrayList<String>();
        gender_alist = new ArrayList<String>();
        berth_alist = new ArrayList<String>();
        food_alist = new ArrayList<String>();
        sen_alist = new ArrayList<String>();
        id_type_alist = new ArrayList<String>();
        id_number_alist = new ArrayList<String>();
		lv = (ListView)findViewById(R.id.listView1);
		msg_txt = (TextView)findViewById(R.id.message_txt);
		
		// The database is opened only for this read. Because the catch swallows any failure, close
		// still runs and the screen opens with whatever rows were read before the error.
		dbManager.open();
		try
		{
			 Cursor c = dbManager.getPassengerHistory(); 
			 
	 		 // Walks the cursor from its last row back to its first, so the lists end up in the
	 		 // reverse of the cursor's order. For example, rows A, B, C become indexes 0=C, 1=B,
	 		 // 2=A. All eight lists are appended in the same step, so any index names one
	 		 // passenger in every list.
	 		 if (c.moveToLast())
	 		 {
	 	         do 
	 	         {
	 	        	 name_alist.add(c.getString(0));
	 	        	 age_alist.add(c.getString(1));
	 	        	 gender_alist.add(c.getString(2));
	 	        	 berth_alist.add(c.getString(3));
	 	        	 food_alist.add(c.getString(4));
	 	        	 sen_alist.add(c.getString(5));
	 	        	 id_type_alist.add(c.getString(6));
	 	        	 id_number_alist.add(c.getString(7));
	 	         } while (c.moveToPrevious());
	 		  }
	 		c.close();
	 		
	 		System.out.println("id_type_alist....."+id_type_alist);
	 		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		dbManager.close();
		
		// One flag per loaded passenger, all cleared, so that nobody starts ticked.
		count_arr = new int[name_alist.size()];
		
		for(int i=0;i<name_alist.size();i++)
		{
			count_arr[i] = 0;
		}
		
		// Shows the empty-list message in place of the list when no passenger was loaded.
		if(name_alist.size()==0)
		{
			msg_txt.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		}
		else
		{
			msg_txt.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
		}
		
		pass_adapter = new CustomAdapter();
		lv.setAdapter(pass_adapter);
		
		done_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With nothing ticked the screen closes without calling setResult, so the caller
				// gets a cancelled result with no data.
				if(check_box_count!=0)
				{
					ArrayList<String> sel_name = new ArrayList<String>();
					ArrayList<String> sel_age = new ArrayList<String>();
					ArrayList<String> sel_gender = new ArrayList<String>();
					ArrayList<String> sel_berth= new ArrayList<String>();
					ArrayList<String> sel_food = new ArrayList<String>();
					ArrayList<String> sel_sen = new ArrayList<String>();
					ArrayList<String> sel_id_type = new ArrayList<String>();
					ArrayList<String> sel_id_number = new ArrayList<String>();
					
					// Selected passengers are copied in list order. For example, flags [0,1,1]
					// send passengers 1 and 2, in that order and in every one of the eight lists.
					for(int i=0;i<count_arr.length;i++)
					{
						if(count_arr[i]==1)
						{
							sel_name.add(name_alist.get(i));
							sel_age.add(age_alist.get(i));
							sel_gender.add(gender_alist.get(i));
							sel_berth.add(berth_alist.get(i));
							sel_food.add(food_alist.get(i));
							sel_sen.add(sen_alist.get(i));
							sel_id_type.add(id_type_alist.get(i));
							sel_id_number.add(id_number_alist.get(i));
						}
					}
					
					Intent returnIntent = new Intent();
					returnIntent.putStringArrayListExtra("name_alist",sel_name);
					returnIntent.putStringArrayListExtra("age_alist",sel_age);
					returnIntent.putStringArrayListExtra("gender_alist",sel_gender);
					returnIntent.putStringArrayListExtra("berth_alist",sel_berth);
					returnIntent.putStringArrayListExtra("food_alist",sel_food);
					returnIntent.putStringArrayListExtra("sen_alist",sel_sen);
					returnIntent.putStringArrayListExtra("id_type_alist",sel_id_type);
					returnIntent.putStringArrayListExtra("id_number_alist",sel_id_number);
					// The caller receives the value 100 as the resultCode and has to test for that
					// value, not for RESULT_OK.
					setResult(PASS_HISTORY_REQ_CODE,returnIntent);
					finish();
				}
				else
				{
					finish();
				}
			}
		});
		
		add_lay.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(PassengerHistory.this, AddPassenger.class);
				intent.putExtra("Opt","add");
				// AddPassenger's answer arrives in onActivityResult under ADD_PASS_REQ_CODE, and
				// that is where the list is rebuilt.
				startActivityForResult(intent,ADD_PASS_REQ_CODE);
			}
		});
	}
	
	/**
	 * Reads each row straight from the parallel lists by position. getItem and getItemId return
	 * fixed values, so no code in this class should rely on them.
	 */
	private class  CustomAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return name_alist.size();
		}

		@Override
		public Object getItem(int arg0) {
			
			return null;
		}

		@Override
		public long getItemId(int arg0) 
		{
			return 0;
		}

		@Override
		public View getView(final int pos, View arg1, ViewGroup arg2) 
		{
			View v = arg1;
			final ViewHolder holder;
			 // Inflates a row and its holder only when the ListView has no recycled row to hand
			 // over.
			 if (v == null)
			 {
				 LayoutInflater vi = getLayoutInflater();
				 v = vi.inflate(R.layout.custom_passenger_list, null);

				 holder = new ViewHolder();
				 holder.cb = (CheckBox) v.findViewById(R.id.checkBox1);
				 holder.name_txt = (TextView) v.findViewById(R.id.name_txt);
				 holder.berth_txt = (TextView) v.findViewById(R.id.berth_txt);
				 holder.id_txt = (TextView) v.findViewById(R.id.id_txt);
				 holder.edit_btn = (ImageView) v.findViewById(R.id.edit_btn);
				 holder.lay = (RelativeLayout) v.findViewById(R.id.pass_lay);
				 v.setTag(holder);
			 }
			 else 
			 {
				 holder = (ViewHolder) v.getTag();
			 }
			 // Shows name, age and gender joined by slashes, for example "A/30/M". Berth and food
			 // are joined with no separator.
			 holder.name_txt.setText(name_alist.get(pos)+"/"+age_alist.get(pos)+"/"+gender_alist.get(pos));
			 holder.berth_txt.setText(berth_alist.get(pos)+food_alist.get(pos));
			
			 holder.id_txt.setVisibility(View.GONE);
			 holder.id_txt.setText("");
			 
			 // Listeners are set again on every bind because recycled rows are reused, and each
			 // listener must capture this binding's pos and holder.
			 holder.lay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					// A tap anywhere on the row toggles the checkbox by hand. A new tick is
					// refused with a dialog once check_box_count reaches max_count, while
					// unticking is always allowed.
					if(!holder.cb.isChecked())
					{
						if(check_box_count >= max_count)
						{
							showDialog("more");
						}
						else
						{
							holder.cb.setChecked(true);
							count_arr[pos]=1;
							check_box_count = check_box_count + 1;
						}
					}
					else
					{
						holder.cb.setChecked(false);
						count_arr[pos]=0;
						check_box_count = check_box_count - 1;
					}
				}
			 });
			
			// Restores the tick state from count_arr, since a recycled row may still show the
			// previous row's state.
			if(count_arr[pos]==1)
			 {
				 holder.cb.setChecked(true);
			 }
			 else
			 {
				 holder.cb.setChecked(false);
			 }
			 
			// When onClick runs, the CheckBox has already flipped, so isChecked() being true means
			// the user has just ticked it. For example, with max_count 4 and four already ticked,
			// a fifth tick finds 4 >= 4, shows the dialog and unticks the box again.
			holder.cb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					System.out.println("check count......."+check_box_count);
					if(holder.cb.isChecked())
					{
						if(check_box_count >= max_count)
						{
							showDialog("more");
							holder.cb.setChecked(false);
						}
						else
						{
							count_arr[pos]=1;
							check_box_count = check_box_count + 1;
						}
					}
					else
					{
						count_arr[pos]=0;
						check_box_count = check_box_count - 1;
					}
				}
			});
			
			// A long press asks for confirmation before the passenger is removed from both the
			// database and the lists.
			holder.lay.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					
					System.out.println("long pressed........................");
					
					AlertDialog.Builder alert = new AlertDialog.Builder(PassengerHistory.this);
					alert.setMessage(getString(R.string.delete_pass_from_history_str));
					alert.setPositiveButton(getString(R.string.delete_str), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							dbManager.open();
							// The database row is found by all eight field values of the passenger
							// at pos.
							dbManager.deletePassengerHistory(name_alist.get(pos), age_alist.get(pos), gender_alist.get(pos), berth_alist.get(pos), food_alist.get(pos), sen_alist.get(pos), id_type_alist.get(pos), id_number_alist.get(pos));
							dbManager.close();
							
							name_alist.remove(pos); age_alist.remove(pos); gender_alist.remove(pos);
							berth_alist.remove(pos); food_alist.remove(pos); sen_alist.remove(pos);
							id_type_alist.remove(pos); id_number_alist.remove(pos);
							
							// keep the selection flags aligned with the remaining passengers
							if(count_arr[pos]==1)
								check_box_count = check_box_count - 1;
							// Builds an array one shorter that skips pos, so the later flags move
							// down with their passengers. For example, [1,0,1] with pos 1 becomes
							// [1,1].
							int[] temp_arr = new int[count_arr.length - 1];
							for(int i=0,j=0;i<count_arr.length;i++)
								if(i!=pos) temp_arr[j++] = count_arr[i];
							count_arr = temp_arr;
							
							// Rows are bound again so that every row's listeners capture its new
							// position.
							pass_adapter.notifyDataSetChanged();
							
							if(name_alist.size()==0)
							{
								msg_txt.setVisibility(View.VISIBLE);
								lv.setVisibility(View.GONE);
							}
							else
							{
								msg_txt.setVisibility(View.GONE);
								lv.setVisibility(View.VISIBLE);
							}
						}
					});
					alert.setNegativeButton(getString(R.string.cancel_str), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							
						}
					});
					alert.show();
					// Returning true consumes the long press, so the row's ordinary click does not
					// also toggle the checkbox.
					return true;
				}
			});
			
			holder.edit_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(PassengerHistory.this, AddPassenger.class);
					// Opens AddPassenger in edit mode with this passenger's current values.
					intent.putExtra("Opt", "edit");
					intent.putExtra("name", name_alist.get(pos));
					intent.putExtra("age", age_alist.get(pos));
					intent.putExtra("gender", gender_alist.get(pos));
					intent.putExtra("food", food_alist.get(pos));
					intent.putExtra("sen_cit", sen_alist.get(pos));
					intent.putExtra("id_type", id_type_alist.get(pos));
					intent.putExtra("id_number", id_number_alist.get(pos));
					startActivityForResult(intent,ADD_PASS_REQ_CODE);
				}
			});
			return v;
		}	
	}
	/**
	 * Shows a one-button notice. For type "more", the message depends on which of the two limits
	 * set in onCreate is active.
	 */
	private void showDialog(String type) 
	{
		AlertDialog.Builder d = new AlertDialog.Builder(this);  

			if(type.equals("more"))
			{
				if(max_count == 4)
					d.setMessage(getString(R.string.max_pass_str));
				else if(max_count == 6)
					d.setMessage(getString(R.string.max_pass_str2));
			}
			
         	d.setNegativeButton(getString(R.string.ok_str),new DialogInterface.OnClickListener() 
         	{
         		@Override
         		public void onClick(DialogInterface arg0, int arg1)
         		{
         		}
			});   
         d.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any non-null reply from AddPassenger reloads everything from the database, read in the
		// same reverse order as onCreate.
		if(requestCode==ADD_PASS_REQ_CODE)
		{
			if(data!=null)
			{
				name_alist.clear(); age_alist.clear(); gender_alist.clear(); berth_alist.clear(); food_alist.clear(); sen_alist.clear();
				id_type_alist.clear(); id_number_alist.clear();
				
				dbManager.open();
				try
				{
				     Cursor c = dbManager.getPassengerHistory(); 
					 
			 		 if (c.moveToLast())
			 		 {
			 	         do 
			 	         {
			 	        	 name_alist.add(c.getString(0));
			 	        	 age_alist.add(c.getString(1));
			 	        	 gender_alist.add(c.getString(2));
			 	        	 berth_alist.add(c.getString(3));
			 	        	 food_alist.add(c.getString(4));
			 	        	 sen_alist.add(c.getString(5));
			 	        	 id_type_alist.add(c.getString(6));
			 	        	 id_number_alist.add(c.getString(7));
			 	         } while (c.moveToPrevious());
			 		  }
			 		c.close();
			 		System.out.println("id_type_alist....."+id_type_alist);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				dbManager.close();
				
				// Indexes may have shifted after the reload, so every flag and the ticked count
				// start again from zero.
				count_arr = new int[name_alist.size()];
				check_box_count = 0;
				
				for(int i=0;i<name_alist.size();i++)
				{
					count_arr[i] = 0;
				}
				
				pass_adapter.notifyDataSetChanged();
				
				if(name_alist.size()==0)
				{
					msg_txt.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				}
				else
				{
					msg_txt.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
			}
		}
	 }
	@Override
	  public void onStart()
	  {
	    super.onStart();
	    // Analytics tracking is started here and stopped in onStop.
	    EasyTracker.getInstance(this).activityStart(this);  
	  }

	  @Override
	  public void onStop()
	  {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this); 
	  }
}
