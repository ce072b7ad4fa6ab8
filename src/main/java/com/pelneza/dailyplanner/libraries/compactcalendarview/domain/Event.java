package com.pelneza.dailyplanner.libraries.compactcalendarview.domain;

/**
 * A calendar event: the colour of its dot and the moment it happens.
 */
public class Event {
    private final int color;
    private final long timeInMillis;

    public Event(int color, long timeInMillis) {
        this.color = color;
        this.timeInMillis = timeInMillis;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }
}
