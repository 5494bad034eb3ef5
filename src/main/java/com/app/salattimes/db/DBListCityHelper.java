/*
 * Keeps saved cities in one SQLite table with an autoincrement id, a name and a country. Each
 * method opens the database, does a single insert, delete or query and closes it again, so no
 * connection is held between calls. The id is used only for ordering: listCities sorts by it,
 * which returns rows in insertion order.
 */
package com.app.salattimes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.salattimes.locations.RawCity;

import java.util.ArrayList;

/**
 * La liste des villes enregistrées, une table (nom, pays)
 */
public class DBListCityHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "listCities.db";
	/**
	 * onCreate runs only for a new file, and raising this number calls onUpgrade on an existing
	 * file instead.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_CITIES = "cities";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_COUNTRY = "country";

	public DBListCityHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// NOT NULL makes a null name or country fail the insert, and SQLiteDatabase.insert then
		// returns -1 rather than throwing.
		db.execSQL("CREATE TABLE " + TABLE_CITIES + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_NAME + " TEXT NOT NULL, " + COLUMN_COUNTRY + " TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Ajout d'une ville
	 * 
	 * @param city le nom de la ville
	 * @param country le pays
	 */
	public void insertCity(String city, String country) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, city);
		values.put(COLUMN_COUNTRY, country);
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_CITIES, null, values);
		db.close();
	}

	/**
	 * Suppression des lignes de cette ville et de ce pays
	 * 
	 * @param city le nom de la ville
	 * @param country le pays
	 */
	public void removeCity(String city, String country) {
		SQLiteDatabase db = getWritableDatabase();
		// Both columns must match, so every row with exactly this pair is removed while the same
		// name in another country stays. The = comparison is case-sensitive.
		db.delete(TABLE_CITIES, COLUMN_NAME + " = ? AND " + COLUMN_COUNTRY + " = ?", new String[] { city, country });
		db.close();
	}

	/**
	 * @return les villes, dans l'ordre où elles ont été ajoutées
	 */
	public ArrayList<RawCity> listCities() {
		ArrayList<RawCity> cities = new ArrayList<RawCity>();
		SQLiteDatabase db = getReadableDatabase();
		// Only name and country are selected, in that order, and the getString(0) and getString(1)
		// calls below depend on it.
		Cursor cursor = db.query(TABLE_CITIES, new String[] { COLUMN_NAME, COLUMN_COUNTRY }, null, null, null, null, COLUMN_ID);
		while (cursor.moveToNext()) {
			cities.add(new RawCity(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		db.close();
		return cities;
	}
}
