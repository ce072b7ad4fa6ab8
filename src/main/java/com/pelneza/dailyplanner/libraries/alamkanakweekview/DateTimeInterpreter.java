package com.pelneza.dailyplanner.libraries.alamkanakweekview;

import java.util.Calendar;

/**
 * An interface for getting date and time interpretation.
 */
public interface DateTimeInterpreter {
	/**
	 * Interprets the date
	 * @param date The date to interpret.
	 * @return The interpreted date.
	 */
	public abstract String interpretDate(Calendar date);

	/**
	 * Interprets the time. Converts from an integer to
	 * a formatted string.
	 * @param hour The hour to interpret.
	 * @return The interpreted time.
	 */
	public abstract String interpretTime(int hour);
}
