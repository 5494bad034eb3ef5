/*
 * Bundles a city's name, country and GeoLocation with the day whose prayers are computed. Each
 * instance also gets a number from a static counter shared by all instances.
 */
package com.app.salattimes.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Une ville et le jour dont on calcule les prières
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The field is static, so it is not serialized and restarts at 0 in each process, which makes
	 * ids unique only within one run.
	 */
	private static int nextId = 0;

	private int id;
	private String name;
	private String country;
	private GeoLocation location;
	private Date currentDate;

	public City(String name, String country, GeoLocation location, Date currentDate) {
		this.name = name;
		this.country = country;
		this.location = location;
		this.currentDate = currentDate;
		putIdToNext();
	}

	/**
	 * Attribue à la ville le prochain id, comme à une nouvelle ville (une ville lue en cache en
	 * reçoit un nouveau)
	 */
	public void putIdToNext() {
		id = nextId++;
	}

	/**
	 * @return vrai si la localisation a ses deux coordonnees
	 */
	public boolean isLatAndLongPresent() {
		// A null location counts as having no coordinates.
		return location != null && location.isLatAndLongPresent();
	}

	public String getName() {
		return name;
	}

	public String getCountry() {
		return country;
	}

	public GeoLocation getLocation() {
		return location;
	}

	public Date getCurrentDate() {
		return currentDate;
	}
}
