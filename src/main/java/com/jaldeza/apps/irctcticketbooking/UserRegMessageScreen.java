/*
 * Offers two ways on: registering as a new user in NewUserReg, or going on to BookingDetails.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Shown before the first booking: booking by SMS needs a railway user id registered with this
 * mobile number. The user registers first or goes on to the booking.
 */
public class UserRegMessageScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_reg_message);
		findViewById(R.id.user_reg_register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserRegMessageScreen.this, NewUserReg.class));
				// finish() drops this screen, so Back from the next one skips it; the continue
				// button does the same.
				finish();
			}
		});
		findViewById(R.id.user_reg_continue_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserRegMessageScreen.this, BookingDetails.class));
				finish();
			}
		});
	}
}
