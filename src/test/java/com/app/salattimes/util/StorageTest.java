/*
 * Checks Util's storage helpers under Robolectric. The tests cover the saved-cities database, the
 * coordinates cache and the City cache with its forced and age-based refresh. They also cover the
 * last known city with its Paris default, the country DST table and colour settings read back as
 * text.
 */
package com.app.salattimes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.app.salattimes.locations.RawCity;
import com.app.salattimes.model.City;
import com.app.salattimes.model.GeoLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

/** Saved cities, the coordinates and City caches, the last known city, the DST table and the text colours. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static GeoLocation paris() {
		GeoLocation location = new GeoLocation("Paris", 48.857, 2.352);
		// The country code is set so the cache test can check that it survives the round trip.
		location.setCountryCode("FR");
		return location;
	}

	@Test
	public void savedCities() {
		Util.addCityInDB(context, "Paris", "France");
		Util.addCityInDB(context, "Rabat", "Maroc");
		Util.addCityInDB(context, "Paris", "Texas");
		// Only the row matching both name and country goes, so Paris, Texas stays, and the rest
		// keep insertion order with Rabat first.
		Util.removeCityInDB(context, "Paris", "France");
		ArrayList<RawCity> cities = Util.getCitiesFromDB(context);
		assertEquals(2, cities.size());
		assertEquals("Rabat", cities.get(0).getName());
		assertEquals("Maroc", cities.get(0).getCountry());
		assertEquals("Texas", cities.get(1).getCountry());
	}

	@Test
	public void coordinatesCache() {
		Util.addCityCoordInCache(context, paris());
		Util.addCityCoordInCache(context, paris());
		Util.addCityCoordInCache(context, new GeoLocation("London", 51.507, -0.128));
		// Adding the same Paris twice still leaves two entries, so a repeated location is not
		// stored again.
		assertEquals(2, Util.getCitiesCoordsFromCache(context).size());

		GeoLocation byName = Util.getCityCoordFromCache(context, "Paris");
		assertEquals(48.857, byName.getLatitude(), 0);
		assertEquals("FR", byName.getCountryCode());
		// Coordinates are matched with some tolerance: 51.50712 differs from the stored 51.507 yet
		// still finds London.
		assertEquals("London", Util.getCityCoordFromCache(context, 51.50712, -0.12796).getLocationName());
		// An unknown name gives null.
		assertNull(Util.getCityCoordFromCache(context, "Rome"));
	}

	@Test
	public void cityCache() {
		GeoLocation location = paris();
		Util.saveCityInCache(context, new City("Paris", "France", location, new Date()), location);
		assertEquals("France", Util.getCityFromCache(context, "Paris", location).getCountry());

		// a saved setting forces the next read to refresh
		Util.saveInPreferences(context, Util.DST, "auto");
		// With the flag passed as true the read returns null, and the read also resets the flag
		// for later calls.
		assertNull(Util.getCityFromCache(context, "Paris", location, Util.FORCE_REFRESH_CACHE));
		assertFalse(Util.FORCE_REFRESH_CACHE);

		// Backdating every cache file by more than METEO_REFRESH_DELAY, counted in milliseconds,
		// makes the entry expire by age.
		for (File file : context.getCacheDir().listFiles()) {
			file.setLastModified(System.currentTimeMillis() - Util.METEO_REFRESH_DELAY - 1000);
		}
		assertNull(Util.getCityFromCache(context, "Paris", location));
	}

	@Test
	public void lastKnownCity() {
		// Nothing has been stored yet, so the default city comes back.
		GeoLocation defaults = Util.getLastKnownCity(context);
		assertEquals("Paris", defaults.getLocationName());
		assertEquals(2.352, defaults.getLongitude(), 0);

		GeoLocation rabat = new GeoLocation("Rabat", 34.02, -6.84);
		rabat.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
		rabat.setCountryCode("MA");
		Util.storeLastKnownCity(context, rabat);
		GeoLocation stored = Util.getLastKnownCity(context);
		assertEquals("Rabat", stored.getLocationName());
		assertEquals(-6.84, stored.getLongitude(), 0);
		// The zone is kept by its ID, so a zone other than the default survives.
		assertEquals("Africa/Casablanca", stored.getTimeZone().getID());
		assertEquals("MA", stored.getCountryCode());
	}

	@Test
	public void dstTable() {
		// fixDst accepts either a country name or a two-letter code, and it is false for Japan in
		// the same month.
		assertTrue(Util.fixDst(new GregorianCalendar(2024, Calendar.JULY, 1), "France"));
		assertFalse(Util.fixDst(new GregorianCalendar(2024, Calendar.JANUARY, 15), "France"));
		assertFalse(Util.fixDst(new GregorianCalendar(2024, Calendar.JULY, 1), "Japan"));
		// Australia's period spans New Year
		assertTrue(Util.fixDst(new GregorianCalendar(2024, Calendar.DECEMBER, 20), "AU"));
		assertTrue(Util.fixDst(new GregorianCalendar(2024, Calendar.FEBRUARY, 20), "AU"));
		// The period that wraps the year end still excludes mid-year.
		assertFalse(Util.fixDst(new GregorianCalendar(2024, Calendar.JUNE, 20), "AU"));
		// New Zealand starts on the last Sunday of September, by name or by code
		assertFalse(Util.fixDst(new GregorianCalendar(2025, Calendar.SEPTEMBER, 15), "NZ"));

		GeoLocation location = paris();
		location.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		Calendar day = new GregorianCalendar(2024, Calendar.JULY, 1);
		Util.fixDstForCity(context, new City("Paris", "France", location, day.getTime()), day);
		// The raw offset of 1 plus the table's hour gives 2, read from the location's own zone
		// object.
		assertEquals(2, location.getTimeZoneInHours(), 0);
	}

	@Test
	public void textColours() {
		Util.saveInPreferences(context, Util.TEXT_COLOR_KEY, 0xFF3A3A3A);
		HashMap<String, String> colours = Util.getColorsFromPreferences(context);
		assertEquals("#FF3A3A3A", colours.get(Util.TEXT_COLOR_KEY));
		// A key that was never saved comes back as its default string.
		assertEquals(Util.DEFAULT_NEXT_TEXT_COLOR, colours.get(Util.NEXT_TEXT_COLOR_KEY));
	}
}
