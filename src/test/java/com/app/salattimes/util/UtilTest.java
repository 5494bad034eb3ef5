/*
 * Checks Util's smaller helpers under Robolectric: the Hijri date text, GMT offset strings, typed
 * preferences, city name fixes, location, connectivity, update age, text size, the store link and
 * the running-service check. System services are driven through Robolectric shadows, and the JVM
 * default zone is restored after the test changes it.
 */
package com.app.salattimes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The Hijri date, GMT texts, settings, city names, location, connectivity, update age, display text, store link and services. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void hijriDateText() {
		// 11 March 2024 is 1 Ramadan 1445 in the Umm al-Qura calendar
		fi.joensuu.joyds1.calendar.Calendar hijri = new fi.joensuu.joyds1.calendar.Calendar(new GregorianCalendar(2024, Calendar.MARCH, 11, 12, 0).getTime());
		// The boolean moves the text to the next Hijri day. hijri itself still reads day 1
		// afterwards, so the call does not change it.
		assertEquals("1 Ramadan, 1445 AH", Util.hijriDateToString(hijri, context, null, false));
		assertEquals("2 Ramadan, 1445 AH", Util.hijriDateToString(hijri, context, null, true));
		assertEquals(1, hijri.getDay());
	}

	@Test
	public void gmtTexts() {
		Calendar utc = new GregorianCalendar(2024, Calendar.JULY, 1);
		Calendar local = (Calendar) utc.clone();
		local.add(Calendar.MINUTE, 330);
		assertEquals("GMT+5:30", Util.calculateGMT(local, utc, Util.DST_DEFAULT, "France"));
		// only the unknown dst setting adds the table's hour here
		assertEquals("GMT+6:30", Util.calculateGMT(local, utc, Util.UNKNOWN, "France"));
		// 330 - 570 = -240 minutes, which is printed as whole hours without minutes.
		local.add(Calendar.MINUTE, -570);
		assertEquals("GMT-4", Util.calculateGMT(local, utc, Util.DST_DEFAULT, "France"));
		// The part after the dot is shown as minutes, padded, so 5.5 gives +5:05 and -3.0 gives
		// -3:00.
		assertEquals("+5:05", Util.formatGMT("5.5"));
		assertEquals("-3:00", Util.formatGMT("-3.0"));
		assertEquals("+3:30", Util.incHour("+2:30", 1));
		assertEquals("0:00", Util.incHour("-1:00", 1));

		TimeZone zone = TimeZone.getDefault();
		// The finally block puts the JVM default zone back even when an assertion fails, so later
		// tests keep their zone. Asia/Kolkata is +5:30, or 5.5 hours.
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
			assertEquals("GMT+5:30", Util.fixGMT());
			assertEquals(5.5, Util.getGMTOffset(), 0);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void settings() {
		Util.saveInPreferences(context, "count", 3);
		Util.saveInPreferences(context, "name", "value");
		Util.saveInPreferences(context, "flag", true);
		// getPreferenceValue returns the type of its default argument, and returns the default
		// itself for a key that was never saved.
		assertEquals(3, Util.getPreferenceValue("count", 0, context));
		assertEquals("value", Util.getPreferenceValue("name", "none", context));
		assertTrue(Util.getPreferenceValue("flag", false, context));
		assertEquals("none", Util.getPreferenceValue("unset", "none", context));

		String[] methods = context.getResources().getStringArray(com.app.salattimes.R.array.juristic_method);
		// The result is the value's index in the resource array, or -1 when the value is absent.
		assertEquals(1, Util.getIndexForSettingValue(context, methods, "Hanafi"));
		assertEquals(-1, Util.getIndexForSettingValue(context, methods, "Other"));

		Util.saveInPreferences(context, Util.ADHAN_KEY_PREFIX + "Fajr", true);
		Util.saveInPreferences(context, Util.ADHAN_KEY_PREFIX + "Asr", false);
		Util.saveInPreferences(context, Util.ADHAN_KEY_PREFIX + "Isha", true);
		// Only keys under the prefix that are set to true count, so Fajr and Isha count and Asr
		// does not.
		assertEquals(2, Util.nbEnabled(context, Util.ADHAN_KEY_PREFIX));
	}

	@Test
	public void cityNames() {
		// Trims the text, collapses inner spaces and capitalises each word.
		assertEquals("New York", Util.capitalize("  new   york "));
		// Rome gets a country suffix, and other names come back as given.
		assertEquals("Rome,Italia", Util.fixCityParam("Rome"));
		assertEquals("Lyon", Util.fixCityParam("Lyon"));
		// GB becomes UK for London, and other codes pass through unchanged.
		assertEquals("UK", Util.fixCountryCode("London", "GB"));
		assertEquals("FR", Util.fixCountryCode("Lyon", "FR"));
	}

	@Test
	public void currentLocation() {
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Permissions are granted first, and with no last known fix the result is null.
		assertNull(Util.getCurrentLocation(context));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.857);
		fix.setLongitude(2.352);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		assertEquals(48.857, Util.getCurrentLocation(context).getLatitude(), 0);
		Criteria fine = new Criteria();
		fine.setAccuracy(Criteria.ACCURACY_FINE);
		assertEquals(LocationManager.GPS_PROVIDER, Util.getBestProviderForLocation(manager, fine, true));
	}

	@Test
	public void connectivity() {
		// Robolectric starts with an active network, and clearing it makes isConnected false.
		assertTrue(Util.isConnected(context));
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Util.isConnected(context));
	}

	@Test
	public void lastUpdateOutOfDate() {
		Date twentyMinutesAgo = new Date(System.currentTimeMillis() - 20 * 60 * 1000);
		// A null date counts as out of date. Twenty minutes is past the default limit, but with a
		// limit of 30 it counts as current.
		assertTrue(Util.isLastUpdateOufOfDate(null));
		assertFalse(Util.isLastUpdateOufOfDate(new Date()));
		assertTrue(Util.isLastUpdateOufOfDate(twentyMinutesAgo));
		assertFalse(Util.isLastUpdateOufOfDate(twentyMinutesAgo, 30));
	}

	@Test
	public void displayText() {
		assertEquals("a\n" + Util.MARKET_URL, Util.formatContent("a\n#link#").toString());
		assertEquals(15f, Util.getTextSize("12345678901234567890", 23f), 0.001f);
		// Twenty characters shrink the size from 23 to 15, and null text keeps the given size.
		assertEquals(23f, Util.getTextSize(null, 23f), 0);
	}

	@Test
	public void marketLink() {
		Util.launchMarketLink(context, "com.app.salattimes");
		// The store link is started as an activity whose data names the package.
		assertEquals("market://details?id=com.app.salattimes", shadowOf(context).getNextStartedActivity().getDataString());
	}

	@Test
	public void serviceRunning() {
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = new ComponentName(context, UtilTest.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(service));
		// Matching is by the component's class, so Util, which has no service entry, is not
		// running.
		assertTrue(Util.isServiceRunning(context, UtilTest.class));
		assertFalse(Util.isServiceRunning(context, Util.class));
	}
}
