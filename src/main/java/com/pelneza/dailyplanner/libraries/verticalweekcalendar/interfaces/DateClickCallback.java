/*
 * Callback that receives the year, month and day of month of a clicked calendar day.
 */
package com.pelneza.dailyplanner.libraries.verticalweekcalendar.interfaces;

public interface DateClickCallback {
    public void onCalenderDayClicked(int year, int month, int dayOfMonth);
}
