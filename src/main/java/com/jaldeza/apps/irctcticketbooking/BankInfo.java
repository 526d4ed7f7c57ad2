/*
 * Lets the user pick a bank from a spinner and shows that bank's instructions for getting either
 * an OTP or an MMID, chosen by the content extra. readData fills three parallel lists from the
 * bank.xml asset through ParseClass. onCreate then puts a placeholder at index 0 of all three
 * lists, so a spinner position indexes every list alike.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BankInfo extends Activity {
	Spinner spinner;
	ArrayList<String> banknamelsit;
	TextView bank_info_txt,heading_txt;
	String content;
	ArrayList<String> mmid_alist ,otp_alist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_info);
		 heading_txt = (TextView)findViewById(R.id.heading_txt);
		bank_info_txt = (TextView)findViewById(R.id.bank_details);
		
		content = getIntent().getStringExtra("content");
		
		// Any content value other than "otp", in any letter case, selects MMID; a missing extra
		// throws NullPointerException.
		if(content.equalsIgnoreCase("otp")){
			heading_txt.setText("How to get OTP");
		}else{
			heading_txt.setText("How to get MMID");
		}
		
		
		mmid_alist = new ArrayList<String>();
		otp_alist = new ArrayList<String>();
		banknamelsit = new ArrayList<String>();
		readData();
		
		
		// Inserting at index 0 of all three lists keeps them aligned: position 0 is the "Select
		// Bank" prompt with empty instructions, and the bank at parsed index k moves to position k
		// + 1.
		banknamelsit.add(0, "Select Bank");
		mmid_alist.add(0, "");
		otp_alist.add(0, "");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, banknamelsit);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner = (Spinner)findViewById(R.id.spinner1);
		spinner.setAdapter(adapter);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				if(content.equalsIgnoreCase("otp")){
					bank_info_txt.setText(otp_alist.get(arg2));
				}else{
				bank_info_txt.setText(mmid_alist.get(arg2));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	public void readData() {
		try {
			SAXParserFactory parseFactory = SAXParserFactory.newInstance();
			SAXParser xmlParser = parseFactory.newSAXParser();
			XMLReader xmlIn = xmlParser.getXMLReader();
			ParseClass parsexml = new ParseClass();
			xmlIn.setContentHandler(parsexml);
			InputStream input = getAssets().open("bank.xml");
			InputStreamReader xmlStream = new InputStreamReader(input);
			BufferedReader Buff = new BufferedReader(xmlStream);
			xmlIn.parse(new InputSource(Buff));
			Buff.close();

			// The lists are replaced only after a full parse. If opening or parsing throws, the
			// empty lists from onCreate remain and the spinner shows just the placeholder.
			otp_alist = parsexml.getOtpList();
			banknamelsit = parsexml.getBankList();
			mmid_alist = parsexml.getMmidList();
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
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

}
