/*
 * Collects up to six passengers' name, age, gender, berth, food choice and senior-citizen flag for
 * one journey, then turns them into a single space-separated booking text and hands it to
 * ChoosePaymentOption. Journey values arrive as intent extras in onCreate, which also fills the
 * option lists from the quota and class and wires every row's buttons to the shared picker
 * dialogs. Per-row senior codes live in the fields senior1 to senior6, kept in step by the
 * checkbox listeners, the age watchers and the gender picker. The continue button validates the
 * visible rows, appends them to the static sms_str, records each passenger through
 * save_pass_history and then starts the next screen. Rows can also be refilled from
 * PassengerHistory through onActivityResult.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds six parallel groups of row widgets (layout, name, age, gender, berth, food, senior
 * checkbox). The digit at the end of each field name is the passenger row it belongs to, and every
 * per-row listener and picker method selects its widgets by that row number.
 */
public class PassengersDetails extends Activity {
	Button no_of_pass_btn, gender_btn_1, gender_btn_2, gender_btn_3, gender_btn_4,
			gender_btn_5, gender_btn_6, help_btn, pass_history;
	LinearLayout layout_1, layout_2, layout_3, layout_4, layout_5, layout_6;
	EditText name_edit_1, name_edit_2, name_edit_3, name_edit_4, name_edit_5,
			name_edit_6;
	/**
	 * no_of_pass_alist holds the counts offered by the count picker: 1 to 4 under Tatkal Quota, 1
	 * to 6 otherwise. gender_type_alist holds the choices for the gender picker, which is Female
	 * alone under Ladies Quota.
	 */
	ArrayList<String> no_of_pass_alist, gender_type_alist, id_alist;
	EditText age_edit_1, age_edit_2, age_edit_3, age_edit_4, age_edit_5,
			age_edit_6;
	CheckBox senior_check1, senior_check2, senior_check3, senior_check4,
			senior_check5, senior_check6;
	/**
	 * Senior-citizen code per row, written into the booking text: N when no claim is made, M for a
	 * male aged 60 or more, W for a female aged 58 or more. Each one is reset to N in onCreate,
	 * and again whenever the row's age changes or its tick is refused.
	 */
	String senior1, senior2, senior3, senior4, senior5, senior6;
	String source, destination, date, train_number, date_str_formated,
			boarding_str;
	Button continue_btn;
	/**
	 * pass_name_alist is rebuilt on every accepted continue click and passed to the payment
	 * screen. food_alist and berth_alist feed the food and berth pickers, and the contents of
	 * berth_alist depend on the travel class.
	 */
	ArrayList<String> pass_name_alist, food_alist, berth_alist;
	Button berth_btn_1, berth_btn_2, berth_btn_3, berth_btn_4, berth_btn_5,
			berth_btn_6;
	Button food_btn_1, food_btn_2, food_btn_3, food_btn_4, food_btn_5,
			food_btn_6;
	/**
	 * Booking text built by the continue handler and read by startPaymentOptionActivity. Because
	 * it is static, every instance of this screen shares it. It is reassigned to the journey
	 * prefix at the start of each continue click, so after a refused click it holds only that
	 * prefix.
	 */
	private static String sms_str;
	String class_str;
	/**
	 * berth_map turns a berth label shown on a row's button into the short code written into the
	 * booking text, for example Side Lower into SL.
	 */
	HashMap<String, String> berth_map, id_map, rev_id_map;
	MyDatabaseManager dbManager;
	/**
	 * Lets onActivityResult recognise the reply from PassengerHistory. The value only has to match
	 * between the startActivityForResult call and the check.
	 */
	int PASS_HISTORY_REQ_CODE = 100;
	String quota_str;
	

	/**
	 * Builds the whole screen in one pass: it hides the keyboard on outside taps, reads the
	 * journey extras, adapts the rows to the quota, and installs every listener. The quota and
	 * class extras must be non-null, because equalsIgnoreCase is called on them directly and would
	 * throw NullPointerException.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passenger_details);
		// Walks the view tree from the root layout so that touching anything except a text box
		// closes the keyboard. It has to run after setContentView, because the views do not exist
		// before that.
		setupUI(findViewById(R.id.parent));
		// The manager is opened and closed around each history write in save_pass_history rather
		// than held open for the life of the screen.
		dbManager = new MyDatabaseManager(PassengersDetails.this);

		id_map = new HashMap<String, String>();
		id_map.put("", "");
		id_map.put("Passport", "P");
		id_map.put("Voter photo identity card issued by Election Commission of India","V");
		id_map.put("Driving Licence issued by RTO", "D");
		id_map.put("Pan Card issued by Income Tax Department", "N");
		id_map.put("Photo Identity card having serial number issued by Central/State Government","G");
		id_map.put("Student Identity Card with photograph issued by recognized School/College for their students","S");
		id_map.put("Nationalized Bank Passbook with photographs", "B");
		id_map.put("Credit Cards issued by Banks with laminated photograph","C");
		id_map.put("Unique Identification Card \"Aadhaar\"", "A");

		rev_id_map = new HashMap<String, String>();
		rev_id_map.put("", "");
		rev_id_map.put("P", "Passport");
		rev_id_map.put("V","Voter photo identity card issued by Election Commission of India");
		rev_id_map.put("D", "Driving Licence issued by RTO");
		rev_id_map.put("N", "Pan Card issued by Income Tax Department");
		rev_id_map.put("G","Photo Identity card having serial number issued by Central/State Government");
		rev_id_map.put("S","Student Identity Card with photograph issued by recognized School/College for their students");
		rev_id_map.put("B", "Nationalized Bank Passbook with photographs");
		rev_id_map.put("C","Credit Cards issued by Banks with laminated photograph");
		rev_id_map.put("A", "Unique Identification Card \"Aadhaar\"");

		pass_name_alist = new ArrayList<String>();
		food_alist = new ArrayList<String>();
		food_alist.add("Veg");
		food_alist.add("Non Veg");

		// The keys must equal the labels added to berth_alist below, because HashMap lookups are
		// exact. A label missing from this map gives null, which string concatenation writes into
		// the booking text as the word null.
		berth_map = new HashMap<String, String>();
		berth_map.put("Lower", "L");
		berth_map.put("Upper", "U");
		berth_map.put("Middle", "M");
		berth_map.put("Window Seat", "W");
		berth_map.put("No Choice", "N");
		berth_map.put("Side Lower", "SL");
		berth_map.put("Side Upper", "SU");

		Button home_btn = (Button) findViewById(R.id.home_btn);
		// Starts MenuScreen on top of this screen. Nothing here calls finish, so this screen stays
		// in the back stack.
		home_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(PassengersDetails.this, MenuScreen.class);
				startActivity(i);
			}
		});
		pass_history = (Button) findViewById(R.id.passngr_from_list);
		// The history screen receives the quota, and its reply comes back through onActivityResult
		// under PASS_HISTORY_REQ_CODE.
		pass_history.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(PassengersDetails.this, PassengerHistory.class);
				i.putExtra("quota", quota_str);
				startActivityForResult(i, PASS_HISTORY_REQ_CODE);
				
			}
		});
		help_btn = (Button) findViewById(R.id.help_btn);
		// A new HelpDialog is created on each tap and shown over this activity.
		help_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HelpDialog dailog = new HelpDialog();
				dailog.showDialog(PassengersDetails.this);
			}
		});

		// The extras are read here to drive the quota and class choices below.
		// startPaymentOptionActivity reads them again from the same intent before forwarding them.
		source = getIntent().getStringExtra("source");
		destination = getIntent().getStringExtra("destination");
		train_number = getIntent().getStringExtra("number");
		date = getIntent().getStringExtra("date");
		date_str_formated = getIntent().getStringExtra("date_str_formated");
		class_str = getIntent().getStringExtra("class");
		quota_str = getIntent().getStringExtra("quota");
		boarding_str = getIntent().getStringExtra("boarding");
		System.out.println(".........."+ source);
		System.out.println("dest....." + destination);
		System.out.println(".........."+ date);
		System.out.println("num....."+ train_number);
		System.out.println("cl...."+ class_str);

		no_of_pass_btn = (Button) findViewById(R.id.no_of_pass_btn);
		layout_1 = (LinearLayout) findViewById(R.id.layout_1);
		layout_2 = (LinearLayout) findViewById(R.id.layout_2);
		layout_3 = (LinearLayout) findViewById(R.id.layout_3);
		layout_4 = (LinearLayout) findViewById(R.id.layout_4);
		layout_5 = (LinearLayout) findViewById(R.id.layout_5);
		layout_6 = (LinearLayout) findViewById(R.id.layout_6);


		name_edit_1 = (EditText) findViewById(R.id.name_edit_1);
		name_edit_2 = (EditText) findViewById(R.id.name_edit_2);
		name_edit_3 = (EditText) findViewById(R.id.name_edit_3);
		name_edit_4 = (EditText) findViewById(R.id.name_edit_4);
		name_edit_5 = (EditText) findViewById(R.id.name_edit_5);
		name_edit_6 = (EditText) findViewById(R.id.name_edit_6);

		age_edit_1 = (EditText) findViewById(R.id.age_edit_1);
		age_edit_2 = (EditText) findViewById(R.id.age_edit_2);
		age_edit_3 = (EditText) findViewById(R.id.age_edit_3);
		age_edit_4 = (EditText) findViewById(R.id.age_edit_4);
		age_edit_5 = (EditText) findViewById(R.id.age_edit_5);
		age_edit_6 = (EditText) findViewById(R.id.age_edit_6);

		gender_btn_1 = (Button) findViewById(R.id.gender_btn_1);
		gender_btn_2 = (Button) findViewById(R.id.gender_btn_2);
		gender_btn_3 = (Button) findViewById(R.id.gender_btn_3);
		gender_btn_4 = (Button) findViewById(R.id.gender_btn_4);
		gender_btn_5 = (Button) findViewById(R.id.gender_btn_5);
		gender_btn_6 = (Button) findViewById(R.id.gender_btn_6);

		berth_btn_1 = (Button) findViewById(R.id.berth_btn_1);
		berth_btn_2 = (Button) findViewById(R.id.berth_btn_2);
		berth_btn_3 = (Button) findViewById(R.id.berth_btn_3);
		berth_btn_4 = (Button) findViewById(R.id.berth_btn_4);
		berth_btn_5 = (Button) findViewById(R.id.berth_btn_5);
		berth_btn_6 = (Button) findViewById(R.id.berth_btn_6);

		food_btn_1 = (Button) findViewById(R.id.food_pref_btn_1);
		food_btn_2 = (Button) findViewById(R.id.food_pref_btn_2);
		food_btn_3 = (Button) findViewById(R.id.food_pref_btn_3);
		food_btn_4 = (Button) findViewById(R.id.food_pref_btn_4);
		food_btn_5 = (Button) findViewById(R.id.food_pref_btn_5);
		food_btn_6 = (Button) findViewById(R.id.food_pref_btn_6);

		senior_check1 = (CheckBox) findViewById(R.id.senior_check_1);
		senior_check2 = (CheckBox) findViewById(R.id.senior_check_2);
		senior_check3 = (CheckBox) findViewById(R.id.senior_check_3);
		senior_check4 = (CheckBox) findViewById(R.id.senior_check_4);
		senior_check5 = (CheckBox) findViewById(R.id.senior_check_5);
		senior_check6 = (CheckBox) findViewById(R.id.senior_check_6);
		// Tatkal bookings make no senior claim. The checkboxes are hidden, and the Tatkal branches
		// of the continue handler write N in place of the senior codes.
		if(quota_str.equalsIgnoreCase("Tatkal Quota")){
			senior_check1.setVisibility(View.GONE);
			senior_check2.setVisibility(View.GONE);
			senior_check3.setVisibility(View.GONE);
			senior_check4.setVisibility(View.GONE);
			senior_check5.setVisibility(View.GONE);
			senior_check6.setVisibility(View.GONE);
		}
		
		gender_type_alist = new ArrayList<String>();
		// Under Ladies Quota the gender picker offers only Female and every row starts as Female,
		// so the gender part of the continue check passes without a pick.
		if(quota_str.equalsIgnoreCase("Ladies Quota")){
			gender_type_alist.add("Female");
			gender_btn_1.setText("Female");
			gender_btn_2.setText("Female");
			gender_btn_3.setText("Female");
			gender_btn_4.setText("Female");
			gender_btn_5.setText("Female");
			gender_btn_6.setText("Female");
		}else{
			gender_type_alist.add("Male");
			gender_type_alist.add("Female");
		}

		// Every row starts as not senior. The continue handler concatenates these codes directly,
		// so each needs a value before the first click.
		senior1 = "N";
		senior2 = "N";
		senior3 = "N";
		senior4 = "N";
		senior5 = "N";
		senior6 = "N";
		// Checks a new tick against the row's current age and gender, in this order: empty age,
		// empty gender, male under 60, female under 58. A refused tick is unchecked again, which
		// calls this listener a second time with isChecked false and leaves N. For example, Female
		// aged 58 passes and stores W, while Male aged 59 is refused with the seniormale message.
		senior_check1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					String gender = gender_btn_1.getText().toString();
					String age = age_edit_1.getText().toString();
					if (age.equalsIgnoreCase("")) {
						senior1 = "N";
						senior_check1.setChecked(false);
						showDialog("age");
					} else if (gender.equalsIgnoreCase("")) {
						senior1 = "N";
						senior_check1.setChecked(false);
						showDialog("gender");
					} else if (gender.equalsIgnoreCase("Male")
							&& Integer.parseInt(age) < 60) {
						senior1 = "N";
						senior_check1.setChecked(false);
						showDialog("seniormale");

					} else if (gender.equalsIgnoreCase("Female")
							&& Integer.parseInt(age) < 58) {
						senior1 = "N";
						senior_check1.setChecked(false);
						showDialog("seniorfemale");
					} else if (gender.equalsIgnoreCase("Male")) {
						senior1 = "M";
					} else if (gender.equalsIgnoreCase("Female")) {
						senior1 = "W";
					}
				} else {
					senior1 = "N";
				}
			}
		});
		// Row 2 uses the same rules as row 1, applied to gender_btn_2, age_edit_2 and senior2.
		// Rows 3 to 6 below follow the same pattern.
		senior_check2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					String gender = gender_btn_2.getText().toString();
					String age = age_edit_2.getText().toString();
					if (age.equalsIgnoreCase("")) {
						senior2 = "N";
						senior_check2.setChecked(false);
						showDialog("age");
					} else if (gender.equalsIgnoreCase("")) {
						senior2 = "N";
						senior_check2.setChecked(false);
						showDialog("gender");
					} else if (gender.equalsIgnoreCase("Male")
							&& Integer.parseInt(age) < 60) {
						senior2 = "N";
						senior_check2.setChecked(false);
						showDialog("seniormale");
					} else if (gender.equalsIgnoreCase("Female")
							&& Integer.parseInt(age) < 58) {
						senior2 = "N";
						senior_check2.setChecked(false);
						showDialog("seniorfemale");
					} else if (gender.equalsIgnoreCase("Male")) {
						senior2 = "M";
					} else if (gender.equalsIgnoreCase("Female")) {
						senior2 = "W";
					}
				} else {
					senior2 = "N";
				}
			}
		});
		senior_check3.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					String gender = gender_btn_3.getText().toString();
					String age = age_edit_3.getText().toString();
					if (age.equalsIgnoreCase("")) {
						senior3 = "N";
						senior_check3.setChecked(false);
						showDialog("age");
					} else if (gender.equalsIgnoreCase("")) {
						senior3 = "N";
						senior_check3.setChecked(false);
						showDialog("gender");
					} else if (gender.equalsIgnoreCase("Male")
							&& Integer.parseInt(age) < 60) {
						senior3 = "N";
						senior_check3.setChecked(false);
						showDialog("seniormale");
					} else if (gender.equalsIgnoreCase("Female")
							&& Integer.parseInt(age) < 58) {
						senior3 = "N";
						senior_check3.setChecked(false);
						showDialog("seniorfemale");
					} else if (gender.equalsIgnoreCase("Male")) {
						senior3 = "M";
					} else if (gender.equalsIgnoreCase("Female")) {
						senior3 = "W";
					}
				} else {
					senior3 = "N";
				}
			}
		});
		senior_check4.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					String gender = gender_btn_4.getText().toString();
					String age = age_edit_4.getText().toString();
					if (age.equalsIgnoreCase("")) {
						senior4 = "N";
						senior_check4.setChecked(false);
						showDialog("age");
					} else if (gender.equalsIgnoreCase("")) {
						senior4 = "N";
						senior_check4.setChecked(false);
						showDialog("gender");
					} else if (gender.equalsIgnoreCase("Male")
							&& Integer.parseInt(age) < 60) {
						senior4 = "N";
						senior_check4.setChecked(false);
						showDialog("seniormale");
					} else if (gender.equalsIgnoreCase("Female")
							&& Integer.parseInt(age) < 58) {
						senior4 = "N";
						senior_check4.setChecked(false);
						showDialog("seniorfemale");
					} else if (gender.equalsIgnoreCase("Male")) {
						senior4 = "M";
					} else if (gender.equalsIgnoreCase("Female")) {
						senior4 = "W";
					}
				} else {
					senior4 = "N";
				}
			}
		});
		senior_check5.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					String gender = gender_btn_5.getText().toString();
					String age = age_edit_5.getText().toString();
					if (age.equalsIgnoreCase("")) {
						senior5 = "N";
						senior_check5.setChecked(false);
						showDialog("age");
					} else if (gender.equalsIgnoreCase("")) {
						senior5 = "N";
						senior_check5.setChecked(false);
						showDialog("gender");
					} else if (gender.equalsIgnoreCase("Male")
							&& Integer.parseInt(age) < 60) {
						senior5 = "N";
						senior_check5.setChecked(false);
						showDialog("seniormale");
					} else if (gender.equalsIgnoreCase("Female")
							&& Integer.parseInt(age) < 58) {
						senior5 = "N";
						senior_check5.setChecked(false);
						showDialog("seniorfemale");
					} else if (gender.equalsIgnoreCase("Male")) {
						senior5 = "M";
					} else if (gender.equalsIgnoreCase("Female")) {
						senior5 = "W";
					}
				} else {
					senior5 = "N";
				}
			}
		});
		senior_check6.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					String gender = gender_btn_6.getText().toString();
					String age = age_edit_6.getText().toString();
					if (age.equalsIgnoreCase("")) {
						senior6 = "N";
						senior_check6.setChecked(false);
						showDialog("age");
					} else if (gender.equalsIgnoreCase("")) {
						senior6 = "N";
						senior_check6.setChecked(false);
						showDialog("gender");
					} else if (gender.equalsIgnoreCase("Male")
							&& Integer.parseInt(age) < 60) {
						senior6 = "N";
						senior_check6.setChecked(false);
						showDialog("seniormale");
					} else if (gender.equalsIgnoreCase("Female")
							&& Integer.parseInt(age) < 58) {
						senior6 = "N";
						senior_check6.setChecked(false);
						showDialog("seniorfemale");
					} else if (gender.equalsIgnoreCase("Male")) {
						senior6 = "M";
					} else if (gender.equalsIgnoreCase("Female")) {
						senior6 = "W";
					}
				} else {
					senior6 = "N";
				}
			}
		});

		// Any edit to the age, even one that ends at the same value, withdraws the senior tick, so
		// the claim must be made again against the new age. The setChecked(false) call also runs
		// the checkbox listener's unchecked branch.
		age_edit_1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				senior1 = "N";
				senior_check1.setChecked(false);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		age_edit_2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				senior2 = "N";
				senior_check2.setChecked(false);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		age_edit_3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				senior3 = "N";
				senior_check3.setChecked(false);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		age_edit_4.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				senior4 = "N";
				senior_check4.setChecked(false);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		age_edit_5.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				senior5 = "N";
				senior_check5.setChecked(false);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		age_edit_6.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				senior6 = "N";
				senior_check6.setChecked(false);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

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

		no_of_pass_alist = new ArrayList<String>();
		berth_alist = new ArrayList<String>();
		// Tatkal Quota limits this picker to four passengers; other quotas allow six.
		if (quota_str.equalsIgnoreCase("Tatkal Quota")) {
			no_of_pass_alist.add("1");
			no_of_pass_alist.add("2");
			no_of_pass_alist.add("3");
			no_of_pass_alist.add("4");
		} else {
			no_of_pass_alist.add("1");
			no_of_pass_alist.add("2");
			no_of_pass_alist.add("3");
			no_of_pass_alist.add("4");
			no_of_pass_alist.add("5");
			no_of_pass_alist.add("6");
		}

		// The berth labels offered depend on the class code, compared without regard to case. A
		// class not listed here leaves berth_alist empty, so the berth picker offers no choices.
		if (class_str.equalsIgnoreCase("1A")) {
			berth_alist.add("Lower");
			berth_alist.add("Upper");
		} else if (class_str.equalsIgnoreCase("FC")) {
			berth_alist.add("Lower");
			berth_alist.add("Middle");
		} else if (class_str.equalsIgnoreCase("ECC")) {
			berth_alist.add("Window Seat");
			berth_alist.add("No Choice");
		} else if (class_str.equalsIgnoreCase("CC")) {
			berth_alist.add("Window Seat");
			berth_alist.add("No Choice");
		} else if (class_str.equalsIgnoreCase("2S")) {
			berth_alist.add("Window Seat");
			berth_alist.add("No Choice");
		} else if (class_str.equalsIgnoreCase("2A")) {
			berth_alist.add("Lower");
			berth_alist.add("Upper");
			berth_alist.add("Side Lower");
			berth_alist.add("Side Upper");
		} else if (class_str.equalsIgnoreCase("3A")) {
			berth_alist.add("Lower");
			berth_alist.add("Middle");
			berth_alist.add("Upper");
			berth_alist.add("Side Lower");
			berth_alist.add("Side Upper");
		} else if (class_str.equalsIgnoreCase("SL")) {
			berth_alist.add("Lower");
			berth_alist.add("Middle");
			berth_alist.add("Upper");
			berth_alist.add("Side Lower");
			berth_alist.add("Side Upper");
		}

		// Each row's picker buttons pass their row number, from 1 to 6, and the shared dialog
		// methods use it to choose which button to update.
		gender_btn_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show_gender_dialog(1);
			}
		});
		gender_btn_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show_gender_dialog(2);
			}
		});
		gender_btn_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show_gender_dialog(3);
			}
		});
		gender_btn_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show_gender_dialog(4);
			}
		});
		gender_btn_5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show_gender_dialog(5);
			}
		});
		gender_btn_6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show_gender_dialog(6);
			}
		});
		berth_btn_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show_berth_dialog(1);
			}
		});
		berth_btn_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show_berth_dialog(2);
			}
		});
		berth_btn_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show_berth_dialog(3);
			}
		});
		berth_btn_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show_berth_dialog(4);
			}
		});
		berth_btn_5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show_berth_dialog(5);
			}
		});
		berth_btn_6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show_berth_dialog(6);
			}
		});

		food_btn_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show_food_dialog(1);
			}
		});
		food_btn_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show_food_dialog(2);
			}
		});
		food_btn_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show_food_dialog(3);
			}
		});
		food_btn_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show_food_dialog(4);
			}
		});
		food_btn_5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show_food_dialog(5);
			}
		});
		food_btn_6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show_food_dialog(6);
			}
		});

		// Picking a count shows rows 2 through that count and hides the rest. Row 1 is never
		// hidden. Hidden rows keep their typed text, but the continue handler reads only the first
		// n rows, so that text is ignored.
		no_of_pass_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final Dialog d = new Dialog(PassengersDetails.this);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.custom_dialog);
				ListView lv = (ListView) d.findViewById(R.id.listView1);
				lv.setAdapter(new ArrayAdapter(PassengersDetails.this,
						android.R.layout.simple_list_item_1, no_of_pass_alist));
				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						d.dismiss();
						// The button text itself stores the chosen count. Both the continue
						// handler and onActivityResult read or write it as one of the strings 1 to
						// 6.
						no_of_pass_btn.setText(no_of_pass_alist.get(arg2));
						if (no_of_pass_alist.get(arg2).equals("1")) {
							layout_2.setVisibility(View.GONE);
							layout_3.setVisibility(View.GONE);
							layout_4.setVisibility(View.GONE);
							layout_5.setVisibility(View.GONE);
							layout_6.setVisibility(View.GONE);
						} else if (no_of_pass_alist.get(arg2).equals("2")) {
							layout_2.setVisibility(View.VISIBLE);
							layout_3.setVisibility(View.GONE);
							layout_4.setVisibility(View.GONE);
							layout_5.setVisibility(View.GONE);
							layout_6.setVisibility(View.GONE);
						} else if (no_of_pass_alist.get(arg2).equals("3")) {
							layout_2.setVisibility(View.VISIBLE);
							layout_3.setVisibility(View.VISIBLE);
							layout_4.setVisibility(View.GONE);
							layout_5.setVisibility(View.GONE);
							layout_6.setVisibility(View.GONE);
						} else if (no_of_pass_alist.get(arg2).equals("4")) {
							layout_2.setVisibility(View.VISIBLE);
							layout_3.setVisibility(View.VISIBLE);
							layout_4.setVisibility(View.VISIBLE);
							layout_5.setVisibility(View.GONE);
							layout_6.setVisibility(View.GONE);
						} else if (no_of_pass_alist.get(arg2).equals("5")) {
							layout_2.setVisibility(View.VISIBLE);
							layout_3.setVisibility(View.VISIBLE);
							layout_4.setVisibility(View.VISIBLE);
							layout_5.setVisibility(View.VISIBLE);
							layout_6.setVisibility(View.GONE);
						} else if (no_of_pass_alist.get(arg2).equals("6")) {
							layout_2.setVisibility(View.VISIBLE);
							layout_3.setVisibility(View.VISIBLE);
							layout_4.setVisibility(View.VISIBLE);
							layout_5.setVisibility(View.VISIBLE);
							layout_6.setVisibility(View.VISIBLE);
						}
					}
				});
				d.show();
			}
		});
		continue_btn = (Button) findViewById(R.id.continue_btn);
		continue_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each attempt starts from an empty name list and a fresh prefix, so nothing from
				// an earlier build carries over. The prefix is BOOK followed by train number,
				// source, destination, boarding, date, class and the first letter of the quota,
				// separated by spaces. For example, General Quota contributes G. An empty quota
				// string would make substring throw StringIndexOutOfBoundsException.
				pass_name_alist.clear();
				sms_str = "BOOK " + train_number + " " + source + " "
						+ destination + " " + boarding_str + " " + date + " "
						+ class_str + " " + quota_str.substring(0, 1);
				// The branch is chosen by the count on the button, and text other than 1 to 6
				// matches no branch, so the click does nothing. Every branch runs the same three
				// checks in order: every field filled, every name at least 3 characters, every age
				// from 5 to 125 inclusive.
				if (no_of_pass_btn.getText().toString().equals("1")) {
					String name1 = name_edit_1.getText().toString();
					String age1 = age_edit_1.getText().toString();
					String gender1 = gender_btn_1.getText().toString();
					String berth1 = berth_btn_1.getText().toString();
					String food1 = food_btn_1.getText().toString();
					if (!name1.equalsIgnoreCase("")
							&& !age1.equalsIgnoreCase("")
							&& !gender1.equalsIgnoreCase("")
							&& !berth1.equalsIgnoreCase("")
							&& !food1.equalsIgnoreCase("")) {
						// Names of 1 or 2 characters are refused. Ages are parsed only after the
						// emptiness check; 4 and 126 are refused, while 5 and 125 pass.
						if (name1.length() < 3) {
							showDialog("smallname");
						} else if (Integer.parseInt(age1) < 5
								|| Integer.parseInt(age1) > 125) {
							showDialog("smallage");
						} else {
							// Each passenger becomes name, age, senior code, berth code, food
							// initial, na, na, then the gender word with a hyphen attached. Tatkal
							// puts a fixed N in the senior slot instead of senior1.
							if (quota_str.equalsIgnoreCase("Tatkal Quota")) {
								sms_str += " " + name1
										+ " "
										+ age1
										+ " "
										+ "N"
										+ " "
										+ berth_map.get(berth1)
										+ " "
										+ food1.substring(0, 1)
										+ " "
										+ "na"
										+ " "
										+ "na"
										+ " "
										+ gender1 + "-";
							} else {
								// Example: with name Abc, age 30, senior1 N, berth Lower and food
								// Veg, a Male passenger appends " Abc 30 N L V na na Male-". The
								// replacements below turn that into " Abc 30 N L V na na M".
								sms_str += " " + name1 + " " + age1 + " "
										+ senior1 + " "
										+ berth_map.get(berth1) + " "
										+ food1.substring(0, 1) + " " + "na"
										+ " " + "na" + " " + gender1 + "-";
							}
							// The gender word with its leading space and trailing hyphen becomes a
							// single letter. Because of the hyphen, a name or other field that
							// merely equals Male is not matched. replaceAll is case-sensitive and
							// these patterns contain no regex metacharacters, so only the exact
							// words the picker writes are replaced.
							sms_str = sms_str.replaceAll(" Female-", " F");
							sms_str = sms_str.replaceAll(" Male-", " M");
							// save to db...
							save_pass_history(name1, age1, gender1, food1,
									senior1, "", "");
							// History has just been saved for each passenger, with empty ID type
							// and number. The names list is filled next and the next screen
							// started last, so sms_str and pass_name_alist are complete when
							// startPaymentOptionActivity reads them.
							pass_name_alist.add(name1);
							startPaymentOptionActivity();
						}
					} else {
						// An empty field in any visible row shows the general missing-details
						// message before names or ages are examined.
						showDialog("passdetails");
					}
				} else if (no_of_pass_btn.getText().toString().equals("2")) {
					String name1 = name_edit_1.getText().toString();
					String name2 = name_edit_2.getText().toString();
					String age1 = age_edit_1.getText().toString();
					String age2 = age_edit_2.getText().toString();
					String gender1 = gender_btn_1.getText().toString();
					String gender2 = gender_btn_2.getText().toString();
					String berth1 = berth_btn_1.getText().toString();
					String berth2 = berth_btn_2.getText().toString();
					String food1 = food_btn_1.getText().toString();
					String food2 = food_btn_2.getText().toString();
					if (!name1.equalsIgnoreCase("")
							&& !age1.equalsIgnoreCase("")
							&& !gender1.equalsIgnoreCase("")
							&& !berth1.equalsIgnoreCase("")
							&& !food1.equalsIgnoreCase("")
							&& !name2.equalsIgnoreCase("")
							&& !age2.equalsIgnoreCase("")
							&& !gender2.equalsIgnoreCase("")
							&& !berth2.equalsIgnoreCase("")
							&& !food2.equalsIgnoreCase("")) {
						if (name1.length() < 3 || name2.length() < 3) {
							showDialog("smallname");
						} else if (Integer.parseInt(age1) < 5
								|| Integer.parseInt(age2) < 5
								|| Integer.parseInt(age1) > 125
								|| Integer.parseInt(age2) > 125) {
							showDialog("smallage");
						} else {
							if (quota_str.equalsIgnoreCase("Tatkal Quota")) {
								sms_str += " " + name1
										+ " "
										+ age1
										+ " "
										+ "N"
										+ " "
										+ berth_map.get(berth1)
										+ " "
										+ food1.substring(0, 1)
										+ " "
										+ "na"
										+ " "
										+ "na"
										+ " "
										+ gender1 + "-" + " "
										+ name2
										+ " "
										+ age2
										+ " "
										+ "N"
										+ " "
										+ berth_map.get(berth2)
										+ " "
										+ food2.substring(0, 1)
										+ " "
										+ gender2 + "-";
							} else {
								// Only the first passenger carries the na na pair. Each later
								// passenger is written as name, age, senior code, berth code, food
								// initial and gender.
								sms_str += " " + name1 + " " + age1 + " "
										+ senior1 + " "
										+ berth_map.get(berth1) + " "
										+ food1.substring(0, 1) + " " + "na"
										+ " " + "na" + " " + gender1 + "-" + " "
										+ name2 + " " + age2 + " " + senior2
										+ " " + berth_map.get(berth2) + " "
										+ food2.substring(0, 1) + " "
										+ gender2 + "-";
							}
							sms_str = sms_str.replaceAll(" Female-", " F");
							sms_str = sms_str.replaceAll(" Male-", " M");
							// save to db..
							save_pass_history(name1, age1, gender1, food1,
									senior1, "", "");
							save_pass_history(name2, age2, gender2, food2,
									senior2, "", "");
							pass_name_alist.add(name1);
							pass_name_alist.add(name2);
							startPaymentOptionActivity();
						}
					} else {
						showDialog("passdetails");
					}
				} else if (no_of_pass_btn.getText().toString().equals("3")) {
					String name1 = name_edit_1.getText().toString();
					String name2 = name_edit_2.getText().toString();
					String name3 = name_edit_3.getText().toString();
					String age1 = age_edit_1.getText().toString();
					String age2 = age_edit_2.getText().toString();
					String age3 = age_edit_3.getText().toString();
					String gender1 = gender_btn_1.getText().toString();
					String gender2 = gender_btn_2.getText().toString();
					String gender3 = gender_btn_3.getText().toString();
					String berth1 = berth_btn_1.getText().toString();
					String berth2 = berth_btn_2.getText().toString();
					String berth3 = berth_btn_3.getText().toString();
					String food1 = food_btn_1.getText().toString();
					String food2 = food_btn_2.getText().toString();
					String food3 = food_btn_3.getText().toString();
					if (!name1.equalsIgnoreCase("")
							&& !age1.equalsIgnoreCase("")
							&& !gender1.equalsIgnoreCase("")
							&& !berth1.equalsIgnoreCase("")
							&& !food1.equalsIgnoreCase("")
							&& !name2.equalsIgnoreCase("")
							&& !age2.equalsIgnoreCase("")
							&& !gender2.equalsIgnoreCase("")
							&& !berth2.equalsIgnoreCase("")
							&& !food2.equalsIgnoreCase("")
							&& !name3.equalsIgnoreCase("")
							&& !age3.equalsIgnoreCase("")
							&& !gender3.equalsIgnoreCase("")
							&& !berth3.equalsIgnoreCase("")
							&& !food3.equalsIgnoreCase("")) {
						if (name1.length() < 3 || name2.length() < 3
								|| name3.length() < 3) {
							showDialog("smallname");
						} else if (Integer.parseInt(age1) < 5
								|| Integer.parseInt(age2) < 5
								|| Integer.parseInt(age3) < 5
								|| Integer.parseInt(age1) > 125
								|| Integer.parseInt(age2) > 125
								|| Integer.parseInt(age3) > 125) {
							showDialog("smallage");
						} else {
							if (quota_str.equalsIgnoreCase("Tatkal Quota")) {
								sms_str += " " + name1
										+ " "
										+ age1
										+ " "
										+ "N"
										+ " "
										+ berth_map.get(berth1)
										+ " "
										+ food1.substring(0, 1)
										+ " "
										+ "na"
										+ " "
										+ "na"
										+ " "
										+ gender1 + "-" + " "
										+ name2
										+ " "
										+ age2
										+ " "
										+ "N"
										+ " "
										+ berth_map.get(berth2)
										+ " "
										+ food2.substring(0, 1)
										+ " "
										+ gender2 + "-" + " "
										+ name3
										+ " "
										+ age3
										+ " "
										+ "N"
										+ " "
										+ berth_map.get(berth3)
										+ " "
										+ food3.substring(0, 1)
										+ " "
										+ gender3 + "-";
							} else {
								sms_str += " " + name1 + " " + age1 + " "
										+ senior1 + " "
										+ berth_map.get(berth1) + " "
										+ food1.substring(0, 1) + " " + "na"
										+ " " + "na" + " " + gender1 + "-" + " "
										+ name2 + " " + age2 + " " + senior2
										+ " " + berth_map.get(berth2) + " "
										+ food2.substring(0, 1) + " "
										+ gender2 + "-" + " "
										+ name3 + " " + age3 + " " + senior3
										+ " " + berth_map.get(berth3) + " "
										+ food3.substring(0, 1) + " "
										+ gender3 + "-";
							}
							sms_str = sms_str.replaceAll(" Female-", " F");
							sms_str = sms_str.replaceAll(" Male-", " M");
							// save to db..
							save_pass_history(name1, age1, gender1, food1,
									senior1, "", "");
							save_pass_history(name2, age2, gender2, food2,
									senior2, "", "");
							save_pass_history(name3, age3, gender3, food3,
									senior3, "", "");
							pass_name_alist.add(name1);
							pass_name_alist.add(name2);
							pass_name_alist.add(name3);
							startPaymentOptionActivity();
						}
					} else {
						showDialog("passdetails");
					}

				} else if (no_of_pass_btn.getText().toString().equals("4")) {
					String name1 = name_edit_1.getText().toString();
					String name2 = name_edit_2.getText().toString();
					String name3 = name_edit_3.getText().toString();
					String name4 = name_edit_4.getText().toString();
					String age1 = age_edit_1.getText().toString();
					String age2 = age_edit_2.getText().toString();
					String age3 = age_edit_3.getText().toString();
					String age4 = age_edit_4.getText().toString();
					String gender1 = gender_btn_1.getText().toString();
					String gender2 = gender_btn_2.getText().toString();
					String gender3 = gender_btn_3.getText().toString();
					String gender4 = gender_btn_4.getText().toString();
					String berth1 = berth_btn_1.getText().toString();
					String berth2 = berth_btn_2.getText().toString();
					String berth3 = berth_btn_3.getText().toString();
					String berth4 = berth_btn_4.getText().toString();
					String food1 = food_btn_1.getText().toString();
					String food2 = food_btn_2.getText().toString();
					String food3 = food_btn_3.getText().toString();
					String food4 = food_btn_4.getText().toString();
					if (!name1.equalsIgnoreCase("")
							&& !age1.equalsIgnoreCase("")
							&& !gender1.equalsIgnoreCase("")
							&& !berth1.equalsIgnoreCase("")
							&& !food1.equalsIgnoreCase("")
							&& !name2.equalsIgnoreCase("")
							&& !age2.equalsIgnoreCase("")
							&& !gender2.equalsIgnoreCase("")
							&& !berth2.equalsIgnoreCase("")
							&& !food2.equalsIgnoreCase("")
							&& !name3.equalsIgnoreCase("")
							&& !age3.equalsIgnoreCase("")
							&& !gender3.equalsIgnoreCase("")
							&& !berth3.equalsIgnoreCase("")
							&& !food3.equalsIgnoreCase("")
							&& !name4.equalsIgnoreCase("")
							&& !age4.equalsIgnoreCase("")
							&& !gender4.equalsIgnoreCase("")
							&& !berth4.equalsIgnoreCase("")
							&& !food4.equalsIgnoreCase("")) {
						if (name1.length() < 3 || name2.length() < 3
								|| name3.length() < 3 || name4.length() < 3) {
							showDialog("smallname");
						} else if (Integer.parseInt(age1) < 5
								|| Integer.parseInt(age2) < 5
								|| Integer.parseInt(age3) < 5
								|| Integer.parseInt(age4) < 5
								|| Integer.parseInt(age1) > 125
								|| Integer.parseInt(age2) > 125
								|| Integer.parseInt(age3) > 125
								|| Integer.parseInt(age4) > 125) {
							showDialog("smallage");
						} else {
							if (quota_str.equalsIgnoreCase("Tatkal Quota")) {
								sms_str += " " + name1
										+ " "
										+ age1
										+ " "
										+ "N"
										+ " "
										+ berth_map.get(berth1)
										+ " "
										+ food1.substring(0, 1)
										+ " "
										+ "na"
										+ " "
										+ "na"
										+ " "
										+ gender1 + "-" + " "
										+ name2
										+ " "
										+ age2
										+ " "
										+ "N"
										+ " "
										+ berth_map.get(berth2)
										+ " "
										+ food2.substring(0, 1)
										+ " "
										+ gender2 + "-" + " "
										+ name3
										+ " "
										+ age3
										+ " "
										+ "N"
										+ " "
										+ berth_map.get(berth3)
										+ " "
										+ food3.substring(0, 1)
										+ " "
										+ gender3 + "-" + " "
										+ name4
										+ " "
										+ age4
										+ " "
										+ "N"
										+ " "
										+ berth_map.get(berth4)
										+ " "
										+ food4.substring(0, 1)
										+ " "
										+ gender4 + "-";
							} else {
								sms_str += " " + name1 + " " + age1 + " "
										+ senior1 + " "
										+ berth_map.get(berth1) + " "
										+ food1.substring(0, 1) + " " + "na"
										+ " " + "na" + " " + gender1 + "-" + " "
										+ name2 + " " + age2 + " " + senior2
										+ " " + berth_map.get(berth2) + " "
										+ food2.substring(0, 1) + " "
										+ gender2 + "-" + " "
										+ name3 + " " + age3 + " " + senior3
										+ " " + berth_map.get(berth3) + " "
										+ food3.substring(0, 1) + " "
										+ gender3 + "-" + " "
										+ name4 + " " + age4 + " " + senior4
										+ " " + berth_map.get(berth4) + " "
										+ food4.substring(0, 1) + " "
										+ gender4 + "-";
							}
							sms_str = sms_str.replaceAll(" Female-", " F");
							sms_str = sms_str.replaceAll(" Male-", " M");
							// save to db..
							save_pass_history(name1, age1, gender1, food1,
									senior1, "", "");
							save_pass_history(name2, age2, gender2, food2,
									senior2, "", "");
							save_pass_history(name3, age3, gender3, food3,
									senior3, "", "");
							save_pass_history(name4, age4, gender4, food4,
									senior4, "", "");
							pass_name_alist.add(name1);
							pass_name_alist.add(name2);
							pass_name_alist.add(name3);
							pass_name_alist.add(name4);
							startPaymentOptionActivity();
						}
					} else {
						showDialog("passdetails");
					}
				} else if (no_of_pass_btn.getText().toString().equals("5")) {
					String name1 = name_edit_1.getText().toString();
					String name2 = name_edit_2.getText().toString();
					String name3 = name_edit_3.getText().toString();
					String name4 = name_edit_4.getText().toString();
					String name5 = name_edit_5.getText().toString();
					String age1 = age_edit_1.getText().toString();
					String age2 = age_edit_2.getText().toString();
					String age3 = age_edit_3.getText().toString();
					String age4 = age_edit_4.getText().toString();
					String age5 = age_edit_5.getText().toString();
					String gender1 = gender_btn_1.getText().toString();
					String gender2 = gender_btn_2.getText().toString();
					String gender3 = gender_btn_3.getText().toString();
					String gender4 = gender_btn_4.getText().toString();
					String gender5 = gender_btn_5.getText().toString();
					String berth1 = berth_btn_1.getText().toString();
					String berth2 = berth_btn_2.getText().toString();
					String berth3 = berth_btn_3.getText().toString();
					String berth4 = berth_btn_4.getText().toString();
					String berth5 = berth_btn_5.getText().toString();
					String food1 = food_btn_1.getText().toString();
					String food2 = food_btn_2.getText().toString();
					String food3 = food_btn_3.getText().toString();
					String food4 = food_btn_4.getText().toString();
					String food5 = food_btn_5.getText().toString();
					if (!name1.equalsIgnoreCase("")
							&& !age1.equalsIgnoreCase("")
							&& !gender1.equalsIgnoreCase("")
							&& !berth1.equalsIgnoreCase("")
							&& !food1.equalsIgnoreCase("")
							&& !name2.equalsIgnoreCase("")
							&& !age2.equalsIgnoreCase("")
							&& !gender2.equalsIgnoreCase("")
							&& !berth2.equalsIgnoreCase("")
							&& !food2.equalsIgnoreCase("")
							&& !name3.equalsIgnoreCase("")
							&& !age3.equalsIgnoreCase("")
							&& !gender3.equalsIgnoreCase("")
							&& !berth3.equalsIgnoreCase("")
							&& !food3.equalsIgnoreCase("")
							&& !name4.equalsIgnoreCase("")
							&& !age4.equalsIgnoreCase("")
							&& !gender4.equalsIgnoreCase("")
							&& !berth4.equalsIgnoreCase("")
							&& !food4.equalsIgnoreCase("")
							&& !name5.equalsIgnoreCase("")
							&& !age5.equalsIgnoreCase("")
							&& !gender5.equalsIgnoreCase("")
							&& !berth5.equalsIgnoreCase("")
							&& !food5.equalsIgnoreCase("")) {
						if (name1.length() < 3 || name2.length() < 3
								|| name3.length() < 3 || name4.length() < 3
								|| name5.length() < 3) {
							showDialog("smallname");
						} else if (Integer.parseInt(age1) < 5
								|| Integer.parseInt(age2) < 5
								|| Integer.parseInt(age3) < 5
								|| Integer.parseInt(age4) < 5
								|| Integer.parseInt(age5) < 5
								|| Integer.parseInt(age1) > 125
								|| Integer.parseInt(age2) > 125
								|| Integer.parseInt(age3) > 125
								|| Integer.parseInt(age4) > 125
								|| Integer.parseInt(age5) > 125) {
							showDialog("smallage");
						} else {
							// Counts 5 and 6 have a single format that always writes senior5 and
							// senior6. The count picker in this screen offers these counts only
							// outside Tatkal Quota.
							sms_str += " " + name1 + " " + age1 + " "
									+ senior1 + " " + berth_map.get(berth1)
									+ " " + food1.substring(0, 1) + " " + "na"
									+ " " + "na" + " " + gender1 + "-" + " "
									+ name2 + " " + age2 + " " + senior2 + " "
									+ berth_map.get(berth2) + " "
									+ food2.substring(0, 1) + " " + gender2
									+ "-" + " "
									+ name3 + " " + age3 + " " + senior3 + " "
									+ berth_map.get(berth3) + " "
									+ food3.substring(0, 1) + " " + gender3
									+ "-" + " "
									+ name4 + " " + age4 + " " + senior4 + " "
									+ berth_map.get(berth4) + " "
									+ food4.substring(0, 1) + " " + gender4
									+ "-" + " "
									+ name5 + " " + age5 + " " + senior5 + " "
									+ berth_map.get(berth5) + " "
									+ food5.substring(0, 1) + " " + gender5
									+ "-";

							sms_str = sms_str.replaceAll(" Female-", " F");
							sms_str = sms_str.replaceAll(" Male-", " M");
							// save to db
							save_pass_history(name1, age1, gender1, food1,
									senior1, "", "");
							save_pass_history(name2, age2, gender2, food2,
									senior2, "", "");
							save_pass_history(name3, age3, gender3, food3,
									senior3, "", "");
							save_pass_history(name4, age4, gender4, food4,
									senior4, "", "");
							save_pass_history(name5, age5, gender5, food5,
									senior5, "", "");
							pass_name_alist.add(name1);
							pass_name_alist.add(name2);
							pass_name_alist.add(name3);
							pass_name_alist.add(name4);
							pass_name_alist.add(name5);
							startPaymentOptionActivity();
						}
					} else {
						showDialog("passdetails");
					}

				} else if (no_of_pass_btn.getText().toString().equals("6")) {
					String name1 = name_edit_1.getText().toString();
					String name2 = name_edit_2.getText().toString();
					String name3 = name_edit_3.getText().toString();
					String name4 = name_edit_4.getText().toString();
					String name5 = name_edit_5.getText().toString();
					String name6 = name_edit_6.getText().toString();
					String age1 = age_edit_1.getText().toString();
					String age2 = age_edit_2.getText().toString();
					String age3 = age_edit_3.getText().toString();
					String age4 = age_edit_4.getText().toString();
					String age5 = age_edit_5.getText().toString();
					String age6 = age_edit_6.getText().toString();
					String gender1 = gender_btn_1.getText().toString();
					String gender2 = gender_btn_2.getText().toString();
					String gender3 = gender_btn_3.getText().toString();
					String gender4 = gender_btn_4.getText().toString();
					String gender5 = gender_btn_5.getText().toString();
					String gender6 = gender_btn_6.getText().toString();
					String berth1 = berth_btn_1.getText().toString();
					String berth2 = berth_btn_2.getText().toString();
					String berth3 = berth_btn_3.getText().toString();
					String berth4 = berth_btn_4.getText().toString();
					String berth5 = berth_btn_5.getText().toString();
					String berth6 = berth_btn_6.getText().toString();
					String food1 = food_btn_1.getText().toString();
					String food2 = food_btn_2.getText().toString();
					String food3 = food_btn_3.getText().toString();
					String food4 = food_btn_4.getText().toString();
					String food5 = food_btn_5.getText().toString();
					String food6 = food_btn_6.getText().toString();
					if (!name1.equalsIgnoreCase("")
							&& !age1.equalsIgnoreCase("")
							&& !gender1.equalsIgnoreCase("")
							&& !berth1.equalsIgnoreCase("")
							&& !food1.equalsIgnoreCase("")
							&& !name2.equalsIgnoreCase("")
							&& !age2.equalsIgnoreCase("")
							&& !gender2.equalsIgnoreCase("")
							&& !berth2.equalsIgnoreCase("")
							&& !food2.equalsIgnoreCase("")
							&& !name3.equalsIgnoreCase("")
							&& !age3.equalsIgnoreCase("")
							&& !gender3.equalsIgnoreCase("")
							&& !berth3.equalsIgnoreCase("")
							&& !food3.equalsIgnoreCase("")
							&& !name4.equalsIgnoreCase("")
							&& !age4.equalsIgnoreCase("")
							&& !gender4.equalsIgnoreCase("")
							&& !berth4.equalsIgnoreCase("")
							&& !food4.equalsIgnoreCase("")
							&& !name5.equalsIgnoreCase("")
							&& !age5.equalsIgnoreCase("")
							&& !gender5.equalsIgnoreCase("")
							&& !berth5.equalsIgnoreCase("")
							&& !food5.equalsIgnoreCase("")
							&& !name6.equalsIgnoreCase("")
							&& !age6.equalsIgnoreCase("")
							&& !gender6.equalsIgnoreCase("")
							&& !berth6.equalsIgnoreCase("")
							&& !food6.equalsIgnoreCase("")) {
						if (name1.length() < 3 || name2.length() < 3
								|| name3.length() < 3 || name4.length() < 3
								|| name5.length() < 3 || name6.length() < 3) {
							showDialog("smallname");
						} else if (Integer.parseInt(age1) < 5
								|| Integer.parseInt(age2) < 5
								|| Integer.parseInt(age3) < 5
								|| Integer.parseInt(age4) < 5
								|| Integer.parseInt(age5) < 5
								|| Integer.parseInt(age6) < 5
								|| Integer.parseInt(age1) > 125
								|| Integer.parseInt(age2) > 125
								|| Integer.parseInt(age3) > 125
								|| Integer.parseInt(age4) > 125
								|| Integer.parseInt(age5) > 125
								|| Integer.parseInt(age6) > 125) {
							showDialog("smallage");
						} else {
							sms_str += " " + name1 + " " + age1 + " "
									+ senior1 + " " + berth_map.get(berth1)
									+ " " + food1.substring(0, 1) + " " + "na"
									+ " " + "na" + " " + gender1 + "-" + " "
									+ name2 + " " + age2 + " " + senior2 + " "
									+ berth_map.get(berth2) + " "
									+ food2.substring(0, 1) + " " + gender2
									+ "-" + " "
									+ name3 + " " + age3 + " " + senior3 + " "
									+ berth_map.get(berth3) + " "
									+ food3.substring(0, 1) + " " + gender3
									+ "-" + " "
									+ name4 + " " + age4 + " " + senior4 + " "
									+ berth_map.get(berth4) + " "
									+ food4.substring(0, 1) + " " + gender4
									+ "-" + " "
									+ name5 + " " + age5 + " " + senior5 + " "
									+ berth_map.get(berth5) + " "
									+ food5.substring(0, 1) + " " + gender5
									+ "-" + " "
									+ name6 + " " + age6 + " " + senior6 + " "
									+ berth_map.get(berth6) + " "
									+ food6.substring(0, 1) + " " + gender6
									+ "-";
							sms_str = sms_str.replaceAll(" Female-", " F");
							sms_str = sms_str.replaceAll(" Male-", " M");
							// save to db
							save_pass_history(name1, age1, gender1, food1,
									senior1, "", "");
							save_pass_history(name2, age2, gender2, food2,
									senior2, "", "");
							save_pass_history(name3, age3, gender3, food3,
									senior3, "", "");
							save_pass_history(name4, age4, gender4, food4,
									senior4, "", "");
							save_pass_history(name5, age5, gender5, food5,
									senior5, "", "");
							save_pass_history(name6, age6, gender6, food6,
									senior6, "", "");
							pass_name_alist.add(name1);
							pass_name_alist.add(name2);
							pass_name_alist.add(name3);
							pass_name_alist.add(name4);
							pass_name_alist.add(name5);
							pass_name_alist.add(name6);
							startPaymentOptionActivity();
						}
					} else {
						showDialog("passdetails");
					}
				}
			}


		});

	}

	/**
	 * Maps a short key to a string resource and shows it with one OK button. An unknown key shows
	 * a dialog with no message. The OK handler is empty and relies on the builder's buttons
	 * dismissing the dialog when pressed.
	 */
	private void showDialog(String type) {
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		if (type.equals("smallage")) {
			d.setMessage(getString(R.string.pass_age_check_str));
		} else if (type.equals("passdetails")) {
			d.setMessage(getString(R.string.please_enter_pass_details_str));
		} else if (type.equals("smallname")) {
			d.setMessage(getString(R.string.pass_name_less_str));
		} else if (type.equals("age")) {
			d.setMessage(getString(R.string.please_enter_age));
		} else if (type.equals("gender")) {
			d.setMessage(getString(R.string.please_select_gender));
		} else if (type.equals("seniormale")) {
			d.setMessage(getString(R.string.senior_citizen_male));
		} else if (type.equals("seniorfemale")) {
			d.setMessage(getString(R.string.senior_citizen_female));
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
	 * getCurrentFocus returns null when no view has focus, and calling getWindowToken on that null
	 * throws NullPointerException. The touch listener installed by setupUI catches it.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	/**
	 * Recurses depth-first through every descendant of the given view. EditTexts get no listener,
	 * so tapping them still brings up the keyboard; every other view, containers included, hides
	 * it.
	 */
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					try {
						hideSoftKeyboard(PassengersDetails.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning false leaves the touch unconsumed, so buttons and lists under it
					// still receive their clicks.
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	void showAlert(String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);
		alert.setNeutralButton(getString(R.string.ok_str),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alert.create();
		alert.show();
	}

	/**
	 * Fills the rows from the passenger list returned by PassengerHistory. The result code is not
	 * checked; only a non-null data intent matters. The eight lists are read by the same index, so
	 * name_alist must be present and each other list at least as long, or size or get throws.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PASS_HISTORY_REQ_CODE) {
			if(data!=null){
				// berth_alist and food_alist here are locals that shadow the fields, so the
				// pickers' option lists keep their values. The empty lists created here are
				// replaced at once by the lists from the extras.
				ArrayList<String> name_alist=new ArrayList<String>();
				ArrayList<String> age_alist=new ArrayList<String>();
				ArrayList<String> gender_alist=new ArrayList<String>();
				ArrayList<String> berth_alist=new ArrayList<String>();
				ArrayList<String> food_alist=new ArrayList<String>();
				ArrayList<String> sen_alist=new ArrayList<String>();
				ArrayList<String> id_type_alist=new ArrayList<String>();
				ArrayList<String> id_number_alist=new ArrayList<String>();
				name_alist=data.getStringArrayListExtra("name_alist");
				age_alist=data.getStringArrayListExtra("age_alist"); 
				gender_alist=data.getStringArrayListExtra("gender_alist");
				berth_alist=data.getStringArrayListExtra("berth_alist");
				food_alist=data.getStringArrayListExtra("food_alist");
				sen_alist=data.getStringArrayListExtra("sen_alist");
				id_type_alist=data.getStringArrayListExtra("id_type_alist");
				id_number_alist=data.getStringArrayListExtra("id_number_alist");
				
				// The returned name count sets the count button and row visibility the same way a
				// pick in the count dialog does. A count of 0 or above 6 changes no visibility,
				// and with 0 the continue handler then matches no branch.
				int total_pass=name_alist.size();
				no_of_pass_btn.setText(""+total_pass);
				if (total_pass == 1) {
					layout_2.setVisibility(View.GONE);
					layout_3.setVisibility(View.GONE);
					layout_4.setVisibility(View.GONE);
					layout_5.setVisibility(View.GONE);
					layout_6.setVisibility(View.GONE);
				} else if (total_pass == 2) {
					layout_2.setVisibility(View.VISIBLE);
					layout_3.setVisibility(View.GONE);
					layout_4.setVisibility(View.GONE);
					layout_5.setVisibility(View.GONE);
					layout_6.setVisibility(View.GONE);
				} else if (total_pass == 3) {
					layout_2.setVisibility(View.VISIBLE);
					layout_3.setVisibility(View.VISIBLE);
					layout_4.setVisibility(View.GONE);
					layout_5.setVisibility(View.GONE);
					layout_6.setVisibility(View.GONE);
				} else if (total_pass == 4) {
					layout_2.setVisibility(View.VISIBLE);
					layout_3.setVisibility(View.VISIBLE);
					layout_4.setVisibility(View.VISIBLE);
					layout_5.setVisibility(View.GONE);
					layout_6.setVisibility(View.GONE);
				} else if (total_pass == 5) {
					layout_2.setVisibility(View.VISIBLE);
					layout_3.setVisibility(View.VISIBLE);
					layout_4.setVisibility(View.VISIBLE);
					layout_5.setVisibility(View.VISIBLE);
					layout_6.setVisibility(View.GONE);
				} else if (total_pass == 6) {
					layout_2.setVisibility(View.VISIBLE);
					layout_3.setVisibility(View.VISIBLE);
					layout_4.setVisibility(View.VISIBLE);
					layout_5.setVisibility(View.VISIBLE);
					layout_6.setVisibility(View.VISIBLE);
				}
				// Filling runs after the visibility change and writes at most rows 1 to 6.
				enter_pass_details(name_alist, age_alist, gender_alist,
						berth_alist, food_alist, sen_alist, id_type_alist, id_number_alist);
				
			}
		}

	}

	/**
	 * Copies entry i of each list into row i+1, for up to six entries. The order inside each row
	 * matters: the age is written before the tick, because writing the age clears the tick through
	 * its watcher. Gender is also written before the tick, so the checkbox listener checks the
	 * restored age and gender.
	 */
	private void enter_pass_details(ArrayList<String> sel_name,
			ArrayList<String> sel_age, ArrayList<String> sel_gender,
			ArrayList<String> sel_berth, ArrayList<String> sel_food,
			ArrayList<String> sel_sen, ArrayList<String> sel_id_type,
			ArrayList<String> sel_id_number) {
		for(int i=0;i<sel_name.size();i++){
			if(i==0){
				name_edit_1.setText(sel_name.get(i));
				age_edit_1.setText(sel_age.get(i));
				gender_btn_1.setText(sel_gender.get(i));
				berth_btn_1.setText(sel_berth.get(i));
				food_btn_1.setText(sel_food.get(i));
				// Any stored code other than N counts as a claim. Because the age write has just
				// unchecked the box, setChecked(true) is a real change and runs the listener. The
				// listener derives M or W from the row again, or refuses with a dialog if the row
				// no longer qualifies.
				if(!sel_sen.get(i).equalsIgnoreCase("N")){
					senior_check1.setChecked(true);
				}else{
					senior_check1.setChecked(false);
				}
				// Under Ladies Quota a Male entry is blanked after the tick has been handled. The
				// empty gender then makes the continue check show the missing-details message
				// until Female is picked.
				if(quota_str.equalsIgnoreCase("Ladies Quota")){
					if(sel_gender.get(i).equalsIgnoreCase("Male")){
						gender_btn_1.setText("");
					}
				}
			}else if(i==1){
				name_edit_2.setText(sel_name.get(i));
				age_edit_2.setText(sel_age.get(i));
				gender_btn_2.setText(sel_gender.get(i));
				berth_btn_2.setText(sel_berth.get(i));
				food_btn_2.setText(sel_food.get(i));
				if(!sel_sen.get(i).equalsIgnoreCase("N")){
					senior_check2.setChecked(true);
				}else{
					senior_check2.setChecked(false);
				}
				if(quota_str.equalsIgnoreCase("Ladies Quota")){
					if(sel_gender.get(i).equalsIgnoreCase("Male")){
						gender_btn_2.setText("");
					}
				}
			}else if(i==2){
				name_edit_3.setText(sel_name.get(i));
				age_edit_3.setText(sel_age.get(i));
				gender_btn_3.setText(sel_gender.get(i));
				berth_btn_3.setText(sel_berth.get(i));
				food_btn_3.setText(sel_food.get(i));
				if(!sel_sen.get(i).equalsIgnoreCase("N")){
					senior_check3.setChecked(true);
				}else{
					senior_check3.setChecked(false);
				}
				if(quota_str.equalsIgnoreCase("Ladies Quota")){
					if(sel_gender.get(i).equalsIgnoreCase("Male")){
						gender_btn_3.setText("");
					}
				}
			}else if(i==3){
				name_edit_4.setText(sel_name.get(i));
				age_edit_4.setText(sel_age.get(i));
				gender_btn_4.setText(sel_gender.get(i));
				berth_btn_4.setText(sel_berth.get(i));
				food_btn_4.setText(sel_food.get(i));
				if(!sel_sen.get(i).equalsIgnoreCase("N")){
					senior_check4.setChecked(true);
				}else{
					senior_check4.setChecked(false);
				}
				if(quota_str.equalsIgnoreCase("Ladies Quota")){
					if(sel_gender.get(i).equalsIgnoreCase("Male")){
						gender_btn_4.setText("");
					}
				}
			}else if(i==4){
				name_edit_5.setText(sel_name.get(i));
				age_edit_5.setText(sel_age.get(i));
				gender_btn_5.setText(sel_gender.get(i));
				berth_btn_5.setText(sel_berth.get(i));
				food_btn_5.setText(sel_food.get(i));
				if(!sel_sen.get(i).equalsIgnoreCase("N")){
					senior_check5.setChecked(true);
				}else{
					senior_check5.setChecked(false);
				}
				if(quota_str.equalsIgnoreCase("Ladies Quota")){
					if(sel_gender.get(i).equalsIgnoreCase("Male")){
						gender_btn_5.setText("");
					}
				}
			}else if(i==5){
				name_edit_6.setText(sel_name.get(i));
				age_edit_6.setText(sel_age.get(i));
				gender_btn_6.setText(sel_gender.get(i));
				berth_btn_6.setText(sel_berth.get(i));
				food_btn_6.setText(sel_food.get(i));
				if(!sel_sen.get(i).equalsIgnoreCase("N")){
					senior_check6.setChecked(true);
				}else{
					senior_check6.setChecked(false);
				}
				if(quota_str.equalsIgnoreCase("Ladies Quota")){
					if(sel_gender.get(i).equalsIgnoreCase("Male")){
						gender_btn_6.setText("");
					}
				}
			}
		}
	}

	/**
	 * Inserts one passenger into history unless an equal row is already present. The loop scans
	 * every row from last to first without stopping early, comparing columns 0 to 7
	 * case-insensitively against name, age, gender, an empty value, food, senior code, ID type and
	 * ID number. Example: saving Abc, 30, Male, Veg, N with empty ID fields twice inserts one row;
	 * abc with the same fields also counts as a duplicate.
	 */
	private void save_pass_history(String name,String age,String gender,String food,
			String sen_citz,String id_type,String id_number) {
		System.out.println("name......"+name+"..."+age+"..."+gender+".."+food+".."+sen_citz+".."+id_type+".."+id_number);
		// The database is opened before the try and closed after the catch, so the close runs
		// whether or not the scan throws.
		dbManager.open();
		boolean duplicate=false;
		try{
		Cursor c = dbManager.getPassengerHistory();
		// For an empty history moveToLast returns false, so the scan is skipped and the insert
		// follows.
		if (c.moveToLast()) {
			do {
				if(c.getString(0).equalsIgnoreCase(name)
				&&c.getString(1).equalsIgnoreCase(age)
				&&c.getString(2).equalsIgnoreCase(gender)
				&&c.getString(3).equalsIgnoreCase("")
				&&c.getString(4).equalsIgnoreCase(food)
				&&c.getString(5).equalsIgnoreCase(sen_citz)
				&&c.getString(6).equalsIgnoreCase(id_type)
				&&c.getString(7).equalsIgnoreCase(id_number)){
					duplicate=true;
				}
			} while (c.moveToPrevious());
		}
		if (!duplicate) {
			dbManager.insertPassengerHistory(name, age, gender, "", food, sen_citz, id_type, id_number);
		}
		c.close();
		}catch(Exception e){
			System.out.println("ex..."+e);
			e.printStackTrace();
		}
		dbManager.close();
		}

	/**
	 * Shows the food options in a titled list and writes the pick into the food button of row pos.
	 * A pos outside 1 to 6 updates nothing, but the dialog is still dismissed.
	 */
	private void show_food_dialog(final int pos) {
		final Dialog d = new Dialog(this, R.style.PauseDialog);
		d.setContentView(R.layout.custom_dialog);
		d.setTitle(getString(R.string.select_food_pref));
		ListView lv = (ListView) d.findViewById(R.id.listView1);
		lv.setAdapter(new ArrayAdapter(this,
				R.layout.simple_list_item, food_alist));
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (pos == 1) {
					food_btn_1.setText(food_alist.get(arg2));
				} else if (pos == 2) {
					food_btn_2.setText(food_alist.get(arg2));
				} else if (pos == 3) {
					food_btn_3.setText(food_alist.get(arg2));
				} else if (pos == 4) {
					food_btn_4.setText(food_alist.get(arg2));
				} else if (pos == 5) {
					food_btn_5.setText(food_alist.get(arg2));
				} else if (pos == 6) {
					food_btn_6.setText(food_alist.get(arg2));
				}
				d.dismiss();
			}
		});
		d.show();
	}

	/**
	 * Follows the same pattern as the food picker, over berth_alist, so the choices are those set
	 * for the class in onCreate. The button stores the label, not the code; berth_map translates
	 * it only when the booking text is built.
	 */
	private void show_berth_dialog(final int pos) {
		final Dialog d = new Dialog(this, R.style.PauseDialog);
		d.setContentView(R.layout.custom_dialog);
		d.setTitle(getString(R.string.select_berth_pref));
		ListView lv = (ListView) d.findViewById(R.id.listView1);
		lv.setAdapter(new ArrayAdapter(this,
				R.layout.simple_list_item, berth_alist));
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (pos == 1) {
					berth_btn_1.setText(berth_alist.get(arg2));
				} else if (pos == 2) {
					berth_btn_2.setText(berth_alist.get(arg2));
				} else if (pos == 3) {
					berth_btn_3.setText(berth_alist.get(arg2));
				} else if (pos == 4) {
					berth_btn_4.setText(berth_alist.get(arg2));
				} else if (pos == 5) {
					berth_btn_5.setText(berth_alist.get(arg2));
				} else if (pos == 6) {
					berth_btn_6.setText(berth_alist.get(arg2));
				}
				d.dismiss();
			}
		});
		d.show();
	}

	private void show_id_dialog(int pos) {
		final Dialog d = new Dialog(this, R.style.PauseDialog);
		d.setContentView(R.layout.custom_dialog);
		d.setTitle(getString(R.string.select_id_type));
		ListView lv = (ListView) d.findViewById(R.id.listView1);
		lv.setAdapter(new ArrayAdapter(this, R.layout.simple_list_item,
				id_alist));
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				d.dismiss();
			}
		});
		d.show();
	}

	/**
	 * Writes the picked gender into row pos and then checks that row's senior claim again.
	 * Example: a row ticked as Female aged 59 holds W; switching it to Male leaves age 59 below
	 * 60, so both the tick and the code are cleared.
	 */
	private void show_gender_dialog(final int pos) {
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.custom_dialog);
		ListView lv = (ListView) d.findViewById(R.id.listView1);
		lv.setAdapter(new ArrayAdapter(PassengersDetails.this,
				android.R.layout.simple_list_item_1, gender_type_alist));
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (pos == 1) {
					gender_btn_1.setText(gender_type_alist.get(arg2));
					String gender = gender_btn_1.getText().toString();
					String age = age_edit_1.getText().toString();
					// The 0 replaces the empty age only in this local copy; the age box is not
					// changed, so no text watcher runs.
					if(age.equalsIgnoreCase("")){
						age="0";
					}
					// A gender change only withdraws a senior tick and never grants one; a kept
					// tick takes the new gender's code. An empty age counts as 0, which falls
					// below both thresholds.
					if (gender.equalsIgnoreCase("Male")
							&& Integer.parseInt(age) < 60) {
						senior1 = "N";
						senior_check1.setChecked(false);

					} else if (gender.equalsIgnoreCase("Female")
							&& Integer.parseInt(age) < 58) {
						senior1 = "N";
						senior_check1.setChecked(false);
					} else if (!senior1.equalsIgnoreCase("N")) {
						// Any gender other than Male yields W here, but gender_type_alist holds
						// only Male and Female.
						senior1 = gender.equalsIgnoreCase("Male") ? "M" : "W";
					}
				} else if (pos == 2) {
					gender_btn_2.setText(gender_type_alist.get(arg2));
					String gender = gender_btn_2.getText().toString();
					String age = age_edit_2.getText().toString();
					if(age.equalsIgnoreCase("")){
						age="0";
					}
					if (gender.equalsIgnoreCase("Male")
							&& Integer.parseInt(age) < 60) {
						senior2 = "N";
						senior_check2.setChecked(false);
					} else if (gender.equalsIgnoreCase("Female")
							&& Integer.parseInt(age) < 58) {
						senior2 = "N";
						senior_check2.setChecked(false);
					} else if (!senior2.equalsIgnoreCase("N")) {
						senior2 = gender.equalsIgnoreCase("Male") ? "M" : "W";
					}

				} else if (pos == 3) {
					gender_btn_3.setText(gender_type_alist.get(arg2));
					String gender = gender_btn_3.getText().toString();
					String age = age_edit_3.getText().toString();
					if(age.equalsIgnoreCase("")){
						age="0";
					}
					if (gender.equalsIgnoreCase("Male")
							&& Integer.parseInt(age) < 60) {
						senior3 = "N";
						senior_check3.setChecked(false);
					} else if (gender.equalsIgnoreCase("Female")
							&& Integer.parseInt(age) < 58) {
						senior3 = "N";
						senior_check3.setChecked(false);
					} else if (!senior3.equalsIgnoreCase("N")) {
						senior3 = gender.equalsIgnoreCase("Male") ? "M" : "W";
					}

				} else if (pos == 4) {
					gender_btn_4.setText(gender_type_alist.get(arg2));
					String gender = gender_btn_4.getText().toString();
					String age = age_edit_4.getText().toString();
					if(age.equalsIgnoreCase("")){
						age="0";
					}
					if (gender.equalsIgnoreCase("Male")
							&& Integer.parseInt(age) < 60) {
						senior4 = "N";
						senior_check4.setChecked(false);
					} else if (gender.equalsIgnoreCase("Female")
							&& Integer.parseInt(age) < 58) {
						senior4 = "N";
						senior_check4.setChecked(false);
					} else if (!senior4.equalsIgnoreCase("N")) {
						senior4 = gender.equalsIgnoreCase("Male") ? "M" : "W";
					}

				} else if (pos == 5) {
					gender_btn_5.setText(gender_type_alist.get(arg2));
					String gender = gender_btn_5.getText().toString();
					String age = age_edit_5.getText().toString();
					if(age.equalsIgnoreCase("")){
						age="0";
					}
					if (gender.equalsIgnoreCase("Male")
							&& Integer.parseInt(age) < 60) {
						senior5 = "N";
						senior_check5.setChecked(false);
					} else if (gender.equalsIgnoreCase("Female")
							&& Integer.parseInt(age) < 58) {
						senior5 = "N";
						senior_check5.setChecked(false);
					} else if (!senior5.equalsIgnoreCase("N")) {
						senior5 = gender.equalsIgnoreCase("Male") ? "M" : "W";
					}

				} else if (pos == 6) {
					gender_btn_6.setText(gender_type_alist.get(arg2));
					String gender = gender_btn_6.getText().toString();
					String age = age_edit_6.getText().toString();
					if(age.equalsIgnoreCase("")){
						age="0";
					}
					if (gender.equalsIgnoreCase("Male")
							&& Integer.parseInt(age) < 60) {
						senior6 = "N";
						senior_check6.setChecked(false);
					} else if (gender.equalsIgnoreCase("Female")
							&& Integer.parseInt(age) < 58) {
						senior6 = "N";
						senior_check6.setChecked(false);
					} else if (!senior6.equalsIgnoreCase("N")) {
						senior6 = gender.equalsIgnoreCase("Male") ? "M" : "W";
					}
				}
				d.dismiss();
			}
		});
		d.show();
	}

	/**
	 * Reads the journey extras again from the launching intent and forwards them, together with
	 * the passenger names and the static sms_str. Quota and boarding are read here but not
	 * forwarded as separate extras; they reach the next screen only inside the booking text.
	 */
	private void startPaymentOptionActivity() {
		source = getIntent().getStringExtra("source");
		destination = getIntent().getStringExtra("destination");
		train_number = getIntent().getStringExtra("number");
		date = getIntent().getStringExtra("date");
		date_str_formated = getIntent().getStringExtra("date_str_formated");
		class_str = getIntent().getStringExtra("class");
		quota_str = getIntent().getStringExtra("quota");
		boarding_str = getIntent().getStringExtra("boarding");
		Intent i = new Intent(PassengersDetails.this, ChoosePaymentOption.class);
		i.putExtra("source", source);
		i.putExtra("destination", destination);
		i.putExtra("number", train_number);
		i.putExtra("date", date);
		i.putExtra("date_str_formated", date_str_formated);
		i.putExtra("class", class_str);
		i.putStringArrayListExtra("pass_name_alist", pass_name_alist);
		i.putExtra("sms_str", sms_str);
		startActivity(i);
	}

	/**
	 * Analytics tracking follows the visible lifetime: activityStart here is paired with
	 * activityStop in onStop.
	 */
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
