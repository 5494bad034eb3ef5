/*
 * Checks Util's prayer pipeline for Paris and Oslo through a helper that builds a City with an
 * explicit zone and applies the DST table first. Reference times are compared in minutes with a
 * two-minute margin. Settings are changed with saveInPreferences between two calls, so each
 * assertion compares the same day under two settings. The next-prayer index, the prayer names and
 * the share image size are covered too.
 */
package com.app.salattimes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.app.salattimes.model.City;
import com.app.salattimes.model.GeoLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Prayer times, the next prayer, the share image and the rules of PrayTime. */
@RunWith(RobolectricTestRunner.class)
public class PrayTimeTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The city on 21 June 2024, in its own zone, with the DST hour from the country table. */
	private City city(String name, String country, double lat, double lng, String tz) {
		GeoLocation location = new GeoLocation(name, lat, lng);
		// Setting the zone here keeps the results independent of the JVM default that GeoLocation
		// would otherwise take.
		location.setTimeZone(TimeZone.getTimeZone(tz));
		Calendar day = new GregorianCalendar(2024, Calendar.JUNE, 21, 12, 0);
		City city = new City(name, country, location, day.getTime());
		Util.fixDstForCity(context, city, day);
		return city;
	}

	private ArrayList<String> parisTimes() {
		return Util.getPrayerTimes(context, city("Paris", "France", 48.857, 2.352, "Europe/Paris"));
	}

	private static int minutes(String time) {
		// Reads hours and minutes from the first five characters, so it works on 24-hour text, but
		// InvalidTime would throw NumberFormatException.
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
	}

	@Test
	public void prayerTimesMatchTheAlmanac() {
		// NOAA Solar Calculator, Paris, 21 June 2024 (CEST): sunrise 05:47, solar noon 13:52,
		// sunset 21:58. Muslim World League adds no minutes; maghrib is at sunset.
		Util.saveInPreferences(context, Util.CALCULATION_METHOD, "Muslim World League");
		ArrayList<String> times = parisTimes();
		// Util returns six times where PrayTime computes seven, and here index 1 is read as
		// sunrise, 2 as noon and 4 as sunset.
		assertEquals(6, times.size());
		assertEquals(5 * 60 + 47, minutes(times.get(1)), 2);
		assertEquals(13 * 60 + 52, minutes(times.get(2)), 2);
		assertEquals(21 * 60 + 58, minutes(times.get(4)), 2);
		// Plain string comparison orders these times correctly because hours and minutes are
		// zero-padded.
		assertTrue(times.get(0).compareTo(times.get(1)) < 0 && times.get(3).compareTo(times.get(4)) < 0);
		// UOIF, the default, adds its minutes: dhuhr and maghrib 5 later
		Util.saveInPreferences(context, Util.CALCULATION_METHOD, Util.CALCULATION_METHOD_UOIF);
		// times still holds the list from the first setting, so only the fresh call sees the new
		// method.
		assertEquals(minutes(times.get(2)) + 5, minutes(parisTimes().get(2)));
	}

	@Test
	public void nextPrayerAndNames() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Calendar now = Calendar.getInstance();
		String current = format.format(now.getTime());
		now.add(Calendar.MINUTE, -1);
		String past = format.format(now.getTime());
		City city = city("Paris", "France", 48.857, 2.352, "Europe/Paris");

		// InvalidTime and the past minute are passed over, while a time equal to now still counts,
		// so the next prayer is index 2.
		assertEquals(2, Util.getIndexNextPrayer(city, new ArrayList<String>(Arrays.asList(PrayTime.InvalidTime, past, current))));
		assertEquals(-1, Util.getIndexNextPrayer(city, new ArrayList<String>(Arrays.asList(past))));
		assertTrue(Util.isNextPrayerNow(current, true));
		// without the adhan, the prayer is now DELAY_BEFORE_NOTIF minutes before its time
		assertFalse(Util.isNextPrayerNow(current));
		assertEquals("Fajr", Util.getSalatNamesFromId(0));
		assertEquals("Isha", Util.getSalatNamesFromId(5));
		// An id past the last prayer gives null, not an exception.
		assertNull(Util.getSalatNamesFromId(6));
	}

	@Test
	public void cityBitmapIs250By240Dp() {
		Bitmap bitmap = Util.generateCityBitmap(context, city("Paris", "France", 48.857, 2.352, "Europe/Paris"));
		float density = context.getResources().getDisplayMetrics().density;
		// Dp are turned into pixels by the density and rounded with +0.5.
		assertEquals((int) (250 * density + 0.5f), bitmap.getWidth());
		assertEquals((int) (240 * density + 0.5f), bitmap.getHeight());
		// a city without coordinates is still drawn, with no prayer rows
		assertEquals(bitmap.getWidth(), Util.generateCityBitmap(context, city("Paris", "France", Double.NaN, Double.NaN, "Europe/Paris")).getWidth());
	}

	@Test
	public void twelveHourFormat() {
		ArrayList<String> h24 = parisTimes();
		Util.saveInPreferences(context, Util.TIME_FORMAT, "12-Hour format");
		ArrayList<String> h12 = parisTimes();
		// Sunrise falls in the morning, so its 12-hour text is the same digits plus am.
		assertEquals(h24.get(1) + " am", h12.get(1));
		// substring(2) keeps the ':mm' part, so only the hour changes.
		assertEquals("10" + h24.get(4).substring(2) + " pm", h12.get(4));
	}

	@Test
	public void hanafiAsrIsLaterThanShafii() {
		String shafii = parisTimes().get(3);
		Util.saveInPreferences(context, Util.JURISTIC_METHOD, "Hanafi");
		assertTrue(parisTimes().get(3).compareTo(shafii) > 0);
	}

	@Test
	public void highLatitudeAdjustment() {
		// In Oslo at midsummer the sun stays less than 12 degrees below the horizon all night.
		Util.saveInPreferences(context, Util.HIGH_ADJUSTMENT, "None");
		ArrayList<String> none = Util.getPrayerTimes(context, city("Oslo", "Norway", 59.913, 10.752, "Europe/Oslo"));
		// Indexes 0 and 5 are fajr and isha, the two times set by the sun's angle below the
		// horizon.
		assertEquals(PrayTime.InvalidTime, none.get(0));
		assertEquals(PrayTime.InvalidTime, none.get(5));
		Util.saveInPreferences(context, Util.HIGH_ADJUSTMENT, Util.HIGH_ADJUSTMENT_DEFAULT);
		ArrayList<String> angleBased = Util.getPrayerTimes(context, city("Oslo", "Norway", 59.913, 10.752, "Europe/Oslo"));
		// The default rule replaces the unreachable fajr with a time before sunrise.
		assertNotEquals(PrayTime.InvalidTime, angleBased.get(0));
		assertTrue(angleBased.get(0).compareTo(angleBased.get(1)) < 0);
		assertNotEquals(PrayTime.InvalidTime, angleBased.get(5));
	}
}
