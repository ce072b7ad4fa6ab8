package com.pelneza.dailyplanner.libraries.alamkanakweekview;

import java.util.Calendar;
import java.util.List;

/**
 * A {@link WeekViewLoader} whose periods are calendar months, asking a {@link MonthChangeListener}
 * for the events of each month. Period index = year * 12 + zero-based month.
 */
public class MonthLoader implements WeekViewLoader {

    private final MonthChangeListener mOnMonthChangeListener;

    public MonthLoader(MonthChangeListener listener) {
        mOnMonthChangeListener = listener;
    }

    @Override
    public double toWeekViewPeriodIndex(Calendar instance) {
        int daysInMonth = instance.getActualMaximum(Calendar.DAY_OF_MONTH);
        double fraction = (instance.get(Calendar.DAY_OF_MONTH) - 1) / (double) daysInMonth;
        return instance.get(Calendar.YEAR) * 12 + instance.get(Calendar.MONTH) + fraction;
    }

    @Override
    public List<? extends WeekViewEvent> onLoad(int periodIndex) {
        return mOnMonthChangeListener.onMonthChange(periodIndex / 12, periodIndex % 12 + 1);
    }

    /**
     * Supplies the events of one month.
     */
    public interface MonthChangeListener {
        /**
         * @param newYear  The year of the month to load.
         * @param newMonth The month to load, 1-based (January is 1).
         * @return The events of that month.
         */
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }
}
