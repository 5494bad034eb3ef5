/*
 * Computes seven daily times from a latitude, a longitude and a zone offset in hours. The setters
 * and tune choose the angle pair, the asr shadow factor, the high-latitude rule, the clock format
 * and minute offsets. getPrayerTimes then stores the latitude and the Julian date in fields that
 * every private helper reads. Times are found in local mean solar hours, shifted to the zone,
 * clamped at high latitudes, offset and formatted. A NaN stands for a time the sun never reaches.
 */
package com.app.salattimes.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calcul des heures de prière d'un jour à partir de la position du soleil : sa déclinaison et
 * l'équation du temps (formules approchées de l'US Naval Observatory, à partir du jour julien),
 * l'angle horaire auquel le soleil passe un angle donné sous l'horizon, et l'Asr à partir de la
 * longueur de l'ombre.
 */
public class PrayTime {

	/**
	 * Heure donnée quand le soleil n'atteint pas l'angle ce jour-là
	 */
	public static final String InvalidTime = "-----";

	// Index des entrées des tableaux time_format et high_adjustment
	private static final int TIME_12 = 1;
	private static final int NONE = 0;
	private static final int MIDDLE_OF_THE_NIGHT = 1;
	private static final int ONE_SEVENTH = 2;

	// Angles de fajr et d'isha sous l'horizon, dans l'ordre du tableau calculation_method
	private static final double[][] METHOD_ANGLES = new double[][] { { 18, 17 }, { 15, 15 }, { 19.5, 17.5 }, { 18, 18 }, { 12, 12 } };
	// Lever et coucher : le bord du soleil à l'horizon, réfraction comprise
	private static final double HORIZON_ANGLE = 0.833;

	// Index des heures : fajr, sunrise, dhuhr, asr, sunset, maghrib, isha
	private static final int FAJR = 0;
	private static final int SUNRISE = 1;
	private static final int SUNSET = 4;
	private static final int ISHA = 6;
	// Premières estimations, en heures de temps solaire moyen local
	private static final double[] FIRST_GUESSES = new double[] { 5, 6, 12, 13, 18, 18, 18 };

	private int timeFormat;
	private int calcMethod;
	private int asrJuristic;
	private int adjustHighLats;
	/**
	 * tune replaces this array, and getPrayerTimes reads seven entries from it, so a shorter array
	 * throws.
	 */
	private int[] offsets = new int[7];

	private double latitude;
	// Jour julien à 0h de temps solaire moyen local
	private double julianDate;

	public void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
	}

	public void setCalcMethod(int calcMethod) {
		this.calcMethod = calcMethod;
	}

	public void setAsrJuristic(int asrJuristic) {
		this.asrJuristic = asrJuristic;
	}

	public void setAdjustHighLats(int adjustHighLats) {
		this.adjustHighLats = adjustHighLats;
	}

	/**
	 * @param offsets les minutes ajoutées à fajr, sunrise, dhuhr, asr, sunset, maghrib et isha
	 */
	public void tune(int[] offsets) {
		this.offsets = offsets;
	}

	/**
	 * Calcul des heures de prière
	 * 
	 * @param date le jour
	 * @param latitude la latitude
	 * @param longitude la longitude
	 * @param timeZone le fuseau en heures
	 * @return fajr, sunrise, dhuhr, asr, sunset, maghrib et isha
	 */
	public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timeZone) {
		this.latitude = latitude;
		// Calendar months start at 0, hence the +1. Subtracting longitude/360 of a day moves 0h UT
		// to local mean midnight, e.g. at 2.352 east that is about 0.0065 day, or nine minutes,
		// earlier.
		julianDate = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)) - longitude / 360;

		// la position du soleil est prise aux premières estimations, puis aux heures trouvées
		double[] times = computeTimes(computeTimes(FIRST_GUESSES));
		for (int i = 0; i < times.length; i++) {
			// This turns local mean solar time into zone time, e.g. with zone 2 and longitude
			// 2.352 each time moves by 2 - 0.157 = 1.843 hours. A NaN stays NaN.
			times[i] += timeZone - longitude / 15;
		}
		if (adjustHighLats != NONE) {
			adjustHighLatTimes(times);
		}

		ArrayList<String> prayers = new ArrayList<String>();
		for (int i = 0; i < times.length; i++) {
			// Offsets are in minutes, so an offset of 5 adds 5/60 = 0.083 hour before rounding.
			prayers.add(formatTime(times[i] + offsets[i] / 60d));
		}
		return prayers;
	}

	private double[] computeTimes(double[] guesses) {
		double[] t = new double[guesses.length];
		for (int i = 0; i < t.length; i++) {
			// A time that came out NaN in the first pass is retried from its guess, so the NaN
			// does not spread into the sun position.
			t[i] = Double.isNaN(guesses[i]) ? FIRST_GUESSES[i] : guesses[i];
		}
		double[] angles = METHOD_ANGLES[calcMethod];
		// maghrib is at sunset
		double sunset = sunAngleTime(HORIZON_ANGLE, t[SUNSET], false);
		// An asrJuristic of 0 gives a shadow factor of 1, and 1 gives a factor of 2, which makes
		// asr later.
		return new double[] { sunAngleTime(angles[0], t[FAJR], true), sunAngleTime(HORIZON_ANGLE, t[SUNRISE], true), midDay(t[2]),
				asrTime(asrJuristic + 1, t[3]), sunset, sunset, sunAngleTime(angles[1], t[ISHA], false) };
	}

	/**
	 * Fajr no earlier than sunrise less a part of the night, isha no later than sunset plus it;
	 * either gets that time when the sun never reaches its angle.
	 */
	private void adjustHighLatTimes(double[] times) {
		// Night is the rest of the 24 hours, e.g. sunrise 5.8 and sunset 22.0 give 7.8 hours.
		double night = 24 - (times[SUNSET] - times[SUNRISE]);
		double[] angles = METHOD_ANGLES[calcMethod];

		// With the angle rule and an 18-degree fajr, the portion is 18/60 = 0.3 of the night,
		// which is 2.34 hours before sunrise in the example above.
		double fajrLimit = times[SUNRISE] - nightPortion(angles[0]) * night;
		// The NaN test is needed because any comparison with NaN is false, which would leave an
		// unreachable time as NaN.
		if (Double.isNaN(times[FAJR]) || times[FAJR] < fajrLimit) {
			times[FAJR] = fajrLimit;
		}
		double ishaLimit = times[SUNSET] + nightPortion(angles[1]) * night;
		if (Double.isNaN(times[ISHA]) || times[ISHA] > ishaLimit) {
			times[ISHA] = ishaLimit;
		}
	}

	private double nightPortion(double angle) {
		switch (adjustHighLats) {
		case MIDDLE_OF_THE_NIGHT:
			return 1d / 2;
		case ONE_SEVENTH:
			return 1d / 7;
		default:
			return angle / 60;
		}
	}

	/**
	 * @return {déclinaison du soleil en degrés, équation du temps en heures}
	 */
	private static double[] sunPosition(double jd) {
		double d = jd - 2451545.0;
		double g = fix(357.529 + 0.98560028 * d, 360);
		double q = fix(280.459 + 0.98564736 * d, 360);
		double l = fix(q + 1.915 * sin(g) + 0.020 * sin(2 * g), 360);
		double e = 23.439 - 0.00000036 * d;

		double ra = Math.toDegrees(Math.atan2(cos(e) * sin(l), cos(l))) / 15;
		double declination = Math.toDegrees(Math.asin(sin(e) * sin(l)));
		double equationOfTime = q / 15 - fix(ra, 24);
		return new double[] { declination, equationOfTime };
	}

	private double midDay(double time) {
		return fix(12 - sunPosition(julianDate + time / 24)[1], 24);
	}

	/**
	 * @return l'heure où le soleil est à angle degrés sous l'horizon, le matin si ccw, NaN s'il ne
	 *         l'atteint pas
	 */
	private double sunAngleTime(double angle, double time, boolean ccw) {
		double[] sun = sunPosition(julianDate + time / 24);
		// When the sun never gets angle degrees from the horizon, the acos argument falls outside
		// -1 to 1 and the result is NaN, which formatTime shows as InvalidTime.
		double hourAngle = Math.toDegrees(Math.acos((-sin(angle) - sin(sun[0]) * sin(latitude))
				/ (cos(sun[0]) * cos(latitude)))) / 15;
		return fix(12 - sun[1], 24) + (ccw ? -hourAngle : hourAngle);
	}

	/**
	 * @param factor la longueur de l'ombre pour un objet de longueur 1, plus son ombre à midi
	 */
	private double asrTime(int factor, double time) {
		double declination = sunPosition(julianDate + time / 24)[0];
		// The altitude is negated because sunAngleTime counts degrees below the horizon, while at
		// asr the sun is above it. ccw false picks the afternoon.
		double altitude = Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(latitude - declination))))));
		return sunAngleTime(-altitude, time, false);
	}

	private String formatTime(double time) {
		if (Double.isNaN(time)) {
			return InvalidTime;
		}
		// fix wraps a negative or late time into one day, e.g. -0.5 gives 23.5, and % 1440 turns a
		// rounding up to 24:00 into 00:00.
		int minutes = (int) Math.round(fix(time, 24) * 60) % (24 * 60);
		int hours = minutes / 60;
		minutes %= 60;
		if (timeFormat == TIME_12) {
			// Hour 0 gives 12 am, hour 12 gives 12 pm and hour 13 gives 01 pm.
			return String.format(Locale.ENGLISH, "%02d:%02d %s", (hours + 11) % 12 + 1, minutes, hours < 12 ? "am" : "pm");
		}
		return String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes);
	}

	/**
	 * @return le jour julien à 0h UT
	 */
	private static double julianDate(int year, int month, int day) {
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double a = Math.floor(year / 100d);
		// This is the Gregorian century correction, e.g. for 2024, a = 20 and b = 2 - 20 + 5 =
		// -13.
		double b = 2 - a + Math.floor(a / 4);
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
	}

	private static double fix(double value, double range) {
		// Unlike %, the result is never negative, e.g. fix(-30, 360) is 330.
		return value - range * Math.floor(value / range);
	}

	private static double sin(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	private static double cos(double degrees) {
		return Math.cos(Math.toRadians(degrees));
	}
}
