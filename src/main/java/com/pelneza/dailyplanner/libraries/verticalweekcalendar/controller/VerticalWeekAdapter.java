/*
 * Builds a fixed strip of day cells around the current week for a RecyclerView. The constructor
 * fixes the Monday 26 weeks before this week as position 0 and records where today falls. Each
 * bind derives its date from that Monday plus the position. The optional DateWatcher decides
 * whether the cell uses the selected colours, and ResProvider supplies every colour and the font
 * at bind time. A tap reports that cell's year, 0-based Calendar month and day to the
 * DateClickCallback.
 */
package com.pelneza.dailyplanner.libraries.verticalweekcalendar.controller;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneza.dailyplanner.libraries.verticalweekcalendar.interfaces.DateClickCallback;
import com.pelneza.dailyplanner.libraries.verticalweekcalendar.interfaces.DateWatcher;
import com.pelneza.dailyplanner.libraries.verticalweekcalendar.interfaces.ResProvider;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Lists one cell per day, from the Monday WEEKS_AROUND weeks before the current week to the
 * Sunday WEEKS_AROUND weeks after it; each cell shows the short weekday name and the day number.
 */
public class VerticalWeekAdapter extends RecyclerView.Adapter<VerticalWeekAdapter.DayViewHolder> {
    /** Weeks listed before and after the current week. */
    public static final int WEEKS_AROUND = 26;
    /** State returned by the DateWatcher for the selected day. */
    public static final int STATE_SELECTED = 1;

    /**
     * Indexed by DAY_OF_WEEK minus Calendar.SUNDAY; Calendar.SUNDAY is 1, so Sunday maps to index
     * 0 and Saturday (7) to index 6.
     */
    private static final String[] WEEKDAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private final ResProvider resProvider;
    private final DateClickCallback clickCallback;
    private final GregorianCalendar firstDay;
    private final int todayPosition;
    /**
     * Left null until setDateWatcher is called; while null, every cell binds with state 0 and so
     * shows the unselected colours. A new watcher only affects cells bound after it is set.
     */
    private DateWatcher dateWatcher;

    public VerticalWeekAdapter(ResProvider resProvider, DateClickCallback clickCallback) {
        this.resProvider = resProvider;
        this.clickCallback = clickCallback;
        Calendar now = Calendar.getInstance();
        // Midnight today, so adding whole days lands on midnights too.
        GregorianCalendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // Days since this week's Monday, with Monday as the week start. Wednesday gives (4 - 2 +
        // 7) % 7 = 2; Sunday gives (1 - 2 + 7) % 7 = 6, so Sunday is the last day of the week.
        int sinceMonday = (today.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        // On a Wednesday this is 26 * 7 + 2 = 184, which is also the number of days from position
        // 0 back to today.
        todayPosition = WEEKS_AROUND * 7 + sinceMonday;
        // Cloned so that moving back to the first day does not change today. Stepping back
        // todayPosition days always lands on the Monday 26 weeks before this week's Monday.
        firstDay = (GregorianCalendar) today.clone();
        firstDay.add(Calendar.DATE, -todayPosition);
    }

    public void setDateWatcher(DateWatcher dateWatcher) {
        this.dateWatcher = dateWatcher;
    }

    /** Position of today's cell. */
    public int getTodayPosition() {
        return todayPosition;
    }

    @Override
    public int getItemCount() {
        // 53 weeks of 7 days gives 371 cells. The last position, 370 = 52 * 7 + 6, is the Sunday
        // 26 weeks after the current week.
        return (2 * WEEKS_AROUND + 1) * 7;
    }

    @NonNull
    @Override
    public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Converts dp to pixels, so pad is 6 dp and size below is 36 dp on any screen.
        float density = parent.getResources().getDisplayMetrics().density;
        int pad = (int) (6 * density);

        LinearLayout cell = new LinearLayout(parent.getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(pad, pad, pad, pad);
        cell.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView weekDay = new TextView(parent.getContext());
        weekDay.setGravity(Gravity.CENTER);
        weekDay.setTextSize(12);
        cell.addView(weekDay, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView dayNumber = new TextView(parent.getContext());
        dayNumber.setGravity(Gravity.CENTER);
        dayNumber.setTextSize(16);
        // A fixed 36 dp square, so the selected or plain background set in onBindViewHolder fills
        // the same square behind every day number.
        int size = (int) (36 * density);
        cell.addView(dayNumber, new LinearLayout.LayoutParams(size, size));

        return new DayViewHolder(cell, weekDay, dayNumber);
    }

    @Override
    public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
        // Each bind clones firstDay because add changes the calendar in place, and firstDay is
        // shared by every bind.
        GregorianCalendar date = (GregorianCalendar) firstDay.clone();
        date.add(Calendar.DATE, position);
        final int year = date.get(Calendar.YEAR);
        final int month = date.get(Calendar.MONTH);
        final int day = date.get(Calendar.DAY_OF_MONTH);

        holder.weekDay.setText(WEEKDAYS[date.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);
        holder.dayNumber.setText(String.valueOf(day));

        // Any state other than STATE_SELECTED, including the 0 used when there is no watcher,
        // falls back to the plain day colours.
        int state = dateWatcher == null ? 0 : dateWatcher.getStateForDate(year, month, day, holder);
        boolean selected = state == STATE_SELECTED;
        holder.weekDay.setTextColor(resProvider.getWeekDayTextColor());
        holder.dayNumber.setBackgroundColor(selected ? resProvider.getSelectedDayBackground() : resProvider.getDayBackground());
        holder.dayNumber.setTextColor(selected ? resProvider.getSelectedDayTextColor() : resProvider.getDayTextColor());
        // A null font leaves the TextViews' current typeface unchanged.
        Typeface font = resProvider.getCustomFont();
        if (font != null) {
            holder.weekDay.setTypeface(font);
            holder.dayNumber.setTypeface(font);
        }

        // A new listener is set on every bind, so a recycled cell reports only the date it was
        // last bound to. The captured month is the 0-based Calendar month.
        holder.dayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCallback.onCalenderDayClicked(year, month, day);
            }
        });
    }

    /**
     * Holds one day cell: dayView is its root, holding the weekday and day number texts.
     */
    public static class DayViewHolder extends RecyclerView.ViewHolder {
        public View dayView;
        final TextView weekDay;
        final TextView dayNumber;

        DayViewHolder(View dayView, TextView weekDay, TextView dayNumber) {
            super(dayView);
            this.dayView = dayView;
            this.weekDay = weekDay;
            this.dayNumber = dayNumber;
        }
    }
}
