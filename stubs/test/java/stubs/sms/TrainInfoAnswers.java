// Stands in for the enquiry answers of the railway's 139 SMS service (TIMEFA, SPOTFA, ADFA, FAREFA,
// SEATFA), worked out from RailwayData in the exact text the app's screens parse.
package stubs.sms;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class TrainInfoAnswers {

	private static final String[] CLASSES = { "1A", "2A", "3A", "CC", "FC", "SL", "2S", "ECC" };
	// Rupees per stop travelled, and berths per train, by class.
	private static final int[] RATE = { 1200, 700, 500, 300, 400, 200, 80, 600 };
	private static final int[] BERTHS = { 18, 46, 64, 78, 24, 72, 100, 56 };
	private static final String[] DAYS = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };

	/** The reply body for an enquiry keyword, or null when the request is none of them. */
	public static String answer(String request) {
		String[] a = request.trim().split("\\s+");
		String key = a[0].toUpperCase(Locale.US);
		if (!Arrays.asList("TIMEFA", "SPOTFA", "ADFA", "FAREFA", "SEATFA").contains(key))
			return null;
		String[][] stops = a.length > 1 ? stops(a[1]) : null;
		if (stops == null)
			return "Invalid train number. Please check the number and resend.";
		String head = a[1] + " " + RailwayData.trainName(a[1]);
		// Each train runs late by its own fixed 0, 5, 10 or 15 minutes.
		int late = (a[1].hashCode() & 3) * 5;
		if (key.equals("TIMEFA"))
			return timeTable(a[1], head, stops);
		if (key.equals("SPOTFA"))
			return spot(a[1], stops, late);
		if (key.equals("ADFA"))
			return a.length < 3 ? "Invalid request. Please check the format and resend."
					: arrivalDeparture(a[1], head, stops, a[2].toUpperCase(Locale.US), late);
		return a.length < 7 ? "Invalid request. Please check the format and resend."
				: journey(key.equals("FAREFA"), a, head, stops);
	}

	private static String timeTable(String no, String head, String[][] s) {
		String days = RailwayData.days(no), run = "", cls = RailwayData.trainClass(no), avl = "";
		for (int i = 0; i < 7; i++)
			if (days.charAt(i) == 'Y')
				run += DAYS[i] + " ";
		for (int i = 0; i < CLASSES.length; i++)
			if (offers(cls, i))
				avl += CLASSES[i] + " ";
		int last = s.length - 1;
		return "Train:" + head + "\nFrom:" + name(s[0]) + "\nDeptTime:" + hm(at(s[0], 2)) + "\nTo Stn:"
				+ name(s[last]) + "\nArrivalTime:" + hm(at(s[last], 1)) + "\nDays of Run:"
				+ (days.equals("YYYYYYY") ? "Daily" : run.trim()) + "\nAvailable Classes:" + avl.trim();
	}

	/** Where the latest run (started today or yesterday) is now, by the device clock. */
	private static String spot(String no, String[][] s, int late) {
		Calendar now = Calendar.getInstance();
		int t = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), last = s.length - 1;
		// Before today's departure, yesterday's run is the latest one.
		if (t < at(s[0], 2) + late)
			t += 1440;
		int i = 0;
		while (i < last && t >= at(s[i + 1], 1) + late)
			i++;
		String where = i < last && t >= at(s[i], 2) + late
				? "Departed:" + name(s[i]) + " at " + hm(at(s[i], 2) + late)
				: "Arrived:" + name(s[i]) + " at " + hm(at(s[i], 1) + late);
		String reply = "Tr. No:" + no + " Tr. Name:" + RailwayData.trainName(no) + "\nFrom Stn:" + name(s[0])
				+ "\nTo Stn:" + name(s[last]) + "\nStart Date:" + date(t >= 1440 ? -1440 : 0, "dd-MM-yyyy") + "\n"
				+ where + "\nLate By:" + hm(late) + " Hrs";
		if (i < last)
			reply += "\nNext Stn:" + name(s[i + 1]) + "\nSch. Arr:" + hm(at(s[i + 1], 1)) + " Hrs\nExp. Arr:"
					+ hm(at(s[i + 1], 1) + late) + " Hrs";
		return reply;
	}

	/** Today's run at one station: departure at the source, arrival anywhere else. */
	private static String arrivalDeparture(String no, String head, String[][] s, String code, int late) {
		int i = index(s, code);
		if (i < 0)
			return "Train " + no + " does not stop at " + code + ". Please check the station code.";
		boolean dep = i == 0;
		int sch = at(s[i], dep ? 2 : 1);
		return "Train:" + head + "\nStn Name:" + name(s[i]) + "\n" + (dep ? "Stn To Start:" : "Schd Arr:")
				+ date(sch, "dd-MM-yyyy, HH:mm") + "\n" + (dep ? "Exp Dept:" : "Exp Arr:")
				+ date(sch + late, "dd-MM-yyyy, HH:mm") + "\nLate by:" + hm(late) + " Hrs\nPlatform:"
				+ (1 + (i + late) % 6);
	}

	/** a = keyword, train, ddMMyy, from, to, class, quota. */
	private static String journey(boolean fare, String[] a, String head, String[][] s) {
		int from = index(s, a[3].toUpperCase(Locale.US)), to = index(s, a[4].toUpperCase(Locale.US));
		int c = Arrays.asList(CLASSES).indexOf(a[5].toUpperCase(Locale.US));
		if (from < 0 || to <= from)
			return "Invalid stations " + a[3] + "-" + a[4] + " for train " + a[1] + ".";
		if (c < 0 || !offers(RailwayData.trainClass(a[1]), c))
			return "Class " + a[5] + " is not available on train " + a[1] + ".";
		long days;
		try {
			SimpleDateFormat f = new SimpleDateFormat("ddMMyy", Locale.US);
			f.setLenient(false);
			days = Math.round((f.parse(a[2]).getTime() - f.parse(date(0, "ddMMyy")).getTime()) / 86400000.0);
		} catch (Exception e) {
			days = -1;
		}
		if (days < 0 || days > 120)
			return "Invalid journey date " + a[2] + ". Please check the date and resend.";
		if (fare)
			return "Train " + head + " " + a[3] + "-" + a[4] + " Dt " + a[2] + " Class " + a[5] + " Quota " + a[6]
					+ " Fare Info Rs " + String.format(Locale.US, "%,d", RATE[c] * (to - from)) + ".00 per adult";
		// Berths free up as the date gets further away; near dates are waitlisted.
		long left = BERTHS[c] * Math.min(days, 30) / 30 - 10;
		return "TRAIN :" + a[1] + " " + a[3] + "-" + a[4] + " DOJ " + a[2] + "\nClass " + a[5] + " Quota " + a[6]
				+ ": " + (left > 0 ? "AVAILABLE " + left : "WL " + (1 - left)) + ".";
	}

	/** The route as { CODE, ARR, DEP, DAY } per stop, or null for an unknown train. */
	private static String[][] stops(String no) {
		String route = RailwayData.route(no);
		if (route == null)
			return null;
		String[] parts = route.replaceFirst("^#", "").split("#");
		String[][] s = new String[parts.length][];
		for (int i = 0; i < parts.length; i++)
			s[i] = parts[i].split(":");
		return s;
	}

	private static int index(String[][] s, String code) {
		for (int i = 0; i < s.length; i++)
			if (s[i][0].equals(code))
				return i;
		return -1;
	}

	private static boolean offers(String flags, int c) {
		return flags == null || flags.equalsIgnoreCase("null") || (c < flags.length() && flags.charAt(c) == '1');
	}

	private static String name(String[] stop) {
		String n = RailwayData.stationName(stop[0]);
		return n == null ? stop[0] : n;
	}

	/** Minutes from midnight of day 1 at a stop; field 1 = arrival, 2 = departure ("Source" and
	 *  "Destination" take the other one). */
	private static int at(String[] stop, int field) {
		String t = stop[field].indexOf('.') < 0 ? stop[3 - field] : stop[field];
		return (Integer.parseInt(stop[3]) - 1) * 1440 + Integer.parseInt(t.substring(0, 2)) * 60
				+ Integer.parseInt(t.substring(3));
	}

	private static String hm(int m) {
		return String.format(Locale.US, "%02d:%02d", m / 60 % 24, m % 60);
	}

	/** Today's midnight plus m minutes, formatted. */
	private static String date(int m, String pattern) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.MINUTE, m);
		return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
	}
}
