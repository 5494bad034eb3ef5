/*
 * Stand-in for the Calendar class of the outside calendar library fi.joensuu.joyds1.calendar,
 * which no registry serves: a Hijri date with only the members that Util calls. The conversion is
 * handed on to java.time.chrono.HijrahDate.
 */
package fi.joensuu.joyds1.calendar;

import java.time.ZoneId;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class Calendar {

	private HijrahDate date;

	/**
	 * @param date the Gregorian date, whose day is taken in the default time zone
	 */
	public Calendar(Date date) {
		this.date = HijrahDate.from(date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
	}

	public void addDays(int days) {
		date = date.plus(days, ChronoUnit.DAYS);
	}

	public int getDay() {
		return date.get(ChronoField.DAY_OF_MONTH);
	}

	/**
	 * @return the month, from 1 (Muharram) to 12
	 */
	public int getMonth() {
		return date.get(ChronoField.MONTH_OF_YEAR);
	}

	public int getYear() {
		return date.get(ChronoField.YEAR);
	}
}
