/*
 * Holds a saved city's name and country as read from the city table, and both are fixed at
 * construction.
 */
package com.app.salattimes.locations;

/**
 * Une ville enregistrée : son nom et son pays
 */
public class RawCity {

	private String name;
	private String country;

	public RawCity(String name, String country) {
		this.name = name;
		this.country = country;
	}

	public String getName() {
		return name;
	}

	public String getCountry() {
		return country;
	}
}
