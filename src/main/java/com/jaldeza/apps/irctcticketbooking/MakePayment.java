/*
 * Collects payment details for a pending booking, sends them as a command SMS and waits for the
 * reply SMS that completes the booking. onCreate reads the booking extras from the launching
 * Intent and shows the input boxes for the chosen payment option. It also wires the Continue
 * button, which validates the inputs, builds a PAY command and shows it for confirmation; Send
 * hands a PAYTA version to sendSMS on a worker thread. sendSMS waits for the send-result
 * broadcast; on success it records the send time and starts mTimer, whose ticks call listenSMS to
 * poll the inbox. A qualifying reply goes to handler, which stops the wait and either parses the
 * booking fields and opens SuccessfulBooking or shows the reply as an alert.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * State lives in fields because the listeners, the SMS receiver, the timer and the handlers all
 * read and write it after onCreate has returned.
 */
public class MakePayment extends Activity {

	EditText mmid_edit;
	EditText otp_edit;
	EditText user_id_edit;
	TextView trans_id_txt;

	EditText icici_acc_edit;
	EditText mpesa_acc_pin_edit;
	EditText mobikwik_otp_edit;
	EditText mobile_edit;

	RelativeLayout mmid_layout;
	ProgressDialog dialog;
	BroadcastReceiver bReceiver;
	Button continue_btn;
	/**
	 * Command text: Continue builds it, Send rewrites it to start with PAYTA, and the worker
	 * thread sends it.
	 */
	String sms_str;
	Button help_btn;
	ImageView mmid_info;
	ImageView otp_info;
	int toogle;

	/**
	 * Booking extras read from the launching Intent; onCreate later extends train_number, source
	 * and destination with names from the database.
	 */
	String trans_id;
	String ticket_amount;
	String service_charge;
	String total_amount;
	String seat;
	String source;
	String destination;
	String train_number;
	String date;
	String class_str;
	String date_str_formated;

	RelativeLayout otp_lay;
	ArrayList<String> payment_alist;
	MyDatabaseManager dbManager;

	private CountDownTimer mTimer;
	/**
	 * The chosen option, set first from the Intent extra and then by the option rows; both the
	 * Continue checks and the command format branch on it. Being static, it is shared by every
	 * instance.
	 */
	static String paymentoption;

	/**
	 * Replaced on every onCreate; listenSMS posts the reply body here with what 200.
	 */
	public static Handler handler;
	/**
	 * Reacts only to what 1000 by reading MyUtils.MOBIKWIK_OTP; being public static, code outside
	 * this class can post to it.
	 */
	public static Handler mobiHandler;
	/**
	 * Time at which the command SMS was confirmed sent; listenSMS ignores inbox messages dated at
	 * or before it. It stays 0 until the first successful send.
	 */
	private static long currentTimeInMillis;

	/**
	 * Fields parsed out of the reply SMS and passed to SuccessfulBooking; each becomes empty when
	 * its markers are missing.
	 */
	private String pnr_str;
	private String ticket_no_str;
	private String booking_status_str;
	private String ticket_amount_str;
	private String sc_str;
	private String source_str;
	private String dest_str;
	private String doj_str;
	private String sch_dep_str;
	SharedPreferences pref;
	LinearLayout layout_imps;
	LinearLayout coming_soon_layout;
	LinearLayout imps_lay_radio;
	LinearLayout icici_lay_radio;
	LinearLayout mpesa_lay_radio;
	RelativeLayout help_txt_lay;
	ArrayList<String> pass_name_alist;
	RelativeLayout icici_acc_layout;
	RelativeLayout mpesa_acc_layout;
	RelativeLayout mobikwik_layout;
	ImageView radio_imps;
	ImageView radio_icici;
	ImageView radio_mpesa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_payment);
		// Run on the root view so that touching any non-text view hides the keyboard.
		setupUI(findViewById(R.id.parent));
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// Two banner frames alternate every 1000 ms in a looping AnimationDrawable.
		BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.banner1);
		BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.banner2);
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(frame1, 1000);
		animation.addFrame(frame2, 1000);

		animation.setOneShot(false);
		animation.start();
		Button home_btn = (Button) findViewById(R.id.home_btn);
		home_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MakePayment.this, MenuScreen.class);
				startActivity(i);
			}
		});

		radio_imps = (ImageView) findViewById(R.id.radio_imps);
		radio_icici = (ImageView) findViewById(R.id.radio_icici);
		radio_mpesa = (ImageView) findViewById(R.id.radio_mpesa);
		imps_lay_radio = (LinearLayout) findViewById(R.id.imps_lay_radio);
		icici_lay_radio = (LinearLayout) findViewById(R.id.icici_lay_radio);
		mpesa_lay_radio = (LinearLayout) findViewById(R.id.mpesa_lay_radio);
		pass_name_alist = new ArrayList<String>();
		// Passenger names are only carried through to SuccessfulBooking.
		pass_name_alist = getIntent().getStringArrayListExtra("pass_name_alist");
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		help_txt_lay = (RelativeLayout) findViewById(R.id.help_txt_lay);
		layout_imps = (LinearLayout) findViewById(R.id.layout_imps);
		coming_soon_layout = (LinearLayout) findViewById(R.id.coming_soon_layout);
		trans_id_txt = (TextView) findViewById(R.id.trans_id);
		mmid_edit = (EditText) findViewById(R.id.mmid_edit);
		otp_edit = (EditText) findViewById(R.id.otp_edit);
		user_id_edit = (EditText) findViewById(R.id.userod_edit);

		icici_acc_edit = (EditText) findViewById(R.id.icici_acc_edit);
		mpesa_acc_pin_edit = (EditText) findViewById(R.id.mpesa_acc_pin_edit);
		mobikwik_otp_edit = (EditText) findViewById(R.id.mobikwik_otp_edit);
		mobile_edit = (EditText) findViewById(R.id.mobile_edit);

		otp_lay = (RelativeLayout) findViewById(R.id.otp_layout);
		mmid_layout = (RelativeLayout) findViewById(R.id.mmid_layout);

		icici_acc_layout = (RelativeLayout) findViewById(R.id.icici_acc_layout);
		mpesa_acc_layout = (RelativeLayout) findViewById(R.id.mpesa_acc_layout);
		mobikwik_layout = (RelativeLayout) findViewById(R.id.mobikwik_layout);

		paymentoption = getIntent().getStringExtra("paymentoption");
		// Each option shows its own input boxes and hides the others. The row click listeners
		// below repeat the same visibility sets, so a layout change must be made in both places. A
		// missing paymentoption extra makes this call throw.
		if (paymentoption.equalsIgnoreCase("IMPS")) {
			layout_imps.setVisibility(View.VISIBLE);
			coming_soon_layout.setVisibility(View.GONE);
			otp_lay.setVisibility(View.VISIBLE);
			mmid_layout.setVisibility(View.VISIBLE);
			icici_acc_layout.setVisibility(View.GONE);
			help_txt_lay.setVisibility(View.GONE);
			mpesa_acc_layout.setVisibility(View.GONE);
			mobikwik_layout.setVisibility(View.GONE);

			radio_imps.setBackgroundResource(R.drawable.radio_btn_select);
			radio_icici.setBackgroundResource(R.drawable.radio_btn);
			radio_mpesa.setBackgroundResource(R.drawable.radio_btn);

		} else if (paymentoption.equalsIgnoreCase("ICICI Bank")) {
			layout_imps.setVisibility(View.VISIBLE);
			coming_soon_layout.setVisibility(View.GONE);
			otp_lay.setVisibility(View.GONE);
			mmid_layout.setVisibility(View.GONE);
			icici_acc_layout.setVisibility(View.VISIBLE);
			help_txt_lay.setVisibility(View.VISIBLE);
			mpesa_acc_layout.setVisibility(View.GONE);
			mobikwik_layout.setVisibility(View.GONE);
			radio_imps.setBackgroundResource(R.drawable.radio_btn);
			radio_icici.setBackgroundResource(R.drawable.radio_btn_select);
			radio_mpesa.setBackgroundResource(R.drawable.radio_btn);

		} else if (paymentoption.equalsIgnoreCase("MPesa")) {
			layout_imps.setVisibility(View.VISIBLE);
			coming_soon_layout.setVisibility(View.GONE);
			otp_lay.setVisibility(View.GONE);
			mmid_layout.setVisibility(View.GONE);
			icici_acc_layout.setVisibility(View.GONE);
			help_txt_lay.setVisibility(View.GONE);
			mpesa_acc_layout.setVisibility(View.VISIBLE);
			mobikwik_layout.setVisibility(View.GONE);
			radio_imps.setBackgroundResource(R.drawable.radio_btn);
			radio_icici.setBackgroundResource(R.drawable.radio_btn);
			radio_mpesa.setBackgroundResource(R.drawable.radio_btn_select);

		} else if (paymentoption.equalsIgnoreCase("Mobikwik")) {
			layout_imps.setVisibility(View.VISIBLE);
			coming_soon_layout.setVisibility(View.GONE);
			otp_lay.setVisibility(View.GONE);
			mmid_layout.setVisibility(View.GONE);
			icici_acc_layout.setVisibility(View.GONE);
			help_txt_lay.setVisibility(View.GONE);
			mpesa_acc_layout.setVisibility(View.GONE);
			mobikwik_layout.setVisibility(View.VISIBLE);
			radio_imps.setBackgroundResource(R.drawable.radio_btn);
			radio_icici.setBackgroundResource(R.drawable.radio_btn);
			radio_mpesa.setBackgroundResource(R.drawable.radio_btn_select);

			// A six-character value is taken as the OTP and filled in. Any other non-empty value
			// is treated as a message and shown. An empty value is ignored.
			if (MyUtils.MOBIKWIK_OTP.length() == 6) {
				mobikwik_otp_edit.setText(MyUtils.MOBIKWIK_OTP);
			} else if (MyUtils.MOBIKWIK_OTP.length() != 0) {
				showAlert(MyUtils.MOBIKWIK_OTP);
			}
		}
		// Tapping an option row switches paymentoption and the visible boxes without clearing
		// anything, so hidden boxes keep the text already entered.
		imps_lay_radio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radio_imps.setBackgroundResource(R.drawable.radio_btn_select);
				radio_icici.setBackgroundResource(R.drawable.radio_btn);
				radio_mpesa.setBackgroundResource(R.drawable.radio_btn);
				paymentoption = "IMPS";
				layout_imps.setVisibility(View.VISIBLE);
				coming_soon_layout.setVisibility(View.GONE);
				otp_lay.setVisibility(View.VISIBLE);
				mmid_layout.setVisibility(View.VISIBLE);
				icici_acc_layout.setVisibility(View.GONE);
				help_txt_lay.setVisibility(View.GONE);
				mpesa_acc_layout.setVisibility(View.GONE);
				mobikwik_layout.setVisibility(View.GONE);

			}
		});

		icici_lay_radio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radio_imps.setBackgroundResource(R.drawable.radio_btn);
				radio_icici.setBackgroundResource(R.drawable.radio_btn_select);
				radio_mpesa.setBackgroundResource(R.drawable.radio_btn);

				paymentoption = "ICICI Bank";
				layout_imps.setVisibility(View.VISIBLE);
				coming_soon_layout.setVisibility(View.GONE);

				otp_lay.setVisibility(View.GONE);
				mmid_layout.setVisibility(View.GONE);
				icici_acc_layout.setVisibility(View.VISIBLE);
				help_txt_lay.setVisibility(View.VISIBLE);
				mpesa_acc_layout.setVisibility(View.GONE);
				mobikwik_layout.setVisibility(View.GONE);

			}
		});

		mpesa_lay_radio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radio_imps.setBackgroundResource(R.drawable.radio_btn);
				radio_icici.setBackgroundResource(R.drawable.radio_btn);
				radio_mpesa.setBackgroundResource(R.drawable.radio_btn_select);

				paymentoption = "MPesa";
				layout_imps.setVisibility(View.VISIBLE);
				coming_soon_layout.setVisibility(View.GONE);

				otp_lay.setVisibility(View.GONE);
				mmid_layout.setVisibility(View.GONE);
				icici_acc_layout.setVisibility(View.GONE);
				help_txt_lay.setVisibility(View.GONE);
				mpesa_acc_layout.setVisibility(View.VISIBLE);
				mobikwik_layout.setVisibility(View.GONE);

			}
		});

		help_btn = (Button) findViewById(R.id.help_btn);
		help_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				HelpDialog dailog = new HelpDialog();
				dailog.showDialog(MakePayment.this);
			}
		});

		pnr_str = new String();
		ticket_no_str = new String();
		booking_status_str = new String();
		ticket_amount_str = new String();
		sc_str = new String();
		source_str = new String();
		dest_str = new String();
		doj_str = new String();
		sch_dep_str = new String();

		// Prefills the user id saved by the last Continue that passed validation.
		String tempuser_id = pref.getString("IRCTCUSERID", "").trim();
		user_id_edit.setText(tempuser_id);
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

		// Polls the inbox once a second for up to 600000 ms (ten minutes). It is started only by
		// the send receiver after a successful send. On finish the progress dialog is dismissed,
		// which ends the wait without a result.
		mTimer = new CountDownTimer(600000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				listenSMS();
			}

			@Override
			public void onFinish() {
				System.out.println("timer finish................");
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		trans_id_txt.setText(trans_id);
		dbManager = new MyDatabaseManager(this);
		// Replaces each code with "Name - code" when a row is found; for example, source ABC with
		// a station row Alpha becomes "Alpha - ABC". Any failure leaves the remaining values as
		// plain codes.
		try {
			dbManager.open();
			Cursor c = dbManager.getTrainNameFromNumber(train_number);
			if (c.moveToFirst()) {
				train_number = c.getString(0) + " - " + train_number;
			}
			c.close();
			c = dbManager.getStationNameFromCode(source);
			if (c.moveToFirst()) {
				source = c.getString(0) + " - " + source;
			}
			c.close();
			c = dbManager.getStationNameFromCode(destination);
			if (c.moveToFirst()) {
				destination = c.getString(0) + " - " + destination;
			}
			c.close();
			dbManager.close();

		} catch (Exception e) {

		}

		// Handles the reply found by listenSMS. A reply containing PNR is split into booking
		// fields and opens SuccessfulBooking; any other reply is shown as an alert.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 200) {

					// The progress dialog and the timer are stopped first, so no further polling
					// fires once a reply has been taken.
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						mTimer.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}

					String MESSAGE_CONTENT = msg.obj.toString();

					System.out.println("msg resp..................." + MESSAGE_CONTENT);
					if (MESSAGE_CONTENT.contains("PNR")) {

						try {
							// Each field is the text between its own marker and the next marker,
							// then everything after the first colon, trimmed. For example, "PNR :
							// 1234 Ticket No : 56" gives "PNR : 1234 " and then "1234". If either
							// marker is missing, indexOf returns -1, substring throws and the
							// field becomes empty.
							pnr_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("PNR"), MESSAGE_CONTENT.indexOf("Ticket No"));
							pnr_str = pnr_str.substring(pnr_str.indexOf(":") + 1).trim();
							System.out.println("pnr......................" + pnr_str);
						} catch (Exception e) {
							e.printStackTrace();
							pnr_str = "";
						}

						try {

							try {
								// The markers must appear in this order in the reply. A later
								// marker that comes before an earlier one also makes substring
								// throw, which empties only that field.
								ticket_no_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Ticket No"), MESSAGE_CONTENT.indexOf("Booking Status"));
								ticket_no_str = ticket_no_str.substring(ticket_no_str.indexOf(":") + 1).trim();
								System.out.println("ticket_no_str......................" + ticket_no_str);
							} catch (Exception e) {
								e.printStackTrace();
								ticket_no_str = "";
							}

							try {
								booking_status_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Booking Status"), MESSAGE_CONTENT.indexOf("Class :"));
								booking_status_str = booking_status_str.substring(booking_status_str.indexOf(":") + 1).trim();
								System.out.println("booking_status_str......................" + booking_status_str);
							} catch (Exception e) {
								e.printStackTrace();
								booking_status_str = "";
							}

							try {
								ticket_amount_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Ticket Amt"), MESSAGE_CONTENT.indexOf("SC:"));
								ticket_amount_str = ticket_amount_str.substring(ticket_amount_str.indexOf(":") + 1).trim();
								System.out.println("ticket_amount_str......................" + ticket_amount_str);
							} catch (Exception e) {
								e.printStackTrace();
								ticket_amount_str = "";
							}

							try {
								sc_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("SC:"), MESSAGE_CONTENT.indexOf("Src Stn:"));
								sc_str = sc_str.substring(sc_str.indexOf(":") + 1).trim();
								System.out.println("sc_str......................" + sc_str);
							} catch (Exception e) {
								e.printStackTrace();
								sc_str = "";
							}

							try {
								source_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Src Stn:"), MESSAGE_CONTENT.indexOf("Dst:"));
								source_str = source_str.substring(source_str.indexOf(":") + 1).trim();
								System.out.println("source_str......................" + source_str);
							} catch (Exception e) {
								e.printStackTrace();
								source_str = "";
							}

							try {
								dest_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Dst:"), MESSAGE_CONTENT.indexOf("DOJ :"));
								dest_str = dest_str.substring(dest_str.indexOf(":") + 1).trim();
								System.out.println("dest_str......................" + dest_str);
							} catch (Exception e) {
								e.printStackTrace();
								dest_str = "";
							}

							try {
								doj_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("DOJ :"), MESSAGE_CONTENT.indexOf("Shd Dep"));
								doj_str = doj_str.substring(doj_str.indexOf(":") + 1).trim();
								System.out.println("doj_str......................" + doj_str);
							} catch (Exception e) {
								e.printStackTrace();
								doj_str = "";
							}

							try {
								// "Shd Dep" is seven characters, so indices 8 to 13 skip it plus
								// one separator and keep six characters. For example, "Shd
								// Dep:10:30 ..." gives "10:30 " and then "10:30". If fewer than 14
								// characters follow the marker, the field is empty.
								sch_dep_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Shd Dep"));
								sch_dep_str = sch_dep_str.substring(8, 14).trim();
								System.out.println("sch_dep_str......................" + sch_dep_str);
							} catch (Exception e) {
								e.printStackTrace();
								sch_dep_str = "";
							}

						} catch (Exception e) {
							pnr_str = "";
							ticket_no_str = "";
							booking_status_str = "";
							ticket_amount_str = "";
							sc_str = "";
							source_str = "";
							dest_str = "";
							doj_str = "";
							sch_dep_str = "";
						}

						// Passenger names from the launching Intent travel on unchanged.
						Intent i = new Intent(MakePayment.this, SuccessfulBooking.class);
						i.putExtra("pnr_str", pnr_str);
						i.putExtra("ticket_no_str", ticket_no_str);
						i.putExtra("booking_status_str", booking_status_str);
						i.putExtra("ticket_amount_str", ticket_amount_str);
						i.putExtra("sc_str", sc_str);
						i.putExtra("source_str", source_str);
						i.putExtra("dest_str", dest_str);
						i.putExtra("doj_str", doj_str);
						i.putExtra("sch_dep_str", sch_dep_str);
						i.putStringArrayListExtra("pass_name_alist", pass_name_alist);
						startActivity(i);

					} else {
						showAlert(MESSAGE_CONTENT);
					}

				}
			}
		};
		// Fills the OTP box when MyUtils.MOBIKWIK_OTP has six characters. Any other value,
		// including an empty one, is shown as an alert, unlike the check in onCreate, which skips
		// empty values.
		mobiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 1000) {
					if (MyUtils.MOBIKWIK_OTP.length() == 6) {
						mobikwik_otp_edit.setText(MyUtils.MOBIKWIK_OTP);
					} else {

						showAlert(MyUtils.MOBIKWIK_OTP);
					}
				}
			}
		};

		MarqueeButton train_txt = (MarqueeButton) findViewById(R.id.train_name_txt);
		TextView from_txt = (TextView) findViewById(R.id.from_txt);
		TextView to_txt = (TextView) findViewById(R.id.to_txt);
		TextView date_txt = (TextView) findViewById(R.id.date_txt);
		TextView class_txt = (TextView) findViewById(R.id.class_txt);
		TextView amount = (TextView) findViewById(R.id.amount_txt);
		TextView seat_txt = (TextView) findViewById(R.id.seat_txt);

		train_txt.setText(train_number);
		from_txt.setText(source);
		to_txt.setText(destination);
		date_txt.setText(date_str_formated);
		class_txt.setText(class_str);
		amount.setText(total_amount);
		seat_txt.setText(seat);

		continue_btn = (Button) findViewById(R.id.continue_btn);
		continue_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run top to bottom and only the first failure is reported. The
				// option-specific checks come before the user id and the mobile number, which
				// every option needs. For example, a 5-character account number fails with
				// validacc, while a 6-character one moves on to the user id check.
				if (paymentoption.equalsIgnoreCase("IMPS") && mmid_edit.getText().toString().equalsIgnoreCase("")) {
					showDialog("mmid");
				} else if (paymentoption.equalsIgnoreCase("IMPS") && otp_edit.getText().toString().equalsIgnoreCase("")) {
					showDialog("otp");
				} else if (paymentoption.equalsIgnoreCase("ICICI Bank") && icici_acc_edit.getText().toString().equalsIgnoreCase("")) {
					showDialog("icici");
				} else if (paymentoption.equalsIgnoreCase("ICICI Bank") && icici_acc_edit.getText().toString().length() < 6) {
					showDialog("validacc");
				} else if (paymentoption.equalsIgnoreCase("Mpesa") && mpesa_acc_pin_edit.getText().toString().equalsIgnoreCase("")) {
					showDialog("mpesa");
				} else if (paymentoption.equalsIgnoreCase("Mpesa") && mpesa_acc_pin_edit.getText().toString().length() < 4) {
					showDialog("validmpesa");
				} else if (paymentoption.equalsIgnoreCase("Mobikwik")
						&& mobikwik_otp_edit.getText().toString().equalsIgnoreCase("")) {
					showDialog("mobikwik");
				} else if (paymentoption.equalsIgnoreCase("Mobikwik") && mobikwik_otp_edit.getText().toString().length() < 6) {
					showDialog("validmobikwik");
				} else if (user_id_edit.getText().toString().equalsIgnoreCase("")) {
					showDialog("userid");
				} else if (mobile_edit.getText().toString().length() < 10) {
					showDialog("mobile");

				} else {

					// The user id is saved before sending, so it is prefilled next time even if
					// the send fails.
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("IRCTCUSERID", user_id_edit.getText().toString());
					edit.commit();

					// The IMPS form is the default and is overwritten for the other options. For
					// example, trans_id T1, MMID 1234567, OTP 123456, mobile 9876543210 and user
					// u1 give "PAY T1 imps 1234567 123456 919876543210 u1".
					sms_str = "PAY " + trans_id + " " + "imps" + " " + mmid_edit.getText().toString() + " " + otp_edit.getText().toString()
							+ " " + "91" + mobile_edit.getText().toString() + " " + user_id_edit.getText().toString();

					if (paymentoption.equals("ICICI Bank")) {
						sms_str = "PAY " + trans_id + " " + "icici" + " " + icici_acc_edit.getText().toString() + " " + "91"
								+ mobile_edit.getText().toString() + " " + user_id_edit.getText().toString();
					} else if (paymentoption.equals("MPesa")) {
						sms_str = "PAY " + trans_id + " " + "mpesa" + " " + mpesa_acc_pin_edit.getText().toString() + " " + "91"
								+ mobile_edit.getText().toString() + " " + user_id_edit.getText().toString();
					} else if (paymentoption.equals("Mobikwik")) {
						sms_str = "PAY " + trans_id + " " + "mobi" + " " + mobikwik_otp_edit.getText().toString() + " " + "91"
								+ mobile_edit.getText().toString() + " " + user_id_edit.getText().toString();
					}

					// The command is shown read-only for confirmation. Edit only closes the dialog
					// and leaves the form as it is.
					final Dialog d = new Dialog(MakePayment.this);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					d.setContentView(R.layout.custom_sms_dialog_);

					final EditText et = (EditText) d.findViewById(R.id.editText1_custom);
					et.setText(sms_str);
					et.setEnabled(false);
					Button send = (Button) d.findViewById(R.id.send_btn_custom);
					send.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							d.dismiss();
							SharedPreferences.Editor edit = pref.edit();
							edit.putString("paymentoption", paymentoption);
							edit.commit();

							// This indeterminate dialog stays up until the send fails, a
							// qualifying reply arrives or the timer ends.
							dialog = ProgressDialog
									.show(MakePayment.this, "", getString(R.string.please_wait_while_we_process), true);

							// The first PAY is replaced, so "PAY T1 imps ..." becomes "PAYTA T1
							// imps ..."; text without PAY gets "PAYTA " prepended.
							sms_str = et.getText().toString();
							if (sms_str.contains("PAY")) {
								sms_str = sms_str.replaceFirst("PAY", "PAYTA");
							} else {
								sms_str = "PAYTA " + sms_str;

							}
							// Sending runs off the UI thread; its result comes back through the
							// broadcast receiver registered in sendSMS.
							Thread thread = new Thread() {
								@Override
								public void run() {
									super.run();
									sendSMS("139", sms_str);
								}
							};
							thread.start();

						}
					});
					toogle = 0;
					Button edit_btn = (Button) d.findViewById(R.id.edit_btn_custom);
					edit_btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							d.dismiss();

						}
					});

					d.show();
				}
			}

		});

		mmid_info = (ImageView) findViewById(R.id.mmid_img);
		mmid_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MakePayment.this, BankInfo.class);
				intent.putExtra("content", "MMID");
				startActivity(intent);
			}
		});

		otp_info = (ImageView) findViewById(R.id.otp_img);
		otp_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MakePayment.this, BankInfo.class);
				intent.putExtra("content", "OTP");
				startActivity(intent);
			}
		});

		payment_alist = new ArrayList<String>();
		payment_alist.add("IMPS");
		payment_alist.add("Credit Card");
		payment_alist.add("Debit Card");
		payment_alist.add("Cash Card");

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, payment_alist);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	}

	/**
	 * Maps a validation key to its message and shows it with one OK button that only closes the
	 * dialog. A key that is not listed gets a dialog with no message.
	 */
	private void showDialog(String type) {
		AlertDialog.Builder d = new AlertDialog.Builder(MakePayment.this);
		if (type.equals("mmid")) {
			d.setMessage(getString(R.string.enter_mmid));
		} else if (type.equals("icici")) {
			d.setMessage(getString(R.string.enter_icici_account));
		} else if (type.equals("validacc")) {
			d.setMessage(getString(R.string.enter_6_digit_account));
		} else if (type.equals("mpesa")) {
			d.setMessage(getString(R.string.enter_mpesa));
		} else if (type.equals("validmpesa")) {
			d.setMessage(getString(R.string.enter_4_digit_mpesa_pin));

		} else if (type.equals("mobikwik")) {
			d.setMessage(getString(R.string.enter_mobikwik));
		} else if (type.equals("validmobikwik")) {
			d.setMessage(getString(R.string.enter_6_digit_mobikwik_otp));

		} else if (type.equals("otp")) {
			d.setMessage(getString(R.string.enter_otp));

		} else if (type.equals("userid")) {
			d.setMessage(getString(R.string.enter_irctc_userid));

		} else if (type.equals("cashcard")) {
			d.setMessage("Currently the payment via this mode is not supported.");

		} else if (type.equals("mobile")) {
			d.setMessage(getString(R.string.enter_valid_mobile));

		}

		d.setNegativeButton(getString(R.string.ok_str), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		d.show();

	}

	/**
	 * Sends one text to phoneNumber and reacts to the send-result broadcast. Only a successful
	 * send starts the reply polling.
	 */
	void sendSMS(String phoneNumber, String message) {
		String SENT = "SMS_SENT";

		// Request code 0 and the fixed SMS_SENT action identify the send result. The receiver is
		// registered before sendTextMessage, so the result cannot arrive unheard.
		PendingIntent sentPI = PendingIntent.getBroadcast(MakePayment.this, 0, new Intent(SENT), 0);

		bReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Every outcome unregisters the receiver, so each call must register a fresh one,
				// as this method does.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					System.out.println("Message Sent Successfully........");
					unregisterReceiver(bReceiver);
					// The send time is recorded before the timer starts, so only replies dated
					// after this moment are accepted.
					currentTimeInMillis = System.currentTimeMillis();
					mTimer.start();
					break;

				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					// Each failure ends the wait at once: the progress dialog closes and a
					// matching message is shown, and the timer is never started.
					dialog.dismiss();
					System.out.println("Generic failure");
					showAlert(getString(R.string.generic_faliure));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					dialog.dismiss();
					System.out.println("No service");
					showAlert(getString(R.string.no_service));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					dialog.dismiss();
					System.out.println("Null PDU");
					showAlert(getString(R.string.generic_faliure));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					dialog.dismiss();
					System.out.println("Radio off");
					showAlert(getString(R.string.radio_off));
					unregisterReceiver(bReceiver);
					break;
				// sending was refused (treated as cancelled by the user)
				case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
					dialog.dismiss();
					System.out.println("cancel by user");
					showAlert(getString(R.string.sms_cancel));
					unregisterReceiver(bReceiver);
					break;
				default:
					dialog.dismiss();
					System.out.println("Sending failed");
					showAlert(getString(R.string.generic_faliure));
					unregisterReceiver(bReceiver);
					break;
				}

			}
		};

		registerReceiver(bReceiver, new IntentFilter(SENT));

		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, sentPI, null);

	}

	void showAlert(String msg) {

		AlertDialog.Builder alert = new AlertDialog.Builder(MakePayment.this);
		alert.setMessage(msg);
		alert.setNeutralButton(getString(R.string.ok_str), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}

		});
		alert.create();
		alert.show();
	}

	/**
	 * With no focused view, getCurrentFocus returns null and this call throws; the try in
	 * setupUI's onTouch catches that.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Walks the view tree depth first and gives every non-EditText view a touch listener that
	 * hides the keyboard, so a tap outside a text box closes it.
	 */
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					try {
						hideSoftKeyboard(MakePayment.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning false leaves the touch unconsumed, so the view still handles its
					// own click.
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

	@Override
	public void onStart() {
		super.onStart();
		// Starts analytics tracking for the activity and reports the start to MyApplication;
		// onStop mirrors both calls.
		EasyTracker.getInstance(this).activityStart(this);
		MyApplication.activityStarted();
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		MyApplication.activityStoped();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A reply that comes after the screen is gone is no longer waited for.
		mTimer.cancel();
	}

	/**
	 * Reads the entry returned by MyUtils.getSmsDetails as sender, body and date in milliseconds
	 * at indices 0, 1 and 2. It posts the body to handler when the entry qualifies as the reply.
	 */
	private void listenSMS() {
		ArrayList<String> list_from_sms = new ArrayList<String>();
		list_from_sms = MyUtils.getSmsDetails(MakePayment.this);
		String msgFrom = "";
		String msgBody = "";
		long msgDate = 0;
		try {
			msgFrom = list_from_sms.get(0);
			msgBody = list_from_sms.get(1);
			msgDate = Long.parseLong(list_from_sms.get(2));

		} catch (Exception e1) {
			// A short list or a date that cannot be parsed falls back to date 0, which never
			// passes the time check below.
			e1.printStackTrace();
			msgFrom = "";
			msgBody = "";
			msgDate = 0;
		}

		try {
			// Only messages dated after the send that come from 139 or from a sender containing
			// INDRLY count. A message saying the request is under process is skipped, so polling
			// continues until the final reply.
			if (msgDate > currentTimeInMillis && (msgFrom.equalsIgnoreCase("139") || msgFrom.contains("INDRLY"))) {
				if (!msgBody.contains("Your request is under process")) {
					Message msg = handler.obtainMessage();
					msg.what = 200;
					msg.obj = "" + msgBody;
					handler.sendMessage(msg);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches a banner description in the background, downloads up to two images and records in
	 * preferences whether the banner should be shown.
	 */
	private class DownloadBanner extends AsyncTask<Void, Void, Bitmap[]> {

		@Override
		protected Bitmap[] doInBackground(Void... params) {

			String url = "http://203.0.113.10/appsapi/resources/html/bannerserve.html";
			String url_response = hitURL(url);
			System.out.println("res..............." + url_response);

			Bitmap[] bmp = new Bitmap[2];

			// The response is a set of '#'-separated fields: a field 0 equal to "0" turns the
			// banner off, otherwise fields 1 and 2 are image URLs. For example, "1#u1#u2"
			// downloads two images and stores banner=show. Without a '#', both bitmaps stay null
			// and the preference is left unchanged.
			if (url_response.contains("#")) {
				String res[] = url_response.split("#");

				if (!res[0].equalsIgnoreCase("0")) {
					bmp[0] = getImage(res[1]);
					bmp[1] = getImage(res[2]);

					SharedPreferences.Editor edit = pref.edit();
					edit.putString("banner", "show");
					edit.commit();

				} else {

					SharedPreferences.Editor edit = pref.edit();
					edit.putString("banner", "dontshow");
					edit.commit();

				}

			}

			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap[] result) {
			super.onPostExecute(result);
			// Builds the same looping two-frame animation as onCreate, 1000 ms per frame, from the
			// downloaded bitmaps.
			if (result != null) {
				System.out.println("in if..................................." + result.length);

				BitmapDrawable frame1 = new BitmapDrawable(getResources(), result[0]);
				BitmapDrawable frame2 = new BitmapDrawable(getResources(), result[1]);
				AnimationDrawable animation = new AnimationDrawable();
				animation.addFrame(frame1, 1000);
				animation.addFrame(frame2, 1000);

				animation.setOneShot(false);
				animation.start();

			}
		}

		/**
		 * Returns the response body, reading one byte at a time and appending each byte as a char.
		 * On any error it returns whatever was read so far, possibly an empty string. The stream
		 * is closed in the finally block.
		 */
		private String hitURL(String url) {

			System.out.println("url......." + url);
			// Get the data
			InputStream in = null;
			HttpClient httpclient = new DefaultHttpClient();

			HttpGet request = new HttpGet(url);
			StringBuilder sb = new StringBuilder();

			try {
				HttpResponse response = httpclient.execute(request);
				HttpEntity en = response.getEntity();
				in = en.getContent();
				int i;
				while ((i = in.read()) != -1)
					sb.append((char) i);

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception ignored) {
					}
				}
			}

			return sb.toString();

		}

		/**
		 * Downloads and decodes one image; BufferedHttpEntity reads the whole body into memory
		 * before decoding. Any failure returns null.
		 */
		private Bitmap getImage(String url) {
			URL imageurl = null;
			Bitmap bitmap = null;
			System.out.println("image url.........." + url);

			try {
				imageurl = new URL(url);
				HttpGet httpRequest = null;

				try {
					httpRequest = new HttpGet(imageurl.toURI());
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				InputStream instream = bufHttpEntity.getContent();
				bitmap = BitmapFactory.decodeStream(instream);

				System.out.println("image downloaded in 1......................");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bitmap;
		}

	}

}
