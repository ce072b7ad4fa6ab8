/*
 * Lets a client return an int state for a given year, month and day, along with that day's
 * VerticalWeekAdapter.DayViewHolder.
 */
package com.pelneza.dailyplanner.libraries.verticalweekcalendar.interfaces;

import com.pelneza.dailyplanner.libraries.verticalweekcalendar.controller.VerticalWeekAdapter;

public interface DateWatcher {
    public int getStateForDate(int year , int month , int day , VerticalWeekAdapter.DayViewHolder holder);
}
