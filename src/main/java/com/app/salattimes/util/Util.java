package com.app.salattimes.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateFormat;

import com.app.salattimes.R;
import com.app.salattimes.colorpicker.ColorPickerPreference;
import com.app.salattimes.db.DBListCityHelper;
import com.app.salattimes.locations.RawCity;
import com.app.salattimes.model.City;
import com.app.salattimes.model.GeoLocation;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class Util {

	public static final String ATTACH_TYPE = "image/png";
	
	private static final String CITIES_COORDS_FILE_NAME = "citiesGps";
	
	public static final String SHARE_FILENAME = "city.png";
	public static final String SHARE_DIRECTORY = "salattimes/share";
	public static final float DEFAULT_CITY_SIZE_DPI = 23f;
	public static final String CITY_VARIABLE = "#city#";
	public static final String PRAYER_PATTERN = "#prayer#";
	public static final String NEW_LINE = "\n";
	public static final String BACKGROUND_COLOR = "#EC009300";
	
	public static final String GMT = "GMT";
	public static final String UNKNOWN = "Unknown";
	
	// Keys
	public static final String LIST_CITIES_PARAM = "listCitiesParam";
	public static final String CITY_PARAM = "city";
	public static final String PRAYER_PARAM = "prayer";
	public static final String TIME_FORMAT = "timeFormat"; // string
	public static final String CALCULATION_METHOD = "calculationMethod"; // string
	public static final String JURISTIC_METHOD = "juristicMethod"; // string
	public static final String HIGH_ADJUSTMENT = "highAdjustment"; // string
	public static final String DST = "dst"; // string
	public static final String ADHAN_PARAM = "adhanParam";
	
	public static final String CALCULATION_METHOD_DEFAULT = "UOIF (France)";
	public static final String JURISTIC_METHOD_DEFAULT = "Shafii";
	public static final String TIME_FORMAT_DEFAULT = "24-Hour format";
	public static final String HIGH_ADJUSTMENT_DEFAULT = "Angle Based";
	public static final String DST_DEFAULT = "auto";
	
	
	// Preferences for colors
	public static final String TEXT_COLOR_KEY = "textColor";
	public static final String NEXT_TEXT_COLOR_KEY = "nextTextColor";
	public static final String SECOND_TEXT_COLOR_KEY = "secondTextColor";
	
	private static final String DEFAULT_CITY_KEY = "default_city";
	
	public static final String DEFAULT_TEXT_COLOR = "#FFFFFF";
	public static final String DEFAULT_NEXT_TEXT_COLOR = "#3A3A3A";
	public static final String DEFAULT_SECOND_TEXT_COLOR = "#C0C0C0";
	
	public static final String CALCULATION_METHOD_UOIF = "UOIF (France)";
	
	public static final String ADHAN_KEY = "adhan";
	public static final String NOTIF_KEY = "notifications";
	public static final String ADHAN_KEY_PREFIX = "adhanFor_";
	public static final String NOTIF_KEY_PREFIX = "notifFor_";
	
	public static final String FIRST_CITY_KEY = "first_city";
	public static final boolean FIRST_CITY_DEFAULT = false;
	
	public static final String DATE_FORMAT_KEY = "date_format";
	public static final boolean DATE_FORMAT_DEFAULT = false;
	public static final String DATE_PATTERN = "dd MMMM yyyy";
	
	// Window in ms before the prayer time in which the prayer is considered as now
	public static final int DELTA_FOR_NEXT_PRAYER = 40000;
	
	// Delay between adhan/notifications
	public static final int DELAY_MIN_BETWEEN_ADHAN = 3;
	// Delay before showing notifications
	public static final int DELAY_BEFORE_NOTIF = 5;
	public static final int NOTIF_DELAY = 30000;
	public static final int ADHAN_NOTIF_DELAY = 5000;
	
	public static final String COORD_SEP = "/";
	
	public static final String GPS_SEPARATOR = ";";
	
	public static final int OUT_OT_DATE = 15;
	
	private static Paint whitePaint;
	private static Paint prayerPaint;
	private static Paint datePaint;
	private static Paint backPaint;
	
	private static boolean isPaintersConfigured = false;
	
	public static final int SIMULATE_RELOAD_DELAY = 1500;
	/**
	 * 180000 ms; cached City files older than this are not read.
	 */
	public static final long METEO_REFRESH_DELAY = 3 * 60 * 1000;
	public static final double GMT_DELTA = 0.25; // 1/4 hour
	
	public static HashMap<String, String> citiesFixCountryCode = new HashMap<String, String>();
	public static HashMap<String, String[]> dstFixCountryCode = new HashMap<String, String[]>();
	
	public static boolean FORCE_REFRESH_CACHE = false;
	
	/**
	 * Fixed to Locale.ENGLISH so month names and digits format and parse the same on every device
	 * locale.
	 */
	public static final SimpleDateFormat EARTHTOOLS_API_DATE_FORMATTER = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
	public static final SimpleDateFormat ISOTIME_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	public static final SimpleDateFormat FIX_DST_DATE_FORMATTER = new SimpleDateFormat("dd-MM HH:mm", Locale.ENGLISH);
	/**
	 * Takes the default locale at class load; later locale changes are not picked up.
	 */
	public static final SimpleDateFormat MONTH_FORMATTER = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
	
	public static final String MARKET_URL = "https://play.google.com/store/apps/details?id=com.app.salattimes";
	public static final String INTENT_SHARE = "Share";
	
	/**
	 * Order must match SALAT_IDS and the list from getPrayerTimes, which are paired by position.
	 */
	private static final String[] SALAT_NAMES = new String[] { "Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha" };
	private static final String LAST_KNOWN_CITY_FILE_NAME = "lastKnownCity";

	public static DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("####0.00");
	public static DecimalFormat GPS_FORMATTER =  new DecimalFormat("####0.000");
	public static DecimalFormat GPS_CACHE_FORMATTER =  new DecimalFormat("####0.0");
	
	public static final int[] SALAT_IDS = new int[] { R.string.fajr, R.string.sunrise, R.string.dhuhr, R.string.asr, R.string.maghrib, R.string.isha };

	public static SimpleDateFormat DST_DATE_FORMATTER = new SimpleDateFormat("ddMMyyyy");
	
	static {
		// The '.' separator is forced because these formatters build cache lines and file names
		// that are compared as text and read back with Double.valueOf. A locale using ',' would
		// give "48,857". These assignments replace the field initializers above.
		DecimalFormatSymbols symboles = new DecimalFormatSymbols();
		symboles.setDecimalSeparator('.');
		DECIMAL_FORMATTER = new DecimalFormat("####0.00", symboles);
		
		DecimalFormatSymbols symboles1 = new DecimalFormatSymbols();
		symboles1.setDecimalSeparator('.');
		GPS_FORMATTER = new DecimalFormat("####0.000", symboles1);
		
		DecimalFormatSymbols symboles2 = new DecimalFormatSymbols();
		symboles2.setDecimalSeparator('.');
		GPS_CACHE_FORMATTER = new DecimalFormat("####0.0", symboles2);
		
		// country code to append to these city names (see fixCityParam / fixCountryCode)
		citiesFixCountryCode.put("Bagdad", "Irak");
		citiesFixCountryCode.put("New Delhi", "India");
		citiesFixCountryCode.put("Hobart", "Australia");
		citiesFixCountryCode.put("Kingston", "JM");
		citiesFixCountryCode.put("Montreal", "Canada");
		citiesFixCountryCode.put("Rome", "Italia");
		citiesFixCountryCode.put("Roma", "Italia");
		citiesFixCountryCode.put("Stockholm", "Sweden");
		citiesFixCountryCode.put("Koweit City", "Koweit");
		citiesFixCountryCode.put("Alexandria", "EG");
		citiesFixCountryCode.put("Manille", "Philippines");
		citiesFixCountryCode.put("Beyrouth", "Liban");
		citiesFixCountryCode.put("Benghazi", "Libya");
		citiesFixCountryCode.put("Berlin", "Germany");
		citiesFixCountryCode.put("Cardiff", "UK");
		citiesFixCountryCode.put("Dzaoudzi", "KM");
		citiesFixCountryCode.put("Edinburgh", "UK");
		citiesFixCountryCode.put("Glasgow", "UK");
		citiesFixCountryCode.put("Hong Kong", "CN");
		citiesFixCountryCode.put("Ottawa", "Canada");
		citiesFixCountryCode.put("Rabat", "Maroc");
		citiesFixCountryCode.put("Singapour", "");
		citiesFixCountryCode.put("Vitoria", "Spain");
		citiesFixCountryCode.put("Hamburg", "Deutschland");
		citiesFixCountryCode.put("London", "UK");
		citiesFixCountryCode.put("New York", "NY");

		// DST start and end dates per country (or country code), as ddMM
		// the year is appended before parsing with DST_DATE_FORMATTER (ddMMyyyy)
		dstFixCountryCode.put("AL", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Albania", new String[] {"3103", "2710"});
		dstFixCountryCode.put("AD", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Andorra", new String[] {"3103", "2710"});
		// Entries whose start month is greater than their end month, like this one, span New Year,
		// and fixDst handles them in a separate branch.
		dstFixCountryCode.put("AU", new String[] {"0610", "0704"});
		dstFixCountryCode.put("Australia", new String[] {"0610", "0704"});
		dstFixCountryCode.put("Austria", new String[] {"3103", "2710"});
		dstFixCountryCode.put("AT", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Azerbaijan", new String[] {"3103", "2710"});
		dstFixCountryCode.put("AZ", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Bahamas", new String[] {"1003", "0311"});
		dstFixCountryCode.put("BS", new String[] {"1003", "0311"});
		dstFixCountryCode.put("Belgium", new String[] {"3103", "2710"});
		dstFixCountryCode.put("BE", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Bermuda", new String[] {"1003", "0311"});
		dstFixCountryCode.put("BM", new String[] {"1003", "0311"});
		dstFixCountryCode.put("Bosnia Herzegovina", new String[] {"3103", "2710"});
		dstFixCountryCode.put("BA", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Bulgaria", new String[] {"3103", "2710"});
		dstFixCountryCode.put("BG", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Brazil", new String[] {"2010", "1702"});
		dstFixCountryCode.put("BR", new String[] {"2010", "1702"});
		dstFixCountryCode.put("CA", new String[] {"1003", "0311"});
		dstFixCountryCode.put("Canada", new String[] {"1003", "0311"});
		dstFixCountryCode.put("Chile", new String[] {"0809", "2804"});
		dstFixCountryCode.put("CL", new String[] {"0809", "2804"});
		dstFixCountryCode.put("Croatia", new String[] {"3103", "2710"});
		dstFixCountryCode.put("HR", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Cuba", new String[] {"1003", "0311"});
		dstFixCountryCode.put("CU", new String[] {"1003", "0311"});
		dstFixCountryCode.put("Cyprus", new String[] {"3103", "2710"});
		dstFixCountryCode.put("CY", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Czech Republic", new String[] {"3103", "2710"});
		dstFixCountryCode.put("CZ", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Denmark", new String[] {"3103", "2710"});
		dstFixCountryCode.put("DK", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Estonia", new String[] {"3103", "2710"});
		dstFixCountryCode.put("EE", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Faroe Islands", new String[] {"3103", "2710"});
		dstFixCountryCode.put("FO", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Fiji", new String[] {"2710", "2001"});
		dstFixCountryCode.put("FJ", new String[] {"2710", "2001"});
		dstFixCountryCode.put("Finland", new String[] {"3103", "2710"});
		dstFixCountryCode.put("FI", new String[] {"3103", "2710"});
		dstFixCountryCode.put("France", new String[] {"3103", "2710"});
		dstFixCountryCode.put("FR", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Germany", new String[] {"3103", "2710"});
		dstFixCountryCode.put("DE", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Greece", new String[] {"3103", "2710"});
		dstFixCountryCode.put("GR", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Greenland", new String[] {"3103", "2710"});
		dstFixCountryCode.put("GL", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Guernsey", new String[] {"3103", "2710"});
		dstFixCountryCode.put("GG", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Haiti", new String[] {"1003", "0311"});
		dstFixCountryCode.put("HT", new String[] {"1003", "0311"});
		dstFixCountryCode.put("Hungary", new String[] {"3103", "2710"});
		dstFixCountryCode.put("HU", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Iran", new String[] {"1003", "0311"});
		dstFixCountryCode.put("IR", new String[] {"1003", "0311"});
		dstFixCountryCode.put("Ireland", new String[] {"3103", "2710"});
		dstFixCountryCode.put("IE", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Isle Of Man", new String[] {"3103", "2710"});
		dstFixCountryCode.put("IM", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Israel", new String[] {"2903", "2710"});
		dstFixCountryCode.put("IL", new String[] {"2903", "2710"});
		dstFixCountryCode.put("Italy", new String[] {"3103", "2710"});
		dstFixCountryCode.put("IT", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Jersey", new String[] {"3103", "2710"});
		dstFixCountryCode.put("JE", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Kosovo", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Latvia", new String[] {"3103", "2710"});
		dstFixCountryCode.put("LV", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Lebanon", new String[] {"3103", "2710"});
		dstFixCountryCode.put("LB", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Liechtenstein", new String[] {"3103", "2710"});
		dstFixCountryCode.put("LI", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Lithuania", new String[] {"3103", "2710"});
		dstFixCountryCode.put("LT", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Luxembourg", new String[] {"3103", "2710"});
		dstFixCountryCode.put("LU", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Macedonia", new String[] {"3103", "2710"});
		dstFixCountryCode.put("MK", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Malta", new String[] {"3103", "2710"});
		dstFixCountryCode.put("MT", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Mexico", new String[] {"0704", "2710"});
		dstFixCountryCode.put("MX", new String[] {"0704", "2710"});
		dstFixCountryCode.put("Moldova", new String[] {"3103", "2710"});
		dstFixCountryCode.put("MD", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Monaco", new String[] {"3103", "2710"});
		dstFixCountryCode.put("MC", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Montenegro", new String[] {"3103", "2710"});
		dstFixCountryCode.put("ME", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Morocco", new String[] {"2804", "2710"});
		dstFixCountryCode.put("MA", new String[] {"2804", "2710"});
		dstFixCountryCode.put("Namibia", new String[] {"0109", "0704"});
		dstFixCountryCode.put("NA", new String[] {"0109", "0704"});
		dstFixCountryCode.put("Netherlands", new String[] {"3103", "2710"});
		dstFixCountryCode.put("NL", new String[] {"3103", "2710"});
		dstFixCountryCode.put("New Zealand", new String[] {"2909", "0704"});
		dstFixCountryCode.put("NZ", new String[] {"2909", "0704"});
		dstFixCountryCode.put("Norway", new String[] {"3103", "2710"});
		dstFixCountryCode.put("NO", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Palestine", new String[] {"2804", "3110"});
		dstFixCountryCode.put("PS", new String[] {"2804", "3110"});
		dstFixCountryCode.put("Paraguay", new String[] {"0610", "2403"});
		dstFixCountryCode.put("PY", new String[] {"0610", "2403"});
		dstFixCountryCode.put("Poland", new String[] {"3103", "2710"});
		dstFixCountryCode.put("PL", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Portugal", new String[] {"3103", "2710"});
		dstFixCountryCode.put("PT", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Romania", new String[] {"3103", "2710"});
		dstFixCountryCode.put("RO", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Samoa", new String[] {"2909", "0704"});
		dstFixCountryCode.put("WS", new String[] {"2909", "0704"});
		dstFixCountryCode.put("Saint Pierre Miquelon", new String[] {"1003", "0311"});
		dstFixCountryCode.put("PM", new String[] {"1003", "0311"});
		dstFixCountryCode.put("San Marino", new String[] {"3103", "2710"});
		dstFixCountryCode.put("SM", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Serbia", new String[] {"3103", "2710"});
		dstFixCountryCode.put("RS", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Slovakia", new String[] {"3103", "2710"});
		dstFixCountryCode.put("SK", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Slovenia", new String[] {"3103", "2710"});
		dstFixCountryCode.put("SI", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Spain", new String[] {"3103", "2710"});
		dstFixCountryCode.put("ES", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Sweden", new String[] {"3103", "2710"});
		dstFixCountryCode.put("SE", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Switzerland", new String[] {"3103", "2710"});
		dstFixCountryCode.put("CH", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Syria", new String[] {"2903", "2510"});
		dstFixCountryCode.put("SY", new String[] {"2903", "2510"});
		dstFixCountryCode.put("Turkey", new String[] {"3103", "2710"});
		dstFixCountryCode.put("TR", new String[] {"3103", "2710"});
		dstFixCountryCode.put("Turks Caicos Islands", new String[] {"1003", "0311"});
		dstFixCountryCode.put("TC", new String[] {"1003", "0311"});
		dstFixCountryCode.put("Ukraine", new String[] {"3103", "2710"});
		dstFixCountryCode.put("UA", new String[] {"3103", "2710"});
		dstFixCountryCode.put("United Kingdom", new String[] {"3103", "2710"});
		dstFixCountryCode.put("GB", new String[] {"3103", "2710"});
		dstFixCountryCode.put("UK", new String[] {"3103", "2710"});
		dstFixCountryCode.put("United States Of America", new String[] {"1003", "0311"});
		dstFixCountryCode.put("US", new String[] {"1003", "0311"});
		dstFixCountryCode.put("Uruguay", new String[] {"0610", "1003"});
		dstFixCountryCode.put("UY", new String[] {"0610", "1003"});
		dstFixCountryCode.put("Western Sahara", new String[] {"2804", "2710"});
		dstFixCountryCode.put("EH", new String[] {"2804", "2710"});
	}
	
	/**
     * Ajout d'une ville dans la DB
     * 
     * @param context le context
     * @param city le nom de la ville
     * @param country le pays
     */
	public static void addCityInDB(Context context, String city, String country) {
		// Any null argument makes this a no-op.
		if (context != null && city != null && country != null) {
			DBListCityHelper db = new DBListCityHelper(context);
			db.insertCity(city, country);
		}
	}
	
	/**
     * Suppression d'une ville de la DB
     * 
     * @param context le context
     * @param city le nom de la ville
     * @param country le pays
     */
	public static void removeCityInDB(Context context, String city, String country) {
		if (context != null && city != null && country != null) {
			DBListCityHelper db = new DBListCityHelper(context);
			db.removeCity(city, country);
		}
	}
	
	/**
     * Récupération de la liste des villes
     * 
     * @param context le context
     * @return la liste des villes
     */
	public static ArrayList<RawCity> getCitiesFromDB(Context context) {
		ArrayList<RawCity> cities = new ArrayList<RawCity>();
		if (context != null) {
			DBListCityHelper db = new DBListCityHelper(context);
			cities = db.listCities();
		}
		return cities;
	}
	
	/**
     * Récupération de la liste des villes, avec leur coordonnees
     * 
     * @param context le context
     * @return la liste des villes
     */
	public static ArrayList<String> getCitiesCoordsFromCache(Context context) {
		ArrayList<String> listCities = new ArrayList<String>();
		if (context != null) {
			// One line per city, kept in the cache directory, which the system may clear like any
			// cache file.
			File file = new File(context.getCacheDir(), CITIES_COORDS_FILE_NAME);
			if (file.exists()) {
				listCities = Util.getContentFile(file);
			}
		}
		return listCities;
	}
	
	/**
     * Ajout de la ville avec ces coordonnees
     * 
     * @param context le context
     * @param location les coordonnees
     */
	public static void addCityCoordInCache(Context context, GeoLocation location) {
		if (context != null && location != null) {
			String city = location.getLocationName();
			// on récupère la liste des entrées existantes
			ArrayList<String> cities = getCitiesCoordsFromCache(context);
			// on ajoute la ville + coords seulement si elle n'existe pas déjà
			String key = keyForCityCoord(city, location);
			if (key != null) {
				// Deduplication is on the whole line. The same name with other coordinates or
				// codes is appended as a further line, and name lookups then return the earliest
				// one.
				if (!cities.contains(key)) {
					File file = new File(context.getCacheDir(), CITIES_COORDS_FILE_NAME);
					FileOutputStream fos;
					try {
						// Append mode keeps existing lines; write errors are ignored.
						fos = new FileOutputStream(file, true);
						fos.write((key + NEW_LINE).getBytes());
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	/**
     * Récupération des coordonnees d'une ville
     * 
     * @param context le context
     * @param city la ville
     * @return les coordonnees
     */
	public static GeoLocation getCityCoordFromCache(Context context, String city) {
		GeoLocation location = null;
		if (context != null && city != null) {
			ArrayList<String> cities = getCitiesCoordsFromCache(context);
			
			// The first line whose name matches wins; the loop stops once location is set.
			for (int i = 0; i < cities.size() && location == null; i++) {
				String[] value = cities.get(i).split(GPS_SEPARATOR);
				// Lines follow name;lat;lng[;countryCode[;realCountryCode]] and shorter lines are
				// ignored. A coordinate that Double.valueOf cannot parse throws out of this
				// method.
				if (value.length >= 3) {
					if (city.equals(value[0])) {
						location = new GeoLocation(city, Double.valueOf(value[1]), Double.valueOf(value[2]));
						if (value.length >= 4) {
							location.setCountryCode(value[3]);
						}
						if (value.length == 5) {
							location.setRealCountryCode(value[4]);
						}
					}
				}
			}
		}
		return location;
	}
	
	/**
     * Récupération d'une ville avec ses coordonnees
     * 
     * @param context le context
     * @param latitude la latitude
     * @param longitude la longitude
     * @return les coordonnees
     */
	public static GeoLocation getCityCoordFromCache(Context context,
			double latitude, double longitude) {
		GeoLocation location = null;
		if (context != null) {
			ArrayList<String> cities = getCitiesCoordsFromCache(context);
			
			for (int i = 0; i < cities.size() && location == null; i++) {
				String[] value = cities.get(i).split(GPS_SEPARATOR);

				String strLat = GPS_FORMATTER.format(latitude);
				String strLng = GPS_FORMATTER.format(longitude);
				
				if (value.length >= 3) {
					// Matching is on the three-decimal text, so coordinates equal after rounding
					// match: 48.85661 and 48.8571 both give "48.857". The returned location keeps
					// the caller's coordinates, not the cached ones.
					if (value[1].equals(strLat) && value[2].equals(strLng)) {
						location = new GeoLocation(value[0], latitude, longitude);
						if (value.length >= 4) {
							location.setCountryCode(value[3]);
						}
						if (value.length == 5) {
							location.setRealCountryCode(value[4]);
						}
					}
				}
			}
		}
		return location;
	}
	
	/**
	 * Builds both the cache line and the cache file name for a city. The format is name;lat;lng,
	 * then the country code and the real country code when non-null, e.g. "Paris;48.857;2.352;FR".
	 * Returns null without coordinates. Fields are read back by position.
	 */
	private static String keyForCityCoord(String city, GeoLocation location) {
		String key = null;
		if (city != null && location != null && location.isLatAndLongPresent()) {
			key = city + GPS_SEPARATOR + GPS_FORMATTER.format(location.getLatitude()) + GPS_SEPARATOR + GPS_FORMATTER.format(location.getLongitude())
					+ (location.getCountryCode() != null ? GPS_SEPARATOR + location.getCountryCode() : "")
					+ (location.getRealCountryCode() != null ? GPS_SEPARATOR + location.getRealCountryCode() : "");
		}
		return key;
	}
	
	@SuppressWarnings("resource")
	private static ArrayList<String> getContentFile(File file) {
		ArrayList<String> content = new ArrayList<String>();
		if (file != null && file.exists()) {
			DataInputStream in = null;
			try {
				FileInputStream fstream = new FileInputStream(file);
				in = new DataInputStream(fstream);
			} catch (Exception e) {
				return content;
			}
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;
				//Read File Line By Line
				while ((strLine = br.readLine()) != null)   {
					content.add(strLine);
				}
				//Close the input stream
				in.close();
			} catch (Exception e) {
			}
		}
		return content;
	}
	
	/**
     * Récupération de l'objet City en cache :
     * Ne pas appeler cette méthode sur le thread UI et toujours tester si la ville renvoyée
     * n'est pas nulle!!
     * 
     * @param context le context
     * @param city le nom de la ville
     * @return le City en cache
     */
	public static City getCityFromCache(Context context, String city, GeoLocation location) {
		return getCityFromCache(context, city, location, false);
	}
	
	/**
     * Récupération de l'objet City en cache :
     * Ne pas appeler cette méthode sur le thread UI et toujours tester si la ville renvoyée
     * n'est pas nulle!!
     * 
     * @param context le context
     * @param name le nom de la ville
     * @return le City en cache
     */
	public static City getCityFromCache(Context context, String name, GeoLocation location, boolean forceRefresh) {
		City city = null;
		if (context != null && name != null) {
			String filename = name;
			
			// The file name must be derived exactly as in saveCityInCache, or reads miss the files
			// written there.
			if (location != null && location.isLatAndLongPresent()) {
				filename = keyForCityCoord(name, location);
			}
			
			File file = new File(context.getCacheDir(), filename);
			if (file.exists() && !forceRefresh) {
				// on teste si la date n'est pas dépassée
				boolean dateOk = (System.currentTimeMillis() - file.lastModified()) < Util.METEO_REFRESH_DELAY;
				// A cached file is read only within METEO_REFRESH_DELAY, 3 * 60 * 1000 = 180000
				// ms, of its last write.
				if (dateOk) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
						ObjectInputStream ois = new ObjectInputStream(fis);
						// Any read or cast failure leaves city null. Closing a null fis in finally
						// throws, and that exception is caught there.
						city = (City) ois.readObject();
						city.putIdToNext();
					} catch (Exception e) {
					} finally {
						try { fis.close(); } catch (Exception e) { }
					}
				}
			}
			// A forced call never reads the file and clears the global FORCE_REFRESH_CACHE flag
			// that saveInPreferences(String) sets.
			if (forceRefresh) {
				Util.FORCE_REFRESH_CACHE = false;
			}
		}
		return city;
	}
	
	/**
     * Sauvegarde le City en cache
     * 
     * @param context le context
     * @param city l'objet City
     */
	public static void saveCityInCache(Context context, City city, GeoLocation location) {
		if (context != null && city != null) {
			String filename = city.getName();
			
			// Same file name rule as getCityFromCache.
			if (location != null && location.isLatAndLongPresent()) {
				filename = keyForCityCoord(city.getName(), location);
			}
			
			File file = new File(context.getCacheDir(), filename);

			FileOutputStream fos = null;
			try {
				// Overwrites any earlier copy; errors are ignored.
				fos = new FileOutputStream(file, false);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(city);
			} catch (Exception e) {
			} finally {
				try { fos.close(); } catch (Exception e) { }
			}
		}
	}
	
	/**
     * Calculation du GMT de la tablette en tenant compte du décalage horaire
     * 
     * @return le GMT au format : GMT+X:Y
     */
	public static String calculateGMT(Calendar localCalendar, Calendar utcCalendar, String dst, String countryCode) {
		String gmt = GMT;
		
		if (localCalendar != null && utcCalendar != null) {
			// Hours between the two calendars, e.g. 19800000 ms / 3600000 = 5.5, which ends up as
			// "GMT+5:30".
			double value = (localCalendar.getTimeInMillis() - utcCalendar.getTimeInMillis()) / (1000d * 3600d);
			// si la valeur est comprise entre -0.X et +0.X alors on considère qu'elle vaut 0
			if (Math.abs(value) < GMT_DELTA) {
				// Besides treating small clock skew as zero, this keeps String.valueOf out of
				// exponent form: 0.0001 prints as "1.0E-4", which the split below would read as
				// hour 1.
				value = 0;
			}
			
			// Any value left here is at least 0.25 in absolute value, so String.valueOf prints
			// plain digits with a '.', and parts[1] always exists. For example, -3.5 gives "-3"
			// and "5".
			String[] parts = String.valueOf(value).split("[.]");
			
			int val = Integer.valueOf(parts[0]);
			int offset = 0;
			float a = Float.valueOf("." + parts[1]);
			// Only the fraction sets the minutes. Strictly between .25 and .75 gives ":30", and
			// above .75 the hour moves one away from zero (-2.9 gives -3). Exactly .25, exactly
			// .75, or anything below .25 adds nothing.
			if (a < 0.75 && a > 0.25) {
				offset = 30;
			} else if (a > 0.75) {
				val += (value < 0) ? -1 : 1;
			}
			// The table-based hour is added here only when the dst setting is UNKNOWN.
			// fixDstForCity applies the same table for the "auto" and "1" settings.
			if (UNKNOWN.equals(dst) && fixDst(localCalendar, countryCode)) {
				val += 1;
			}
			// The sign comes from value and the '-' is stripped from val, so it is printed once:
			// -3.5 gives "GMT-3:30" and 2.0 gives "GMT+2".
			gmt += ((value >= 0) ? "+" : "-") + String.valueOf(val).replace("-", "") + ((offset != 0) ? ":" + offset : "");
		}
		
		return gmt;
	}
	
	/**
	 * Turns "H.M" or "H:M" into a signed "H:MM": "2.30" gives "+2:30", "-3.0" gives "-3:00" and
	 * "1:5" gives "+1:05". A single-digit part is read as minutes, so "5.5" becomes "+5:05". The
	 * input needs a '.' or ':', or tmp[1] throws.
	 */
	public static String formatGMT(String dec) {
		String gmt = null;
		if (dec != null) {
			String[] tmp = dec.replace(".", ":").split(":");
			gmt = tmp[0] + ":" + (tmp[1].length() > 1 ? tmp[1] : "0" + tmp[1]);
			
			if (!gmt.startsWith("-")) {
				gmt = "+" + gmt;
			}
		}
		return gmt;
	}
	
	/**
	 * Adds inc hours to the hour part of "H:MM": "+2:30" with 1 gives "+3:30", and "-1:00" with 1
	 * gives "0:00". Only positive results get a '+'. If the hour does not parse, the original hour
	 * is kept without its '-'. The input needs a ':'.
	 */
	public static String incHour(String gmt, int inc) {
		String res = null;
		
		if (gmt != null) {
			String[] tmp = gmt.split(":");
			String hour = tmp[0];
			if (hour.startsWith("-")) {
				hour = hour.substring(1);
			}
			
			Integer value = null;
			try {
				value = Integer.parseInt(tmp[0].replaceAll("\\+", ""));
				value += inc;
			} catch (Exception e) {}
			
			if (value != null) {
				hour = (value > 0 ? "+" : "") + value;
			}
			
			res = hour + ":" + tmp[1];
		}
		
		return res;
	}
	
	/**
     * Calculation du GMT de la tablette sans tenir compte du décalage horaire
     * 
     * @return le GMT au format : GMT+X:Y
     */
	public static String fixGMT() {
		// Same rounding as calculateGMT, applied to the device zone's offset at the current
		// instant; no table-based DST hour is added.
		String gmt = GMT;
		
		double value = TimeZone.getDefault().getOffset(new Date().getTime()) / (1000d * 3600d);
		if (Math.abs(value) < GMT_DELTA) {
			value = 0;
		}
		String[] parts = String.valueOf(value).split("[.]");
		
		int val = Integer.valueOf(parts[0]);
		int offset = 0;
		float a = Float.valueOf("." + parts[1]);
		if (a < 0.75 && a > 0.25) {
			offset = 30;
		} else if (a > 0.75) {
			val += 1;
		}
		
		gmt += ((value >= 0) ? "+" : "-") + String.valueOf(val).replace("-", "") + ((offset != 0) ? ":" + offset : "");
		
		return gmt;
	}
	
	/**
	 * True when localCalendar falls strictly between the start and end dates listed for
	 * countryCode. Keys are exact, case-sensitive country names or codes. An unknown key, a null
	 * argument or a parse error gives false.
	 */
	public static boolean fixDst(Calendar localCalendar, String countryCode) {
		boolean fixDst = false;
		if (localCalendar != null && countryCode != null) {
			String[] dates = dstFixCountryCode.get(countryCode);
			if (dates != null) {
				int startMonth;
				try {
					// substring(2) takes the MM part of a ddMM entry, e.g. "2710" gives 10.
					startMonth = Integer.parseInt(dates[0].substring(2));
					int endMonth = Integer.parseInt(dates[1].substring(2));
					
					// same year ? (integer start date < integer end date)
					if (startMonth < endMonth) {
						int year = localCalendar.get(Calendar.YEAR);
						int startYear = year;
						int endYear = year;
						// The year is appended so the text fits DST_DATE_FORMATTER (ddMMyyyy).
						// Both bounds parse to midnight in the default time zone and are excluded
						// by before/after.
						Date startDate = DST_DATE_FORMATTER.parse(dates[0] + startYear);
						Date endDate = DST_DATE_FORMATTER.parse(dates[1] + endYear);
						Date currentDate = localCalendar.getTime();
						
						fixDst = ((startDate.before(currentDate)) && (endDate.after(currentDate)));
					} else {
						// on récupère le mois dans la table Calendar qui commence à 0 et donc de 0->11
						// alors que dans notre cas, c'est de 1->12
						int currentMonth = localCalendar.get(Calendar.MONTH) + 1;
						int year = localCalendar.get(Calendar.YEAR);
						// Here the period crosses New Year, and equal months land here too. With
						// {"0610", "0704"}, a December date gets a window from 06/10 of this year
						// to 07/04 of next year. A February date gets 06/10 of last year to 07/04
						// of this year.
						int startYear = currentMonth < startMonth ? year - 1 : year;
						int endYear = currentMonth < startMonth ? year : year + 1;
						Date startDate = DST_DATE_FORMATTER.parse(dates[0] + startYear);
						Date endDate = DST_DATE_FORMATTER.parse(dates[1] + endYear);
						Date currentDate = localCalendar.getTime();
						fixDst = ((startDate.before(currentDate)) && (endDate.after(currentDate)));
					}
				} catch (Exception e) {
				}
			}
		}	
		return fixDst;
	}

	public static boolean isLastUpdateOufOfDate(Date lastUpdate) {
		return isLastUpdateOufOfDate(lastUpdate, Util.OUT_OT_DATE);
	}
	
	public static boolean isLastUpdateOufOfDate(Date lastUpdate, int interval) {
		// A null date counts as out of date.
		boolean outOfDate = true;
		if (lastUpdate != null) {
			Calendar lastUpdateCalendar = Calendar.getInstance(TimeZone.getDefault());
			lastUpdateCalendar.setTime(lastUpdate);
			// ajout du nombre de minute de validité à la date de dernière mise à jour
			lastUpdateCalendar.add(Calendar.MINUTE, interval);
			// comparaison de la date de dernière mise à jour + le nombre de minute de validité
			// avec la date actuelle
			Calendar currentCalendar = Calendar.getInstance(TimeZone.getDefault());
			currentCalendar.setTime(new Date());
			// The interval is in minutes, so an update at 10:00 with the default OUT_OT_DATE of 15
			// is out of date from just after 10:15.
			outOfDate = currentCalendar.after(lastUpdateCalendar);
		}
		return outOfDate;
	}
	
	/**
     * Mise en majuscule de la premiere lettre des mots composant la ville
     * 
     * @param str la chaîne à traiter
     * @return la chaîne traitée
     */
	public static String capitalize(String str) {
		String res = str;
		if (res != null && !"".equals(res.trim())) {
			// Splits on single whitespace characters. Empty tokens from runs of spaces are
			// skipped, so "  new   york " gives "New York". Only the first letter of each word
			// changes: "mcDonald" gives "McDonald".
			String[] tokens = res.trim().split("\\s");
			res = "";
			for (int i = 0; i < tokens.length; i++) {
				if (!"".equals(tokens[i])) {
					char capLetter = Character.toUpperCase(tokens[i].charAt(0));
					if (i != 0) {
						res += " ";
					}
					res += capLetter + tokens[i].substring(1, tokens[i].length());	
				}
			}
			return res;
		} else {
			return res;
		}
	}
	
	/**
     * Ajout du code pays si spécifique pour la ville
     * 
     * @param city la ville
     * @return la ville éventuellement complété du code pays
     */
	public static String fixCityParam(String city) {
		String fixedCity = city;
		// Exact, case-sensitive lookup: "Rome" gives "Rome,Italia", and other names come back
		// unchanged.
		if (citiesFixCountryCode.containsKey(city)) {
			fixedCity = city + "," + citiesFixCountryCode.get(city);
		}
		return fixedCity;
	}
	
	/**
     * Récupération du code pays spécifique pour une ville
     * 
     * @param city la ville
     * @param countryCode le code pays
     * @return le code pays spécifique ou celui passé en paramètre
     */
	public static String fixCountryCode(String city, String countryCode) {
		String fixedCode = countryCode;
		// Same table: a listed city's code replaces the given one, even when the given one is
		// non-null.
		if (citiesFixCountryCode.containsKey(city)) {
			fixedCode = citiesFixCountryCode.get(city);
		}
		return fixedCode;
	}
	
	/**
     * Récupération du nom du provider de localisation
     * 
     * @param locationManager le manager
     * @param criteria les critères de recherche
     * @param enabledOnly à vrai pour récupérer un provider activé
     * @return le nom du provider
     */
	public static String getBestProviderForLocation(LocationManager locationManager, Criteria criteria, boolean enabledOnly) {
		String bestProvider = null;
		if (locationManager != null && criteria != null) {
			bestProvider = locationManager.getBestProvider(criteria, enabledOnly);
		}
		return bestProvider;
	}
	
	/**
     * Formatage de la date au format DATE_PATTERN
     * 
     * @param date la date à formater (la date du jour si nulle)
     * @return la date formatée
     */
	public static String formatDate(Date date) {
	    return DateFormat.format(DATE_PATTERN, date == null ? new Date() : date).toString();
	}
	
	/**
     * Enregistrement de la dernière ville connue
     * 
     * @param context le context
     * @param city la ville à stocker
     */
	public static void storeLastKnownCity(Context context, GeoLocation city) {
		if (context != null && city != null) {
			File file = new File(context.getCacheDir(), LAST_KNOWN_CITY_FILE_NAME);
			FileOutputStream fos;
			try {
				// Overwrites the file, and getLastKnownCity reads these lines by position, so keep
				// the order. Coordinates, zone and code are written only when coordinates are
				// present.
				fos = new FileOutputStream(file, false);
				fos.write((city.getLocationName() + NEW_LINE).getBytes());
				if (city.isLatAndLongPresent()) {
					fos.write((city.getLatitude() + NEW_LINE).getBytes());
					fos.write((city.getLongitude() + NEW_LINE).getBytes());
					fos.write((city.getTimeZone().getID() + NEW_LINE).getBytes());
					String countryCode = city.getCountryCode();
					if (countryCode != null) {
						fos.write((countryCode + NEW_LINE).getBytes());
					}
				}
				fos.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
     * Récupération de la dernière ville connue
     * 
     * @param context le context 
     * @return la ville
     */
	public static GeoLocation getLastKnownCity(Context context) {
		// récupération de la valeur par défaut
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults come from preferences and resources before the null check below, so context
		// must not be null.
		GeoLocation location = new GeoLocation(prefs.getString(DEFAULT_CITY_KEY, context.getString(R.string.default_city_value)),
				Double.valueOf(context.getString(R.string.default_city_latitude)), Double.valueOf(context.getString(R.string.default_city_longitude)));
		
		if (context != null) {
			File file = new File(context.getCacheDir(), LAST_KNOWN_CITY_FILE_NAME);
			
			ArrayList<String> list;
			try {
				list = getContentFile(file);
				int size = list.size();
				
				if (size > 0) {
					// Line order matches storeLastKnownCity: name, latitude, longitude, time zone
					// ID, country code. Missing lines give NaN coordinates, the default time zone
					// and no country code.
					location.setLocationName(list.get(0));
					location.setLatitude(size > 1 ? Double.valueOf(list.get(1)) : Double.NaN);
					location.setLongitude(size > 2 ? Double.valueOf(list.get(2)) : Double.NaN);
					location.setTimeZone(size > 3 ? TimeZone.getTimeZone(list.get(3)) : TimeZone.getDefault());
					location.setCountryCode(size > 4 ? list.get(4) : null);
				}
			} catch (Exception e) {
				// A malformed number deletes the file. Fields already set on location before the
				// failure stay on the returned value.
				try {
					file.delete();
				} catch (Exception e2) {}
			}
		}
		
		return location;
	}
	
	/**
     * Calcul de la taille d'un texte en fonction de sa longueur 
     * 
     * @param text le texte à mesurer
     * @param startSize la taille de départ
     * @return la taille
     */
	public static float getTextSize(String text, float startSize) {
		float textSize = startSize;
		if (text != null) {
			// Shrinks by 0.4 per character: a 20-character text starting at 23 gives 15. Long
			// texts can go below zero.
			textSize -= text.length() / 2.5f;
		}
		return textSize;
	}
	
	/**
     * Calcul des heures des prières à partir d'un City
     * 
     * @param context le context
     * @param city le city
     * @return les heures de prière
     */
	public static ArrayList<String> getPrayerTimes(Context context, City city) {
		ArrayList<String> prayers = null;
		
		// Returns null without a context, a city or coordinates.
		if (context != null && city != null && city.isLatAndLongPresent()) {
			PrayTime prayTime = new PrayTime();
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// time format
			String timeFormat = prefs.getString(Util.TIME_FORMAT, Util.TIME_FORMAT_DEFAULT);
			// A stored value missing from the array yields index -1, which is passed to PrayTime
			// unchanged.
			int index = Util.getIndexForSettingValue(context, context.getResources().getStringArray(R.array.time_format), timeFormat);
			prayTime.setTimeFormat(index);
			// calc method
			String calculationMethod = prefs.getString(Util.CALCULATION_METHOD, context.getResources().getString(R.string.default_calculation_method));
			index = Util.getIndexForSettingValue(context, context.getResources().getStringArray(R.array.calculation_method), calculationMethod);
			prayTime.setCalcMethod(index);
			// juristic method
			String juristicMethod = prefs.getString(Util.JURISTIC_METHOD, context.getResources().getString(R.string.default_juristic_method));
			index = Util.getIndexForSettingValue(context, context.getResources().getStringArray(R.array.juristic_method), juristicMethod);
			prayTime.setAsrJuristic(index);
			// high adjustment
			String highAdjustment = prefs.getString(Util.HIGH_ADJUSTMENT, Util.HIGH_ADJUSTMENT_DEFAULT);
			index = Util.getIndexForSettingValue(context, context.getResources().getStringArray(R.array.high_adjustment), highAdjustment);
			prayTime.setAdjustHighLats(index);
			
			// on ajuste les heures de prières si on est en UOIF
			int[] values = new int[7];
			// The seven offsets given to tune() are all zero unless the stored method string
			// equals CALCULATION_METHOD_UOIF exactly.
			if (Util.CALCULATION_METHOD_UOIF.equals(calculationMethod)) {
				values = new int[] { -5, 0, 5, 0, 0, 5, 5 };
			}
			prayTime.tune(values);
			
			GeoLocation location = city.getLocation();
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(city.getCurrentDate());
			// Once index 4 is removed, callers such as generateCityBitmap pair entry i with
			// SALAT_NAMES[i].
			prayers = prayTime.getPrayerTimes(cal, location.getLatitude(), location.getLongitude(), location.getTimeZoneInHours());
			// on supprime l'heure du coucher du soleil qui est l'élément d'index 4
			prayers.remove(4);
		}
		
		return prayers;
	}
	
	/**
     * Sauvegarde d'un entier dans les préférénces
     * 
     * @param context le context
     * @param property le paramètre à écrire dans les préférénces
     * @param value la valeur associée au paramètre
     */
	public static void saveInPreferences(Context context, String property, int value) {
		if (context != null && property != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(property, value);
			editor.commit();
		}
	}
	
	/**
     * Sauvegarde d'une chaîne dans les préférénces
     * 
     * @param context le context
     * @param property le paramètre à écrire dans les préférénces
     * @param value la valeur associée au paramètre
     */
	public static void saveInPreferences(Context context, String property, String value) {
		if (context != null && property != null && value != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(property, value);
			editor.commit();
			
			// Only string saves raise FORCE_REFRESH_CACHE; the int and boolean variants leave it
			// unchanged.
			FORCE_REFRESH_CACHE = true;
		}
	}
	
	/**
     * Sauvegarde d'un boolean dans les préférénces
     * 
     * @param context le context
     * @param property le paramètre à écrire dans les préférénces
     * @param value la valeur associée au paramètre
     */
	public static void saveInPreferences(Context context, String property, boolean value) {
		if (context != null && property != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(property, value);
			editor.commit();
		}
	}
	
	/**
     * Récupération de l'index d'une valeur dans un tableau
     * 
     * @param context le context
     * @param values les valeurs possibles
     * @param value la valeur à chercher
     * @return l'index ou -1 si on a pas trouvé la valeur
     */
	public static int getIndexForSettingValue(Context context, String[] values, String value) {
		int index = -1;
		
		if (context != null && value != null && values != null) {
			// Stops at the first match, so with duplicates the lowest index wins.
			for (int i = 0; i < values.length && index == -1; i++) {
				index = (value.equals(values[i]) ? i : -1);
			}
		}
		
		return index;
	}
	
	/**
     * Récupération des valeurs des couleurs depuis les préférénces ou les valeurs par défaut si non trouvées
     * 
     * @param context le context
     * @return les différentes valeurs
     */
	public static HashMap<String, String> getColorsFromPreferences(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		
		if (context != null) {
			String nextTextColor = DEFAULT_NEXT_TEXT_COLOR;
			String textColor = DEFAULT_TEXT_COLOR;
			String secondTextColor = DEFAULT_SECOND_TEXT_COLOR;
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			Map<String,?> allPrefs = preferences.getAll();
			
			Object value = allPrefs.get(NEXT_TEXT_COLOR_KEY);
			if (value != null) {
				// Stored colors are read through toString and parsed as an int, so a non-numeric
				// stored value throws NumberFormatException.
				nextTextColor = ColorPickerPreference.convertToARGB(Integer.valueOf(value.toString()));
			}
			
			value = allPrefs.get(TEXT_COLOR_KEY);
			if (value != null) {
				textColor = ColorPickerPreference.convertToARGB(Integer.valueOf(value.toString()));
			}
			
			value = allPrefs.get(SECOND_TEXT_COLOR_KEY);
			if (value != null) {
				secondTextColor = ColorPickerPreference.convertToARGB(Integer.valueOf(value.toString()));
			}
			
			map.put(NEXT_TEXT_COLOR_KEY, nextTextColor);
			map.put(TEXT_COLOR_KEY, textColor);
			map.put(SECOND_TEXT_COLOR_KEY, secondTextColor);
		}
		
		return map;
	}
	
	/**
     * Calcul la prochaine prière
     * 
     * @param city le city
     * @param prayers les heures de prière
     * @return l'index de la prochaine prière
     */
	public static int getIndexNextPrayer(City city, ArrayList<String> prayers) {
		int next = -1;
		
		if (city != null && prayers != null && !prayers.isEmpty()) {
			Calendar currentTime = Calendar.getInstance();
			currentTime.setTime(new Date());
			
			Calendar prayerTime = Calendar.getInstance();
			prayerTime.setTime(new Date());
			
			// Scans in list order and keeps the first prayer not yet past. It returns -1 when
			// every entry is past or unparsable, e.g. after the last prayer of the day.
			for (int i = 0; i < prayers.size() && next == -1; i++) {
				String prayerHour = prayers.get(i);
				
				if (!PrayTime.InvalidTime.equals(prayerHour)) {
					// Entries are read as "HH:mm", with the hour at 0-1 and the minutes at 3-4.
					// "07:45 pm" becomes 19:45 and "12:10 pm" stays 12:10.
					String tmp = prayerHour.substring(0, 2);
					if (isInteger(tmp)) {
						int hour = Integer.valueOf(tmp);
						// prise en compte des heures passées en PM
						hour += (prayerHour.contains("pm") && hour != 12 ? 12 : 0);
						if (isInteger(prayerHour.substring(3, 5))) {
							int min = Integer.valueOf(prayerHour.substring(3, 5));
							prayerTime.set(Calendar.HOUR_OF_DAY, hour);
							prayerTime.set(Calendar.MINUTE, min);
							
							int curHour = currentTime.get(Calendar.HOUR_OF_DAY);
							int curMin = currentTime.get(Calendar.MINUTE);
							
							int prayHour = prayerTime.get(Calendar.HOUR_OF_DAY);
							int prayMin = prayerTime.get(Calendar.MINUTE);
							
							// A prayer in the current hour and minute still counts as next,
							// whatever the seconds.
							if (currentTime.before(prayerTime) || (curHour == prayHour && prayMin == curMin)) {
								next = i;
							}
						}
					}
				}
			}
		}
		
		return next;
	}
	
	/**
	 * Vérification si l'heure de la prochaine prière peut correspondre à l'heure actuelle
	 *  (en tenant compte d'un delta)
	 * @param time l'heure de la prochaine prière
	 * @param adhan à faux pour avancer l'heure de DELAY_BEFORE_NOTIF minutes
	 * @return si ok ou pas
	 */
	public static boolean isNextPrayerNow(String time, boolean adhan) {
		boolean isNow = false;
		
		if (time != null) {
			Calendar currentTime = Calendar.getInstance();
			currentTime.setTime(new Date());
			
			Calendar prayerTime = Calendar.getInstance();
			prayerTime.setTime(new Date());
			
			// time must start with a two-digit hour and have two-digit minutes at index 3-4
			// ("HH:mm", optionally with "pm"). Otherwise substring or Integer.valueOf throws, and
			// nothing here catches it.
			int hour = Integer.valueOf(time.substring(0, 2));
			// prise en compte des heures passées en PM
			hour += (time.contains("pm") && hour != 12 ? 12 : 0);
			int min = Integer.valueOf(time.substring(3, 5));
			prayerTime.set(Calendar.HOUR_OF_DAY, hour);
			// Calendar is lenient, so a negative minute borrows from the hour: 13:02 minus
			// DELAY_BEFORE_NOTIF (5) becomes 12:57.
			prayerTime.set(Calendar.MINUTE, (adhan ? min : min - DELAY_BEFORE_NOTIF));
			
			// Both calendars carry the current seconds and milliseconds, so delta is a whole
			// number of minutes plus a few ms. Within 0..DELTA_FOR_NEXT_PRAYER (40000) only a
			// zero-minute gap passes, so this holds during the target minute itself.
			long delta = prayerTime.getTimeInMillis() - currentTime.getTimeInMillis();
			
			isNow = (delta >= 0 && delta <= DELTA_FOR_NEXT_PRAYER);
		}
		
		return isNow;
	}
	
	public static boolean isNextPrayerNow(String time) {
		return isNextPrayerNow(time, false);
	}
	
	/**
     * Permet de connaître si un string peut être entier
     * 
     * @param s le string à tester
     * @return si oui ou non
     */
	public static boolean isInteger(String s) {
		boolean isInt = false;
		
		try {
			Integer.parseInt(s);
			isInt = true;
		} catch (NumberFormatException e) {
		}
		
		return isInt;
	}
	
	/**
     * Récupération de la valeur d'une préférence dans les préférences partagées
     * 
     * @param key la clé de la préférence 
     * @param defaultValue la valeur par défaut
     * @param context le context
     * @return la valeur de la préférence
     */
	public static int getPreferenceValue(String key, int defaultValue, Context context) {
		int value = defaultValue;
		if (key != null && context != null) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			value = sharedPrefs.getInt(key, defaultValue);
		}
		return value;
	}
	
	/**
     * Récupération de la valeur d'une préférence dans les préférences partagées
     * 
     * @param key la clé de la préférence 
     * @param defaultValue la valeur par défaut
     * @param context le context
     * @return la valeur de la préférence
     */
	public static Boolean getPreferenceValue(String key, Boolean defaultValue, Context context) {
		// Null when key or context is null, and unboxing that result, as nbEnabled does, would
		// throw.
		Boolean value = null;
		if (key != null && context != null) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			value = sharedPrefs.getBoolean(key, defaultValue);
		}
		return value;
	}
	
	/**
     * Récupération de la valeur d'une préférence dans les préférences partagées
     * 
     * @param key la clé de la préférence 
     * @param defaultValue la valeur par défaut
     * @param context le context
     * @return la valeur de la préférence
     */
	public static String getPreferenceValue(String key, String defaultValue, Context context) {
		String value = null;
		if (key != null && context != null) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			value = sharedPrefs.getString(key, defaultValue);
		}
		return value;
	}
	
	/**
	 * Vérification de la connectivité
	 * @param context the context
	 * @return ok ou non
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
	
	/**
	 * Retourne le nom de la prière en fonction de son id
	 * @param id la position de la prière
	 * @return le nom de la prière ou null
	 */
	public static String getSalatNamesFromId(int id) {
		String name = null;
		
		// si l'id est valide
		if (id >= 0 && id < SALAT_NAMES.length) {
			name = SALAT_NAMES[id];
		}
		
		return name;
	}
	
	public static Bitmap generateCityBitmap(Context context, City city) {
		Bitmap bitmap = null;
		
		if (context != null && city != null) {
			// Paints are built once, with the first context's density.
			configurePainters(context);
			int background_width = (int) dpiToPixels(context, 250);
			int background_height = (int) dpiToPixels(context, 240);
			bitmap = Bitmap.createBitmap(background_width, background_height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.blue_background));
			bd.setBounds(0, 0, background_width, background_height);
			bd.draw(canvas);
			
			// On dessine la ville
			canvas.drawRoundRect(new RectF(dpiToPixels(context, 20), dpiToPixels(context, 20), dpiToPixels(context, 230), dpiToPixels(context, 70)),
					dpiToPixels(context, 4), dpiToPixels(context, 4), backPaint);
			String name = city.getName();
			float dimText = whitePaint.measureText(name);
			canvas.drawText(name, background_width/2 - (dimText / 2), dpiToPixels(context, 40), whitePaint);
			
			String currentDate = formatDate(city.getCurrentDate()) + " ";
			if (currentDate != null && !"".equals(currentDate)) {
				dimText = datePaint.measureText(currentDate);
				canvas.drawText(currentDate, background_width/2 - (dimText / 2), dpiToPixels(context, 60), datePaint);
			}
			
			canvas.drawRoundRect(new RectF(dpiToPixels(context, 20), dpiToPixels(context, 90), dpiToPixels(context, 230), dpiToPixels(context, 220)), 
					dpiToPixels(context, 4), dpiToPixels(context, 4), backPaint);
			ArrayList<String> prayerTimes = Util.getPrayerTimes(context, city);
			// Rows sit at 110, 130 and so on in dp. Six rows end at 210 dp, inside the 90-220 dp
			// box drawn above.
			int startY = 110;
			// SALAT_NAMES[i] requires prayerTimes to have at most six entries. A city without
			// coordinates gets null here, and no rows.
			for (int i = 0; prayerTimes != null && i < prayerTimes.size(); i++) {
				canvas.drawText(SALAT_NAMES[i], dpiToPixels(context, 60), dpiToPixels(context, startY), prayerPaint);
				canvas.drawText(prayerTimes.get(i), dpiToPixels(context, 160), dpiToPixels(context, startY), prayerPaint);
				startY += 20;
			}
		}
		
		return bitmap;
	}
	
	private static void configurePainters(Context context) {
		if (!isPaintersConfigured && context != null) {
			// Set first, so later calls skip this block even with another context, and sizes stay
			// tied to the first context's density.
			isPaintersConfigured = true;
			// Les paints
			whitePaint = new Paint();
			whitePaint.setAntiAlias(true);
			whitePaint.setStrokeWidth(1f);
			whitePaint.setTextSize(dpiToPixels(context, 20));
			whitePaint.setColor(Color.WHITE);
			whitePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			prayerPaint = new Paint();
			prayerPaint.setAntiAlias(true);
			prayerPaint.setStrokeWidth(1f);
			prayerPaint.setTextSize(dpiToPixels(context, 13));
			prayerPaint.setColor(Color.WHITE);
			prayerPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			datePaint = new Paint();
			datePaint.setAntiAlias(true);
			datePaint.setStrokeWidth(1f);
			datePaint.setTextSize(dpiToPixels(context, 12));
			datePaint.setColor(Color.parseColor(DEFAULT_SECOND_TEXT_COLOR));
			
			backPaint = new Paint();
			backPaint.setAntiAlias(true);
			backPaint.setStrokeWidth(1f);
			backPaint.setTextSize(dpiToPixels(context, 12));
			backPaint.setColor(Color.parseColor(BACKGROUND_COLOR));
		}
	}
	
	/**
	 * Conversion de dpi en pixel
	 * @param context le context
	 * @param dpi la valeur en dpi
	 * @return les pixels
	 */
	public static float dpiToPixels(Context context, float dpi) {
		float pixels = dpi;
		if (context != null) {
			float scale = context.getResources().getDisplayMetrics().density;
			// The +0.5 makes the callers' int cast round to nearest: 13 dp at density 1.5 gives
			// 19.5, plus 0.5 is 20.0, cast to 20. A null context returns dpi unchanged.
			pixels = dpi * scale + 0.5f;
		}
		return pixels;
	}
	
	/**
	 * Permet de formatter le texte (\n et #link#)
	 * @param content le texte à formatter
	 * @return le texte formatté
	 */
	public static Spanned formatContent(String content) {
		Spanned spanned = new SpannedString(content);
		if (content != null) {
			// Newlines become <br /> and "#link#" becomes an anchor to MARKET_URL before HTML
			// parsing.
			spanned = Html.fromHtml(content.replace(NEW_LINE, "<br />").replace("#link#", "<a href=\"" + MARKET_URL + "\">"+ MARKET_URL +"</a>"));
		}
		return spanned;
	}
	
	/**
	 * Récupération de la position courante
	 * @param context le context
	 * @return la localisation courante ou null
	 */
	public static Location getCurrentLocation(Context context) {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setCostAllowed(true);
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		Location currentLocation = null;
		// getBestProvider returns null when no enabled provider fits. That case and permission
		// errors end in the catch, leaving null.
		try {
			String provider = locationManager.getBestProvider(criteria, true);
			currentLocation = locationManager.getLastKnownLocation(provider);
			// Falls back to coarse accuracy only when the fine provider has no last known fix.
			if (currentLocation == null) {
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				
				provider = locationManager.getBestProvider(criteria, true);
				currentLocation = locationManager.getLastKnownLocation(provider);
			}
		} catch (Exception e) {
		}

		return currentLocation;
	}
	
	/**
	 * Récupération du GMT
	 * @return le GMT
	 */
	public static double getGMTOffset() {
		Calendar now = new GregorianCalendar();
		// The divisor is a double, so the division keeps the fraction: 19800000 ms gives 5.5.
		double gmtOffset = now.getTimeZone().getOffset(now.getTimeInMillis()) / (3600 * 1000d);
		return gmtOffset;
	}
	
	/**
	 * Ouverture du market pour une application
	 * @param context le context
	 * @param appName le nom de l'application
	 */
	public static void launchMarketLink(Context context, String appName) {
		if (context != null && appName != null) {
			try {
				Intent toMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
				toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(toMarket);
			} catch (Exception e) {
				Intent toMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName));
				toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(toMarket);
			}
		}
	}
	
	/**
	 * Convert hijri date to string
	 * @param hijriDate la date hégirae à convertir
	 * @param afterSunset si vrai, on affiche la date du lendemain
	 * @return sa représentation en chaîne de caractères
	 */
	public static String hijriDateToString(fi.joensuu.joyds1.calendar.Calendar hijriDate, Context context, ArrayList<String> prayerTimes, boolean afterSunset) {
		boolean addedDay = false;
		
		// après le coucher du soleil, on incrémente d'un jour la date hégirae
		if (afterSunset) {
			addedDay = true;
			// The day is added only for reading and removed below, so the caller's hijriDate is
			// left as it was.
			hijriDate.addDays(1);
		}
		
		String day = String.valueOf(hijriDate.getDay());
		// getMonth() is 1-based here, while the array is 0-based.
		String month = context.getResources().getStringArray(R.array.hijri_months)[hijriDate.getMonth() - 1];
		String year = String.valueOf(hijriDate.getYear());
		
		if (addedDay) {
			hijriDate.addDays(-1);
		}
		
		return day + " " + month + ", " + year + " " + context.getResources().getString(R.string.anno_hegirae);
	}
	
	/**
     * Vérification qu'un service est lancé
     * 
     * @param context le context
     * @param myService le service
     * @return s'il est en cours d'exécution ou non
     */
	public static boolean isServiceRunning(Context context, Class<?> myService) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        // Compares fully qualified class names.
	        if (myService.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
     * Permet de connaître le nombre de prière active
     * 
     * @param context le context
     * @param prefix le préfixe
     * @return le nombre d'active
     */
	public static int nbEnabled(Context context, String prefix) {
		int nb = 0;
		
		for (int summaryId : SALAT_IDS) {
			// The key uses the text of the string resource, so it follows the current locale's
			// value for that prayer name.
			String name = context.getString(summaryId);
			String key = prefix + name;
			if (getPreferenceValue(key, false, context)) {
				nb++;
			}
		}
		
		return nb;
	}
	
	/**
     * Ajoute une heure au time zone de la ville si le DST s'applique à la date donnée
     * 
     * @param context le context
     * @param city la ville
     * @param localCalendar la date à tester
     */
	public static void fixDstForCity(Context context, City city, Calendar localCalendar) {
		// récupération de la valeur des préférénces pour le dst
		String dst = Util.getPreferenceValue(Util.DST, Util.DST_DEFAULT, context);
		// Only the "auto" and "1" settings trigger the check. city must be non-null, since
		// getLocation is called on it before any test.
		boolean dstToCheck = "auto".equals(dst) || "1".equals(dst);
		GeoLocation location = city.getLocation();
		
		if (location != null && dstToCheck) {
			// vérification du DST pour le pays de la ville
			boolean isDstFixed = Util.fixDst(localCalendar, city.getCountry() != null ? city.getCountry() : 
				(city.getLocation() != null ? city.getLocation().getCountryCode() : null));
			// gestion du time zone avec le dst
			if (isDstFixed) {
				TimeZone tz = location.getTimeZone();
				if (tz != null) {
					// Adds 3600000 ms (one hour) to the raw offset of the TimeZone returned by
					// location.getTimeZone().
					tz.setRawOffset(tz.getRawOffset() + 3600000);
				}
			}
		}
	}
}
