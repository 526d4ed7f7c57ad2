/*
 * Shows a payment summary built from the values passed in by the previous screen, adding the
 * train's name looked up by its number in the local database. The pay button sends every received
 * value on to MakePayment under the same keys. Pressing back asks for confirmation, and on quit
 * closes this screen and opens BookingDetails.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class PaymentDetails extends Activity
{
	/**
	 * Each value is read from the launching intent under a fixed key, and the pay button forwards
	 * it under that same key.
	 */
	String trans_id,ticket_amount,service_charge,total_amount,seat,source,destination,train_number,date,date_str_formated,class_str,paymentoption;
	Button help_btn,pay_btn;
	TextView trans_id_txt,ticket_amount_txt,service_charge_txt,total_amount_txt,seat_txt;
	ArrayList<String> pass_name_alist;
	MarqueeButton train_txt;
	MyDatabaseManager dbManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_details);
		pass_name_alist = new ArrayList<String>();
		help_btn =(Button)findViewById(R.id.help_btn);
        help_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			  HelpDialog dailog = new HelpDialog();
		      dailog.showDialog(PaymentDetails.this);
				
			}
		});
        Button home_btn =(Button)findViewById(R.id.home_btn);
        home_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(PaymentDetails.this, MenuScreen.class);
				startActivity(i);
				
			}
		});
		trans_id = getIntent().getStringExtra("trans_id");
		ticket_amount = getIntent().getStringExtra("ticket_amount");
		service_charge = getIntent().getStringExtra("service_charge");
		total_amount = getIntent().getStringExtra("total_amount");
		seat = getIntent().getStringExtra("seat");
		source = getIntent().getStringExtra("source");
		destination = getIntent().getStringExtra("destination");
		train_number = getIntent().getStringExtra("number");
		date = getIntent().getStringExtra("date");
		date_str_formated = getIntent().getStringExtra("date_str_formated");
		class_str = getIntent().getStringExtra("class");
		// Replaces the empty list created at the start of onCreate with the list passed in, which
		// is forwarded unchanged.
		pass_name_alist = getIntent().getStringArrayListExtra("pass_name_alist");
		paymentoption = getIntent().getStringExtra("paymentoption");
		
		trans_id_txt = (TextView) findViewById(R.id.trans_id);
		ticket_amount_txt = (TextView) findViewById(R.id.ticket_amount);
		service_charge_txt = (TextView) findViewById(R.id.service_charge);
		total_amount_txt = (TextView) findViewById(R.id.total_amount);
		seat_txt = (TextView) findViewById(R.id.seat);
		train_txt = (MarqueeButton) findViewById(R.id.train_name_txt);
		
		trans_id_txt.setText(trans_id);
		ticket_amount_txt.setText(ticket_amount);
		service_charge_txt.setText(service_charge);
		total_amount_txt.setText(total_amount);
		seat_txt.setText(seat);
		
		// The label stays empty when no train row matches or the lookup fails. When a row matches,
		// it reads "<name> - <number>".
		String temp = new String();
		dbManager = new MyDatabaseManager(PaymentDetails.this);
		
		// Both the success path and the catch close the database, so the connection is not left
		// open either way.
		try
		{
			dbManager.open();
			Cursor c = dbManager.getTrainNameFromNumber(train_number);
			if(c.moveToFirst())
			{
				temp = c.getString(0)+" - "+train_number;
			}
			c.close();
			dbManager.close();
		}  
		catch(Exception e)
		{
			dbManager.close();
			
		}
		
		train_txt.setText(temp);
		
		pay_btn = (Button) findViewById(R.id.pay_btn);
		pay_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
				// Forwards every received value, including the passenger names, so MakePayment
				// sees the same data that this screen showed.
				Intent i = new Intent(PaymentDetails.this, MakePayment.class);
				i.putExtra("trans_id", trans_id);
				i.putExtra("ticket_amount", ticket_amount);
				i.putExtra("service_charge", service_charge);
				i.putExtra("total_amount", total_amount);
				i.putExtra("seat", seat);
				i.putExtra("source", source);
				i.putExtra("destination", destination);
				i.putExtra("number", train_number);
				i.putExtra("date", date);
				i.putExtra("date_str_formated", date_str_formated);
				i.putExtra("class", class_str);
				i.putStringArrayListExtra("pass_name_alist", pass_name_alist);
				i.putExtra("paymentoption", paymentoption);
				startActivity(i);
				
			}
		});
	}
	// on key back
    @Override
    public void onBackPressed() 
    {
    	// Back does not close the screen at once. Cancel only dismisses the dialog, and only quit
    	// leaves.
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setMessage(getString(R.string.quit_current_process));
    	alert.setNegativeButton(getString(R.string.cancel_str), new DialogInterface.OnClickListener() 
    	{
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
				
			}
		});
    	alert.setPositiveButton(getString(R.string.quit_str), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Quitting closes this screen and opens BookingDetails.
				finish();
				Intent i = new Intent(PaymentDetails.this,BookingDetails.class);
				startActivity(i);
			}
		});
    	alert.create();
    	alert.show();
    }
    @Override
	  public void onStart()
	  {
	    super.onStart();
	    // Analytics tracking is paired with onStop.
	    EasyTracker.getInstance(this).activityStart(this);  
	  }

	  @Override
	  public void onStop()
	  {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this); 
	  }
}
