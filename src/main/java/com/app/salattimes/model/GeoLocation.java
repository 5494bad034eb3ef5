/*
 * Holds a place's name, coordinates, two country codes and time zone. The zone is the JVM default
 * when the object is built, so a caller who wants another zone sets the default first or calls
 * setTimeZone afterwards. A NaN coordinate marks a missing one.
 */
package com.app.salattimes.model;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * Position d'une ville : nom, coordonnees, codes pays et time zone
 */
public class GeoLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String locationName;
	private double latitude;
	private double longitude;
	private String countryCode;
	private String realCountryCode;
	// Util.fixDstForCity raises the raw offset of this instance in place, so it is kept and
	// handed back as is.
	private TimeZone timeZone = TimeZone.getDefault();

	public GeoLocation(String locationName, double latitude, double longitude) {
		this.locationName = locationName;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * @return vrai si aucune des deux coordonnees n'est NaN
	 */
	public boolean isLatAndLongPresent() {
		// One NaN coordinate is enough for the pair to count as missing.
		return !Double.isNaN(latitude) && !Double.isNaN(longitude);
	}

	/**
	 * @return le décalage brut du time zone en heures (5.5 pour +5:30)
	 */
	public double getTimeZoneInHours() {
		// The raw offset leaves out daylight time, so a plain Europe/Paris zone gives 1.0 even in
		// summer. A raw offset of 19800000 ms, as for Asia/Kolkata, gives 19800000 / 3600000 =
		// 5.5.
		return timeZone.getRawOffset() / 3600000d;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getRealCountryCode() {
		return realCountryCode;
	}

	public void setRealCountryCode(String realCountryCode) {
		this.realCountryCode = realCountryCode;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}
}
