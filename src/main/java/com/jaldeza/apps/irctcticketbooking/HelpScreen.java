/*
 * Shows the help layout; its two buttons open TermsAndPolicy and tell it, through the
 * "termspolicy" extra, whether the terms or the policy were asked for.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** Help on the app's screens, with links to the terms and the privacy policy. */
public class HelpScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_screen);
		findViewById(R.id.help_terms_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTermsAndPolicy("terms");
			}
		});
		findViewById(R.id.help_policy_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTermsAndPolicy("policy");
			}
		});
	}

	/**
	 * which is "terms" or "policy"; this screen passes nothing else.
	 */
	private void openTermsAndPolicy(String which) {
		Intent i = new Intent(HelpScreen.this, TermsAndPolicy.class);
		i.putExtra("termspolicy", which);
		startActivity(i);
	}
}
