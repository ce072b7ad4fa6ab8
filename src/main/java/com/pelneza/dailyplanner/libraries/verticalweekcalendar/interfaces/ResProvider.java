/*
 * Supplies the text colors, background values and Typeface a week calendar uses for weekday
 * labels, ordinary days and the selected day.
 */
package com.pelneza.dailyplanner.libraries.verticalweekcalendar.interfaces;

import android.graphics.Typeface;

public interface ResProvider {
    public int getWeekDayTextColor();
    public int getDayBackground();
    public int getDayTextColor();
    public Typeface getCustomFont();
    public int getSelectedDayBackground();
    public int getSelectedDayTextColor();
}
