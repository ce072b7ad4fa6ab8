package com.pelneza.dailyplanner.libraries.compactcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pelneza.dailyplanner.libraries.compactcalendarview.comparators.EventComparator;
import com.pelneza.dailyplanner.libraries.compactcalendarview.domain.Event;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One month as a grid of day numbers under a row of weekday names. A tap selects a day, and each
 * event draws a dot in its colour under its day. The weekday row and the six week rows are all
 * {@link #ROW_HEIGHT_DP} high and each column is a seventh of the width; padding is ignored.
 */
public class CompactCalendarView extends View {
    /** Height of the weekday row and of each of the six week rows. */
    public static final int ROW_HEIGHT_DP = 40;
    private static final int WEEK_ROWS = 6;
    private static final int TEXT_COLOR = Color.rgb(0x21, 0x21, 0x21);
    private static final int WEEKDAY_COLOR = Color.rgb(0x75, 0x75, 0x75);
    private static final int SELECTED_COLOR = Color.rgb(0x3F, 0x51, 0xB5);

    private final Map<Long, List<Event>> eventsByDay = new HashMap<>();
    private final EventComparator eventComparator = new EventComparator();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint weekdayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** First day of the shown month, at midnight. */
    private Calendar month;
    /** Selected day, at midnight. */
    private Calendar selected;
    /** Scratch calendar for drawing. */
    private Calendar scratch;
    private int firstDayOfWeek;
    private boolean useThreeLetterAbbreviation;
    private CompactCalendarViewListener listener;
    private float rowHeight;
    private float density;
    /** Day of month under the last ACTION_DOWN, or 0. */
    private int downDay;

    public CompactCalendarView(Context context) {
        super(context);
        init();
    }

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        rowHeight = ROW_HEIGHT_DP * density;
        selected = Calendar.getInstance();
        toMidnight(selected);
        month = (Calendar) selected.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        scratch = (Calendar) month.clone();
        firstDayOfWeek = month.getFirstDayOfWeek();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        weekdayPaint.setTextAlign(Paint.Align.CENTER);
        weekdayPaint.setColor(WEEKDAY_COLOR);
        weekdayPaint.setFakeBoldText(true);
        weekdayPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * Sets the weekday of the first column, e.g. {@link Calendar#MONDAY}.
     */
    public void setFirstDayOfWeek(int dayOfWeek) {
        firstDayOfWeek = dayOfWeek;
        invalidate();
    }

    /**
     * Weekday names have three letters when true and one letter when false.
     */
    public void setUseThreeLetterAbbreviation(boolean useThreeLetterAbbreviation) {
        this.useThreeLetterAbbreviation = useThreeLetterAbbreviation;
        invalidate();
    }

    public void setListener(CompactCalendarViewListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the events to their days. Events already added stay, so adding twice doubles dots.
     */
    public void addEvents(List<Event> events) {
        Calendar calendar = Calendar.getInstance();
        for (Event event : events) {
            calendar.setTimeInMillis(event.getTimeInMillis());
            toMidnight(calendar);
            Long key = calendar.getTimeInMillis();
            List<Event> dayEvents = eventsByDay.get(key);
            if (dayEvents == null) {
                dayEvents = new ArrayList<>();
                eventsByDay.put(key, dayEvents);
            }
            dayEvents.add(event);
            Collections.sort(dayEvents, eventComparator);
        }
        invalidate();
    }

    public void removeAllEvents() {
        eventsByDay.clear();
        invalidate();
    }

    /**
     * Shows the month before, selects its first day and reports it with onMonthScroll.
     */
    public void showPreviousMonth() {
        scrollMonths(-1);
    }

    /**
     * Shows the month after, selects its first day and reports it with onMonthScroll.
     */
    public void showNextMonth() {
        scrollMonths(1);
    }

    private void scrollMonths(int amount) {
        month.add(Calendar.MONTH, amount);
        selected = (Calendar) month.clone();
        invalidate();
        if (listener != null) {
            listener.onMonthScroll(month.getTime());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize((int) Math.ceil(rowHeight * (WEEK_ROWS + 1)), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int column = 0; column < 7; column++) {
            String name = names[(firstDayOfWeek - 1 + column) % 7 + 1];
            name = name.substring(0, Math.min(name.length(), useThreeLetterAbbreviation ? 3 : 1));
            drawCentered(canvas, name, cellWidth * (column + 0.5f), rowHeight / 2, weekdayPaint);
        }
        boolean selectedShown = selected.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                && selected.get(Calendar.MONTH) == month.get(Calendar.MONTH);
        int offset = firstColumnOffset();
        int daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        float circleRadius = Math.min(rowHeight * 0.35f, cellWidth / 2 - density);
        float dotRadius = 2 * density;
        float dotGap = 6 * density;
        int maxDots = Math.max(1, (int) ((cellWidth * 0.8f - 2 * dotRadius) / dotGap) + 1);
        scratch.setTimeInMillis(month.getTimeInMillis());
        for (int day = 1; day <= daysInMonth; day++) {
            int index = offset + day - 1;
            float centerX = cellWidth * (index % 7 + 0.5f);
            float top = rowHeight * (index / 7 + 1);
            float centerY = top + rowHeight * 0.45f;
            boolean isSelected = selectedShown && selected.get(Calendar.DAY_OF_MONTH) == day;
            if (isSelected) {
                fillPaint.setColor(SELECTED_COLOR);
                canvas.drawCircle(centerX, centerY, circleRadius, fillPaint);
            }
            textPaint.setColor(isSelected ? Color.WHITE : TEXT_COLOR);
            drawCentered(canvas, String.valueOf(day), centerX, centerY, textPaint);
            scratch.set(Calendar.DAY_OF_MONTH, day);
            List<Event> dayEvents = eventsByDay.get(scratch.getTimeInMillis());
            if (dayEvents != null) {
                int count = Math.min(dayEvents.size(), maxDots);
                float startX = centerX - (count - 1) * dotGap / 2;
                float dotY = top + rowHeight * 0.87f;
                for (int i = 0; i < count; i++) {
                    fillPaint.setColor(dayEvents.get(i).getColor());
                    canvas.drawCircle(startX + i * dotGap, dotY, dotRadius, fillPaint);
                }
            }
        }
    }

    private void drawCentered(Canvas canvas, String text, float x, float y, Paint paint) {
        canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downDay = dayAt(event.getX(), event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int day = dayAt(event.getX(), event.getY());
            if (day != 0 && day == downDay) {
                selectDay(day);
            }
        }
        return true;
    }

    private void selectDay(int day) {
        selected = (Calendar) month.clone();
        selected.set(Calendar.DAY_OF_MONTH, day);
        invalidate();
        if (listener != null) {
            listener.onDayClick(selected.getTime());
        }
    }

    /**
     * Returns the day of the shown month under the point, or 0 for the weekday row, an empty
     * cell or a point outside the grid.
     */
    private int dayAt(float x, float y) {
        if (getWidth() == 0 || x < 0 || x >= getWidth() || y < rowHeight
                || y >= rowHeight * (WEEK_ROWS + 1)) {
            return 0;
        }
        int column = (int) (x * 7 / getWidth());
        int row = (int) ((y - rowHeight) / rowHeight);
        int day = row * 7 + column - firstColumnOffset() + 1;
        return day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
    }

    /** Column of the shown month's first day. */
    private int firstColumnOffset() {
        return (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
    }

    private static void toMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Receives taps on days and month changes. Dates are at midnight in the local time zone.
     */
    public interface CompactCalendarViewListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);
    }
}
