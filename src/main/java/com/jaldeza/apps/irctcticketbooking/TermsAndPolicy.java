/*
 * Shows either the privacy policy or the terms and conditions on one screen, chosen by the
 * "termspolicy" Intent extra. Both texts are filled in from inline HTML, but only the chosen one
 * is visible, and the heading in textView1 names it. Each text view scrolls inside itself. The
 * screen reports its start and stop to analytics.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class TermsAndPolicy extends Activity {
	/**
	 * tv is the screen heading; policy_txt and tnc_txt hold the two documents, and one of them is
	 * hidden.
	 */
	TextView tv, policy_txt, tnc_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.termsandpolicy);
		tv = (TextView) findViewById(R.id.textView1);
		policy_txt = (TextView) findViewById(R.id.policy_txt);
		tnc_txt = (TextView) findViewById(R.id.tnc_txt);

		// Only the value "policy", in any letter case, selects the privacy policy; any other
		// value, such as "terms", shows the terms and conditions.
		if (getIntent().getStringExtra("termspolicy")
				.equalsIgnoreCase("policy")) {
			tv.setText("Privacy Policy");
			policy_txt.setVisibility(View.VISIBLE);
			// GONE rather than INVISIBLE, so the hidden text takes no space in the layout.
			tnc_txt.setVisibility(View.GONE);
		} else {
			tv.setText("Terms and Conditions");
			policy_txt.setVisibility(View.GONE);
			tnc_txt.setVisibility(View.VISIBLE);
		}
		// Html.fromHtml turns the markup into styled text, so headings and paragraphs show
		// formatted rather than as raw tags.
		policy_txt
				.setText(Html
						.fromHtml(""
								+ "<h2>PRIVACY POLICY</h2></n>"
								+ "<p>This Privacy Policy (“Policy”) governs the manner in which Acme Mobile Pvt Ltd (the “Company” or “We”) collects, uses, maintains and discloses information collected from the users (each, a “User”) of various services (“Services”) provided by the Company, either through telecom operator or Company website or Services.</p>"
								+ "<h2>What we collect</h2></n>"
								+ "We may collect personal information from User in a variety of ways, including, but not limited to, when User access and uses the Services and in connection with other activities, services, features or resources we make available on the Services. User may be asked for, as appropriate, name, email address, address, phone number, credit card information, demographic information such as postcode, preferences and interests etc. We will collect personal identification from User only if they voluntarily submit such information to us. User can always refuse to supply personal information, except that it may prevent them engaging in certain Services related activities."
								+ "</n><p>For detailed Privacy Policy , please visit <a href=\"http://www.acme-mobile.example\">www.acme-mobile.example</a>"));
		// Lets the text scroll within the view when it is longer than the space the layout gives
		// it.
		policy_txt.setMovementMethod(new ScrollingMovementMethod());

		// Set even when this view is hidden, so both views are filled whichever one is shown.
		tnc_txt
				.setText(Html
						.fromHtml(""
								+ "<h2>INTRODUCTION</h2></n>"
								+ "<p>These are the terms and conditions relating to the use of the following:"
								+ " Our website (www.acme-mobile.example) (“Website”) Our mobile "
								+ "applications for devices using iphone OS, android OS and other OS (“Applications”)"
								+ " Our mobile based services and applications accessible on or through this Website "
								+ "or the network of the telecom operators on various mobile platforms, including "
								+ "but not limited on SMS, IVR, USSD, WAP, Internet, GPRS, 3G, 4G, Cloud and Server"
								+ " based platforms (“Services”). This Website is operated and the Applications and "
								+ "the Services are provided by Acme Mobile Pvt Ltd, its subsidiaries and affiliate "
								+ "companies. (collectively referred to as “ACME” or “We” or “Us”). We will refer to the Website,"
								+ " Applications and Services together as “ACME Media” (and by referring the ACME Media,"
								+ " we intend also to refer to any data, information, content or other material contained in, "
								+ "or accessible via, the ACME Media). Areas of ACME Media may have different terms and "
								+ "conditions of use posted in such areas. If there is conflict between Term and conditions "
								+ "herein and the terms and conditions of use posted for a specific area of ACME Media, "
								+ "the latter shall have precedence with respect to your use of that area of ACME Media.</p>"
								+ "For detailed Terms and Conditions , please visit <a href=\"http://www.acme-mobile.example\">www.acme-mobile.example</a>"));
		tnc_txt.setMovementMethod(new ScrollingMovementMethod());
	}

	/**
	 * Analytics start and stop are paired across onStart and onStop, so the tracked visit spans
	 * the time the screen is visible.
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
