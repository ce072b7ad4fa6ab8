/*
 * Orders Event objects by ascending getTimeInMillis, returning -1, 0 or 1, so a sort puts earlier
 * events first.
 */
package com.pelneza.dailyplanner.libraries.compactcalendarview.comparators;

import com.pelneza.dailyplanner.libraries.compactcalendarview.domain.Event;

import java.util.Comparator;

public class EventComparator implements Comparator<Event> {

    @Override
    public int compare(Event lhs, Event rhs) {
        return lhs.getTimeInMillis() < rhs.getTimeInMillis() ? -1 : (lhs.getTimeInMillis() == rhs.getTimeInMillis() ? 0 : 1);
    }

}
