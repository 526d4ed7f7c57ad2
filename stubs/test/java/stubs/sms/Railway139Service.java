// Stands in for the railway's 139 SMS service under Robolectric: answers each request the app sends
// to 139 (enquiries through TrainInfoAnswers; booking, payment, PNR status, cancellation,
// registration, destination alert, meal) in the text the sending screen parses, delivered to
// SmsInbox a moment after the send. Its state lives until ShadowSmsNetwork resets it.
package stubs.sms;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Railway139Service {

	// Looper time from the send to the answer, and to a second answer (OTP, TPIN): screens poll
	// once a second, so they have read the first by then.
	private static final long FIRST = 1500, SECOND = 4500;
	private static final String INVALID = "Invalid request. Please check the format and resend.";
	private static final List<String> CLASSES = Arrays.asList("1A", "2A", "3A", "CC", "FC", "SL", "2S", "ECC");

	private static class Booking {
		String train, from, to, boarding, doj, cls, amount, charge, otp, user, pnr;
		String[] status;
		boolean[] cancelled;
	}

	private static final Map<String, Booking> byTransId = new HashMap<String, Booking>();
	private static final Map<String, Booking> byPnr = new HashMap<String, Booking>();
	private static long lastId;
	private static Booking cancelling;
	private static String cancelList, newUser, tpin;

	static void clear() {
		byTransId.clear();
		byPnr.clear();
		lastId = 0;
		cancelling = null;
		cancelList = newUser = tpin = null;
	}

	static void receive(String request) {
		String answer;
		try {
			answer = answer(request, request.trim().split("\\s+"));
		} catch (RuntimeException e) {
			answer = INVALID;
		}
		reply("139", answer, FIRST);
	}

	private static String answer(String request, String[] a) {
		String info = TrainInfoAnswers.answer(request);
		if (info != null)
			return info;
		String key = a[0].toUpperCase(Locale.US);
		if (key.equals("BOOKUA"))
			return book(a);
		if (key.equals("PAYTA"))
			return pay(a);
		if (key.equals("PNRFA"))
			return pnrStatus(a[1]);
		if (key.equals("CANFA"))
			return cancel(a);
		if (key.equals("YESFA"))
			return confirmCancel();
		if (key.equals("REGBA"))
			return register(a);
		if (key.equals("REGCODEBA"))
			return activate(a[1]);
		if (key.equals("ALERTBA"))
			return alert(a[1]);
		if (key.equals("MEALBA"))
			return meal(a[1]);
		return INVALID;
	}

	/** BOOKUA train from to boarding ddMM class quota, 8 words for passenger 1, 6 for each other, mode. */
	private static String book(String[] a) {
		int n = a.length;
		if (n < 17 || (n - 17) % 6 != 0)
			return INVALID;
		Booking b = new Booking();
		b.train = a[1];
		b.from = a[2];
		b.to = a[3];
		b.boarding = a[4];
		b.cls = a[6];
		Calendar day = journeyDay(a[5]);
		b.doj = format(day, "dd-MM-yyyy");
		String journey = b.train + " " + format(day, "ddMMyy") + " " + b.from + " " + b.to + " " + b.cls + " GN";
		String fare = TrainInfoAnswers.answer("FAREFA " + journey);
		if (!fare.contains("Fare Info Rs "))
			return fare;
		String seat = TrainInfoAnswers.answer("SEATFA " + journey);
		if (!seat.startsWith("TRAIN :"))
			return seat;
		seat = seat.substring(seat.lastIndexOf(": ") + 2, seat.lastIndexOf('.'));
		int count = 1 + (n - 17) / 6;
		int left = seat.startsWith("AVAILABLE ") ? Integer.parseInt(seat.substring(10)) : 0;
		int wl = seat.startsWith("WL ") ? Integer.parseInt(seat.substring(3)) : 1;
		b.status = new String[count];
		for (int i = 0; i < count; i++)
			b.status[i] = left >= count ? "CNF/" + "HABCFSDE".charAt(CLASSES.indexOf(b.cls)) + "1/" + (left - i)
					: "WL " + (wl + i);
		int amount = count * Integer.parseInt(fare.substring(fare.indexOf("Fare Info Rs ") + 13,
				fare.lastIndexOf(".00")).replace(",", ""));
		int charge = b.cls.equals("SL") || b.cls.equals("2S") ? 20 : 40;
		b.amount = amount + ".00";
		b.charge = charge + ".00";
		String id = String.format(Locale.US, "71%08d", ++lastId);
		byTransId.put(id, b);
		String total = (amount + charge) + ".00";
		if (a[n - 1].equalsIgnoreCase("mobi")) {
			b.otp = String.valueOf(100000 + Math.abs((id + total).hashCode() % 900000));
			reply("AD-MOBIKW", b.otp + " is your MobiKwik OTP to pay Rs " + total + " for Trans Id " + id
					+ ". Do not share it.", SECOND);
		}
		return "Trans Id: " + id + " Ticket Amount: " + b.amount + " IRCTC SC: " + b.charge + " Total Amount: "
				+ total + " Seat: " + seat + " For Payment reply PAY " + id + " with your payment details.";
	}

	/** PAYTA transId mode details… 91mobile userId */
	private static String pay(String[] a) {
		Booking b = byTransId.get(a[1]);
		if (b == null)
			return "Transaction " + a[1] + " not found. Please book again.";
		if (a[2].equalsIgnoreCase("mobi") && !a[3].equals(b.otp))
			return "Payment failed: wrong OTP for Trans Id " + a[1] + ".";
		if (b.pnr == null) {
			b.pnr = String.format(Locale.US, "45%08d", ++lastId);
			b.user = a[a.length - 1];
			b.cancelled = new boolean[b.status.length];
			byPnr.put(b.pnr, b);
		}
		return "PNR: " + b.pnr + " Ticket No: " + a[1] + " Booking Status: " + TextUtils.join(",", b.status)
				+ " Class : " + b.cls + " Ticket Amt: " + b.amount + " SC: " + b.charge + " Src Stn: " + b.from
				+ " Dst: " + b.to + " DOJ : " + b.doj + " Shd Dep: " + departure(b);
	}

	private static String pnrStatus(String pnr) {
		Booking b = byPnr.get(pnr);
		if (b == null)
			return noSuchPnr(pnr);
		String p = "";
		for (int i = 0; i < b.status.length; i++)
			p += "P" + (i + 1) + ":" + (b.cancelled[i] ? "CANCELLED" : b.status[i]) + ";";
		return "Train:" + b.train + " " + RailwayData.trainName(b.train) + " Dt:" + b.doj + " BoardingStn:"
				+ b.boarding + " ReservedUpTo:" + b.to + " CLASS:" + b.cls + " " + p
				+ " ChartStatus:CHART NOT PREPARED Schd Dep:" + departure(b) + "hrs";
	}

	/** CANFA pnr userId [passenger numbers, e.g. 13] */
	private static String cancel(String[] a) {
		Booking b = byPnr.get(a[1]);
		if (b == null)
			return noSuchPnr(a[1]);
		if (!b.user.equalsIgnoreCase(a[2]))
			return "User ID " + a[2] + " does not match PNR " + a[1] + ".";
		String list = a.length > 3 ? a[3] : "123456".substring(0, b.status.length);
		for (char c : list.toCharArray())
			if (c < '1' || c > '0' + b.status.length)
				return "Invalid passenger number " + c + " for PNR " + a[1] + ".";
		cancelling = b;
		cancelList = list;
		return "We have received your request to cancel PNR " + a[1] + " for passenger(s) " + list
				+ ". Send YES to 139 to confirm.";
	}

	private static String confirmCancel() {
		if (cancelling == null)
			return "There is no cancellation request to confirm.";
		for (char c : cancelList.toCharArray())
			cancelling.cancelled[c - '1'] = true;
		String done = "PNR " + cancelling.pnr + ": passenger(s) " + cancelList
				+ " cancelled. The refund will be credited to your account.";
		cancelling = null;
		return done;
	}

	/** REGBA first last ddMMyyyy: the Username now, the TPIN from IRCTC a moment later. */
	private static String register(String[] a) {
		if (a.length != 4 || !a[3].matches("\\d{8}"))
			return INVALID;
		newUser = (a[1] + a[2].charAt(0) + a[3].substring(0, 4)).toLowerCase(Locale.US);
		tpin = String.valueOf(1000 + Math.abs(newUser.hashCode() % 9000));
		reply("AD-IRCTCi", "Dear " + a[1] + ", your TPIN is " + tpin + ".", SECOND);
		return "Dear " + a[1] + " " + a[2] + ", Your Username is " + newUser
				+ ". To activate your account send REGCODE and the TPIN to 139.";
	}

	private static String activate(String code) {
		if (tpin == null || !tpin.equals(code))
			return "Invalid TPIN. Please check and resend.";
		tpin = null;
		return "Your IRCTC account " + newUser + " is now active.";
	}

	private static String alert(String pnr) {
		Booking b = byPnr.get(pnr);
		if (b == null)
			return noSuchPnr(pnr);
		String name = RailwayData.stationName(b.to);
		return "Destination alert set for PNR " + pnr + ": you will get a wake-up call before train " + b.train
				+ " reaches " + (name == null ? b.to : name + " (" + b.to + ")") + ".";
	}

	private static String meal(String pnr) {
		Booking b = byPnr.get(pnr);
		if (b == null)
			return noSuchPnr(pnr);
		return "Meal order noted for PNR " + pnr + " on train " + b.train + " on " + b.doj
				+ ". The caterer will call you to take your order.";
	}

	// Contains no "P1", so RailYatra shows it as an invalid PNR.
	private static String noSuchPnr(String pnr) {
		return "PNR No. " + pnr + " is not valid. Please check the number and resend.";
	}

	/** The train's scheduled departure (HH:mm) from the boarding station, or "". */
	private static String departure(Booking b) {
		for (String stop : RailwayData.route(b.train).split("#")) {
			String[] s = stop.split(":");
			if (s[0].equals(b.boarding) && s[2].indexOf('.') > 0)
				return s[2].replace('.', ':');
		}
		return "";
	}

	/** The next ddMM on or after today. */
	private static Calendar journeyDay(String ddMM) {
		Calendar now = Calendar.getInstance(), day = Calendar.getInstance();
		day.set(now.get(Calendar.YEAR), Integer.parseInt(ddMM.substring(2, 4)) - 1,
				Integer.parseInt(ddMM.substring(0, 2)), 23, 59);
		if (day.before(now))
			day.add(Calendar.YEAR, 1);
		return day;
	}

	private static String format(Calendar c, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
	}

	private static void reply(final String sender, final String body, long delay) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				SmsInbox.deliver(sender, body);
			}
		}, delay);
	}
}
