package com.pelneza.dailyplanner.libraries.alamkanakweekview;

import java.util.Calendar;
import java.util.List;

/**
 * Loads events for different periods, then you can pass the events from loader to week view.
 */
public interface WeekViewLoader {

	/**
	 * Get the number of the week view period for a given Calendar object.
	 * @param instance instance.
	 * @return The week view period index for this instance.
	 */
	public abstract double toWeekViewPeriodIndex(Calendar instance);
	
	/**
	 * Called when the week view needs more events. Return the events within a certain period.
	 * The period can be interpreted with {@link WeekViewLoader#toWeekViewPeriodIndex(Calendar)}.
	 *
	 * @param periodIndex The index of the period that needs to be loaded.
	 * @return A list with the events of this period.
	 */
	public abstract List<? extends WeekViewEvent> onLoad(int periodIndex);

}
