/*
 * Prints one day's prayer times for a city read from system properties, with Paris as the default,
 * and marks the next prayer. It then prints the Hijri date, saves the city in the database, lists
 * every saved city and writes the share image as a PNG under target. The default zone is set
 * before the GeoLocation is built, because GeoLocation takes TimeZone.getDefault() when it is
 * constructed. fixDstForCity then runs before getPrayerTimes, because it raises that zone's offset
 * in place.
 */
package com.app.salattimes.example;

import android.content.Context;
import android.graphics.Bitmap;

import com.app.salattimes.locations.RawCity;
import com.app.salattimes.model.City;
import com.app.salattimes.model.GeoLocation;
import com.app.salattimes.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The example: the host's part for one city today, run under Robolectric by
 * mvn -B test -Dtest=CityDay -Dcity=Paris -Dcountry=France -Dlat=48.857 -Dlng=2.352 -Dtz=Europe/Paris
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityDay {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// the device is in the city: its zone is the city's, which the GeoLocation starts with
		TimeZone.setDefault(TimeZone.getTimeZone(System.getProperty("tz", "Europe/Paris")));
		String name = System.getProperty("city", "Paris");
		// Double.valueOf throws NumberFormatException for a lat or lng that is not a number, so
		// the run stops before anything is printed.
		GeoLocation location = new GeoLocation(name, Double.valueOf(System.getProperty("lat", "48.857")), Double.valueOf(System.getProperty("lng", "2.352")));
		Calendar today = Calendar.getInstance();
		City city = new City(name, System.getProperty("country", "France"), location, today.getTime());
		// This raises the location's raw offset in place when the country table says daylight time
		// applies, e.g. Paris in summer goes from 1 to 2 hours, as StorageTest checks.
		Util.fixDstForCity(context, city, today);

		ArrayList<String> prayers = Util.getPrayerTimes(context, city);
		// This is -1 when no time is later than now, and then no row gets the marker.
		int next = Util.getIndexNextPrayer(city, prayers);
		System.out.println(city.getName() + ", " + city.getCountry() + ", " + Util.formatDate(city.getCurrentDate()));
		for (int i = 0; i < prayers.size(); i++) {
			System.out.println((i == next ? "> " : "  ") + Util.getSalatNamesFromId(i) + " " + prayers.get(i));
		}
		// With false the text shows today's Hijri day, while true would give the next one.
		System.out.println(Util.hijriDateToString(new fi.joensuu.joyds1.calendar.Calendar(today.getTime()), context, prayers, false));

		Util.addCityInDB(context, city.getName(), city.getCountry());
		for (RawCity saved : Util.getCitiesFromDB(context)) {
			System.out.println("Saved: " + saved.getName() + ", " + saved.getCountry());
		}

		// The path is relative to the working directory, so target must already exist or
		// FileOutputStream throws.
		File file = new File("target", Util.SHARE_FILENAME);
		FileOutputStream out = new FileOutputStream(file);
		Util.generateCityBitmap(context, city).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Image: " + file.getAbsolutePath());
	}
}
