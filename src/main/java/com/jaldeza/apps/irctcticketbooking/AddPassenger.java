/*
 * Collects one passenger's name, age, gender, food choice and senior-citizen flag, and writes them
 * to the passenger history through MyDatabaseManager. When the "Opt" extra is "edit", the form is
 * filled from the intent extras and those original values are kept in fields. On submit, the
 * stored row that matches the original values is updated; otherwise a new row is inserted, unless
 * an identical one already exists. The senior checkbox listener and the gender picker both keep
 * senior1 in step with the form as "N", "M" or "W", and the submit handler reads it from there.
 * Every successful submit sets a result and closes the activity.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class AddPassenger extends Activity {   
	EditText name_edit_1, age_edit_1;
	Button gender_btn_1, food_btn_1, add_btn;
	CheckBox senior_check1;
	/**
	 * senior1 is the code written on submit: "N" when not a senior, "M" for a male senior and "W"
	 * for a female senior. The other strings hold the original values in edit mode.
	 */
	String name_str, age_str, gender_str, food_str, id_type_str, id_number_str, senior1, sen_str;
	ArrayList<String> gender_type_alist; 
	ArrayList<String> id_alist; 
	ArrayList<String> food_alist;
	MyDatabaseManager dbManager;
    String opt = "";
    /**
     * Paired lookups between the ID descriptions and their one-letter codes, each the inverse of
     * the other, with the empty string mapped to itself.
     */
    HashMap<String,String> id_map, rev_id_map;
    
    /**
     * Passed to setResult as the result code when the passenger is saved, so the calling screen
     * can tell a save from a back press, which returns the default cancelled result.
     */
    int ADD_PASS_REQ_CODE = 200; 
	
   protected void onCreate(Bundle savedInstanceState){
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_passenger); 
		// Runs after setContentView so the whole inflated tree under the parent view exists for
		// setupUI to walk.
		setupUI(findViewById(R.id.parent));
		
		dbManager = new MyDatabaseManager(this);
				
		// Decides the mode for the whole screen; the submit handler checks it again to choose
		// between update and insert.
		opt = getIntent().getStringExtra("Opt");
		
		name_edit_1 = (EditText)findViewById(R.id.name_edit_1);
		age_edit_1 = (EditText)findViewById(R.id.age_edit_1);
		gender_btn_1 = (Button)findViewById(R.id.gender_btn_1);
		food_btn_1 = (Button)findViewById(R.id.food_pref_btn_1);
		senior_check1 = (CheckBox)findViewById(R.id.senior_check_1);
	    senior1 = "N";
	    
	    id_map = new HashMap<String,String>();
		id_map.put("", "");
		id_map.put("Passport", "P");
		id_map.put("Voter photo identity card issued by Election Commission of India", "V");
		id_map.put("Driving Licence issued by RTO", "D");
		id_map.put("Pan Card issued by Income Tax Department", "N");
		id_map.put("Photo Identity card having serial number issued by Central/State Government", "G");
		id_map.put("Student Identity Card with photograph issued by recognized School/College for their students", "S");
		id_map.put("Nationalized Bank Passbook with photographs", "B");
		id_map.put("Credit Cards issued by Banks with laminated photograph", "C");
		id_map.put("Unique Identification Card \"Aadhaar\"", "A");
		
		rev_id_map = new HashMap<String,String>();
		rev_id_map.put("", "");
		rev_id_map.put("P", "Passport");
		rev_id_map.put("V", "Voter photo identity card issued by Election Commission of India");
		rev_id_map.put("D", "Driving Licence issued by RTO");
		rev_id_map.put("N", "Pan Card issued by Income Tax Department");
		rev_id_map.put("G", "Photo Identity card having serial number issued by Central/State Government");
		rev_id_map.put("S", "Student Identity Card with photograph issued by recognized School/College for their students");
		rev_id_map.put("B", "Nationalized Bank Passbook with photographs");
		rev_id_map.put("C", "Credit Cards issued by Banks with laminated photograph");
		rev_id_map.put("A", "Unique Identification Card \"Aadhaar\"");
		    
		add_btn = (Button)findViewById(R.id.add_button1);
		
		Button help_btn = (Button)findViewById(R.id.help_btn);
        help_btn.setOnClickListener(new View.OnClickListener(){

	       	public void onClick(View view) {
	       		HelpDialog dailog = new HelpDialog();
	       		dailog.showDialog(AddPassenger.this);
	       	}
           
          });
        
        // Opens the menu screen on top without finishing this one, and nothing entered here is
        // saved on that path.
        Button home_btn = (Button)findViewById(R.id.home_btn);
        home_btn.setOnClickListener(new View.OnClickListener(){

	         public void onClick(View view) {
	   	     Intent i = new Intent(AddPassenger.this, MenuScreen.class);
	   	     startActivity(i);
	          }
        
       });
       
        // These lists back the picker dialogs; the position the user taps indexes straight into
        // them.
        gender_type_alist = new ArrayList<String>();
        gender_type_alist.add("Male");
        gender_type_alist.add("Female");
        
        id_alist = new ArrayList<String>();
        id_alist.add("Passport");
	    id_alist.add("Voter photo identity card issued by Election Commission of India");
	    id_alist.add("Driving Licence issued by RTO");
	    id_alist.add("Pan Card issued by Income Tax Department");
	    id_alist.add("Photo Identity card having serial number issued by Central/State Government");
	    id_alist.add("Student Identity Card with photograph issued by recognized School/College for their students");
	    id_alist.add("Nationalized Bank Passbook with photographs");
	    id_alist.add("Credit Cards issued by Banks with laminated photograph");
	    id_alist.add("Unique Identification Card \"Aadhaar\"");
	    
	    food_alist = new ArrayList<String>();
	    food_alist.add("Veg");
	    food_alist.add("Non Veg");
		
		
		if(opt.equalsIgnoreCase("edit")){
			
			// The originals stay in these fields unchanged while the user edits, because
			// updatePassengerHistoryData uses them to find the row to replace.
			name_str = getIntent().getStringExtra("name");
			age_str = getIntent().getStringExtra("age");
			gender_str = getIntent().getStringExtra("gender");
			food_str = getIntent().getStringExtra("food");
			sen_str = getIntent().getStringExtra("sen_cit");
			id_type_str = getIntent().getStringExtra("id_type");
			id_number_str = getIntent().getStringExtra("id_number");
			
			name_edit_1.setText(name_str);
			age_edit_1.setText(age_str);
			gender_btn_1.setText(gender_str);
			food_btn_1.setText(food_str);
			
			// Any code other than "N", such as "M" or "W", shows as checked. The change listener
			// is attached further down, so this initial state skips the age and gender checks;
			// senior1 starts from the stored code instead.
			senior1 = sen_str;
			if(!sen_str.equalsIgnoreCase("N"))
			  senior_check1.setChecked(true);
			else
			  senior_check1.setChecked(false);
			
			// Only the submit button's label changes for edit mode; its click handler is the same
			// in both modes.
			add_btn.setText(getString(R.string.done_str)); 
		}
		
		gender_btn_1.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
			 	// Each tap builds a fresh untitled dialog over the shared list layout, and the
			 	// item handler dismisses it after a pick.
			 	final Dialog d = new Dialog(AddPassenger.this);
		        
		        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        d.setContentView(R.layout.custom_dialog);
		        
		        ListView lv = (ListView)d.findViewById(R.id.listView1);
		        lv.setAdapter(new ArrayAdapter(AddPassenger.this, android.R.layout.simple_list_item_1, gender_type_alist));
		        
		        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
					 public void onItemClick(AdapterView<?> parent, View itemView,
		                 int position, long id) {
		              	gender_btn_1.setText(gender_type_alist.get(position));
		              	// As on the booking screen, a gender change withdraws a senior tick the new
		              	// gender's age limit refuses, and a kept tick takes the new gender's code.
		              	String gender = gender_btn_1.getText().toString();
		              	String age = age_edit_1.getText().toString();
		              	// An empty age counts as 0, so any tick is withdrawn: for example, a
		              	// Female with no age fails the under-58 test and senior1 becomes "N".
		              	if(age.equalsIgnoreCase("")){
		              		age="0";
		              	}
		              	if((gender.equalsIgnoreCase("Male") && Integer.parseInt(age) < 60)
		              			|| (gender.equalsIgnoreCase("Female") && Integer.parseInt(age) < 58)){
		              		senior1 = "N";
		              		// This unticking re-enters the checked-change listener exactly as
		              		// described there, so senior1 ends as "N" either way.
		              		senior_check1.setChecked(false);
		              	}else if(!senior1.equalsIgnoreCase("N")){
		              		senior1 = gender.equalsIgnoreCase("Male") ? "M" : "W";
		              	}
		              	d.dismiss();
		           }
			      });	
		        
		        d.show();		        
			}
	    });	
		
		food_btn_1.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				
		  	 	// Unlike the gender picker, this dialog uses the PauseDialog style, shows a title
		  	 	// and uses a custom item layout.
		  	 	final Dialog d = new Dialog(AddPassenger.this, R.style.PauseDialog);
                d.setContentView(R.layout.custom_dialog);  
                d.setTitle(getString(R.string.select_food_pref));
                
                ListView lv  =(ListView)d.findViewById(R.id.listView1);
                lv.setAdapter(new ArrayAdapter(AddPassenger.this, R.layout.simple_list_item, food_alist));               
                
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    
                        public void onItemClick(AdapterView<?> parent, View itemView,
		                int position, long id) {
		   	               food_btn_1.setText(food_alist.get(position));
		   	               d.dismiss();
		                }
	                });
                
                d.show();
			   }
	        });	   
		
		
		// Validates each tick in order: age present, gender present, then the age limit for the
		// gender, which is 60 for Male and 58 for Female. Any failure unticks the box and shows
		// the matching message; a pass sets "M" or "W". For example, a Female aged 58 gives "W",
		// while a Male aged 59 is unticked with the seniormale message.
		senior_check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
                if(isChecked==true){
					
					String gender = gender_btn_1.getText().toString();
					String age = age_edit_1.getText().toString();
					
					if(age.equalsIgnoreCase("")){
						senior1 = "N";
						// Unticking from inside this listener calls it again with isChecked false,
						// and that call only sets senior1 to "N".
						senior_check1.setChecked(false);
						showDialog("age");
					}
					else{
						
						if(gender.equalsIgnoreCase("")){
							senior1 = "N";
							senior_check1.setChecked(false);
							showDialog("gender");
						}
						else if(gender.equalsIgnoreCase("Male") && (Integer.parseInt(age) < 60)){
							senior1 = "N";
							senior_check1.setChecked(false);
							showDialog("seniormale");
						}
						else if(gender.equalsIgnoreCase("Female") && (Integer.parseInt(age) < 58)){
							senior1 = "N";
							senior_check1.setChecked(false);
							showDialog("seniorfemale");
						}
						else{
						   // A gender other than Male or Female leaves senior1 as it was.
						   if(gender.equalsIgnoreCase("Male"))
						     senior1 = "M";
						   else if(gender.equalsIgnoreCase("Female"))
						     senior1 = "W";
						}
						
					}
				}
				else{
					// Unticking always clears the code, whichever path caused it.
					senior1 = "N";
				}		
				
				
			}});
		
		// Checks run in order and stop at the first failure: a blank field, then a name under 3
		// characters, then an age outside 5 to 125. For example, a two-letter name aged 30 shows
		// the short-name message, and a valid name aged 4 shows the age message.
		add_btn.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				
				String name1 = name_edit_1.getText().toString();
				String age1 = age_edit_1.getText().toString();
				String gender1 = gender_btn_1.getText().toString();
				String food1 = food_btn_1.getText().toString();
				
				if(name1.equalsIgnoreCase("") || age1.equalsIgnoreCase("") ||
				gender1.equalsIgnoreCase("") || food1.equalsIgnoreCase("")) { 
				  showDialog("passdetails");
				} 
				else if(name1.length() < 3) { 
					  showDialog("smallname");
				} 
				else if(Integer.parseInt(age1) < 5 || Integer.parseInt(age1) > 125) {
					 showDialog("smallage");
				}
				else
				{
				 
					if(opt.equalsIgnoreCase("edit")){
						dbManager.open();						
						// The first eight arguments identify the stored row by its original
						// values, and the last eight replace it. The new row's fourth column, ID
						// type and ID number are written as empty strings, as in the insert path.
						dbManager.updatePassengerHistoryData(name_str, age_str, gender_str, "", food_str, sen_str, id_type_str, id_number_str,
							name1, age1, gender1, "", food1, senior1, "", "");
						dbManager.close();
					}
					else{
					  save_pass_history(name1, age1, gender1, food1, senior1, "", "");
					}
									
					// An empty intent is enough here; the caller gets only the result code, not
					// the passenger data.
					Intent returnIntent = new Intent();
					setResult(ADD_PASS_REQ_CODE, returnIntent);
					
					finish();
				}
			}			
		});

    }
	
	/**
	 * A private overload taking a key string, separate from Activity.showDialog(int). Each key
	 * picks one message; a key not listed leaves the dialog with only its OK button.
	 */
	private void showDialog(String type){
		
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		
		if(type.equals("smallage")){				
		 d.setMessage(getString(R.string.pass_age_check_str));
		}
		else if(type.equals("passdetails")) {			
		 d.setMessage(getString(R.string.please_enter_pass_details_str));
		}
		else if(type.equals("smallname")){
     	 d.setMessage(getString(R.string.pass_name_less_str));
	    }	
		else if(type.equals("age")){
	     d.setMessage(getString(R.string.please_enter_age));
        }	
		else if(type.equals("gender")){			
	     d.setMessage(getString(R.string.please_select_gender));
        }
		else if(type.equals("seniormale"))
		{						
		 d.setMessage(getString(R.string.senior_citizen_male));
		}
		else if(type.equals("seniorfemale"))
		{
		 d.setMessage(getString(R.string.senior_citizen_female));
		}
		
       // The OK handler can stay empty because a builder button already dismisses the dialog when
       // pressed.
       d.setNegativeButton(getString(R.string.ok_str), new DialogInterface.OnClickListener(){
            
			public void onClick(DialogInterface dialog, int which) {
				
			 
			}
        	
        });
        
        d.show();
	}
	
    /**
     * Inserts the passenger only if no history row matches all eight columns, compared
     * case-insensitively, with the fourth column expected to be empty. The scan runs from the last
     * row back to the first and keeps going after a match, which does not change the result.
     */
    private void save_pass_history(String name, String age, String gender, String food, String sen_citz,
    		String id_type, String id_number)
    {
     dbManager.open();
	 boolean duplicate = false;
	 try{
	  Cursor c = dbManager.getPassengerHistory();
      if(c.moveToLast())
      {
	    do{
	      if(c.getString(0).equalsIgnoreCase(name) && c.getString(1).equalsIgnoreCase(age) && 
	    		  c.getString(2).equalsIgnoreCase(gender) && c.getString(3).equalsIgnoreCase("") &&
	    		  c.getString(4).equalsIgnoreCase(food) && c.getString(5).equalsIgnoreCase(sen_citz) &&
	    		  c.getString(6).equalsIgnoreCase(id_type) && c.getString(7).equalsIgnoreCase(id_number))
	    	duplicate = true;
	      
	  } while(c.moveToPrevious());	   
      }
      // The cursor is closed before any insert. An exception anywhere in the block is printed and
      // swallowed, so execution still reaches the close below.
      c.close();
      if(!duplicate)
   	   dbManager.insertPassengerHistory(name, age, gender, "", food, sen_citz, id_type, id_number);
      }
	  catch(Exception e) {System.out.println("ex..." + e);
	  e.printStackTrace();}
      dbManager.close();	
     }
     
	 // method to hide the soft keyboard
	 public static void hideSoftKeyboard(Activity activity) {
	 InputMethodManager inputMethodManager = 
	(InputMethodManager) activity.getSystemService(
		Activity.INPUT_METHOD_SERVICE);
	inputMethodManager.hideSoftInputFromWindow(
		activity.getCurrentFocus().getWindowToken(), 0);
	}
	 
	 // method to setup UI where if clicked in empty region the keyboard is hidden
	 public void setupUI(View view) {
	 // Set up touch listener for non-text box views to hide keyboard.
	 if(!(view instanceof EditText)) {
		 view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
					  // Wrapped because hideSoftKeyboard reads getCurrentFocus, which gives null
					  // when no view has focus; a throw here would otherwise escape the touch
					  // handler.
					  try {
						hideSoftKeyboard(AddPassenger.this);
					  }
					  catch (Exception e) {
						e.printStackTrace();
					  }
			     		// Returning false leaves the touch unconsumed, so buttons and lists under
			     		// it still get their clicks.
			     		return false;
			 		}
				});
		}
		// If a layout container, iterate over children
	    //and seed recursion.
	 if (view instanceof ViewGroup) {
		 // Recurses into every child, so views nested at any depth are covered, not just the
		 // direct children of the parent.
		 for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			 View innerView = ((ViewGroup) view).getChildAt(i);
		     setupUI(innerView);
		     }
		 }
	}
	
    @Override
    public void onStart(){
		super.onStart();
		// Paired with activityStop in onStop so analytics records when this screen is visible.
		EasyTracker.getInstance(this).activityStart(this);		
	}
     
    @Override
    public void onStop(){
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
    }

}
