package com.pelneza.dailyplanner.libraries.alamkanakweekview;

import java.util.Calendar;

/**
 * One block shown in a {@link WeekView}: an id, a name, a start and end time and a fill colour.
 */
public class WeekViewEvent {
    private final long mId;
    private final String mName;
    private final Calendar mStartTime;
    private final Calendar mEndTime;
    private int mColor;

    /**
     * @param id        The id of the event, handed back on click.
     * @param name      The text drawn on the event.
     * @param startTime When the event starts.
     * @param endTime   When the event ends.
     */
    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        mId = id;
        mName = name;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
