/*
 * Fills an activity's RecyclerView with a vertical list of day cells that starts scrolled to
 * today. A VerticalWeekAdapter draws the cells with fixed colours from the ResProvider. When a day
 * is clicked, the adapter's callback passes it on to the optional OnDateClickListener and then
 * refreshes every cell. Instances come only from the Builder, which looks up the RecyclerView by
 * id in the activity.
 */
package com.pelneza.dailyplanner.libraries.verticalweekcalendar;

import android.graphics.Color;
import android.graphics.Typeface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneza.dailyplanner.libraries.verticalweekcalendar.controller.VerticalWeekAdapter;
import com.pelneza.dailyplanner.libraries.verticalweekcalendar.interfaces.DateClickCallback;
import com.pelneza.dailyplanner.libraries.verticalweekcalendar.interfaces.DateWatcher;
import com.pelneza.dailyplanner.libraries.verticalweekcalendar.interfaces.OnDateClickListener;
import com.pelneza.dailyplanner.libraries.verticalweekcalendar.interfaces.ResProvider;

/**
 * Vertical strip of day cells around today, shown in an activity's RecyclerView; reports clicked
 * days to an OnDateClickListener and asks a DateWatcher for each day's state.
 */
public class VerticalWeekCalendar {
    private VerticalWeekAdapter adapter;
    private OnDateClickListener onDateClickListener;

    private VerticalWeekCalendar(RecyclerView recyclerView) {
        adapter = new VerticalWeekAdapter(new ResProvider() {
            // Backgrounds are colour ints, applied with setBackgroundColor.
            @Override
            public int getWeekDayTextColor() {
                return Color.WHITE;
            }

            @Override
            public int getDayBackground() {
                return Color.WHITE;
            }

            @Override
            public int getDayTextColor() {
                return Color.DKGRAY;
            }

            @Override
            public Typeface getCustomFont() {
                // No custom typeface is supplied.
                return null;
            }

            @Override
            public int getSelectedDayBackground() {
                return Color.parseColor("#3F51B5");
            }

            @Override
            public int getSelectedDayTextColor() {
                return Color.WHITE;
            }
        }, new DateClickCallback() {
            @Override
            public void onCalenderDayClicked(int year, int month, int dayOfMonth) {
                // The listener field is read at click time, so one set after construction is still
                // used, and clicks are only passed on while it is not null.
                if (onDateClickListener != null) {
                    onDateClickListener.onCalenderDayClicked(year, month, dayOfMonth);
                }
                // The adapter field is assigned before any click can happen, so this rebinds every
                // cell after each click.
                adapter.notifyDataSetChanged();
            }
        });
        // Vertical list with its first item at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Opens at the position the adapter reports for today rather than at the start of the
        // list.
        recyclerView.scrollToPosition(adapter.getTodayPosition());
    }

    public void setOnDateClickListener(OnDateClickListener onDateClickListener) {
        this.onDateClickListener = onDateClickListener;
    }

    public void setDateWatcher(DateWatcher dateWatcher) {
        // Rebinds every cell so that each day's state is asked of the new watcher.
        adapter.setDateWatcher(dateWatcher);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a VerticalWeekCalendar on the RecyclerView with the given id.
     */
    public static class Builder {
        /**
         * Stays 0 if setView is never called.
         */
        private int viewId;

        public Builder setView(int resId) {
            this.viewId = resId;
            return this;
        }

        public VerticalWeekCalendar init(AppCompatActivity activity) {
            // The activity's content view must already contain this RecyclerView, because the
            // lookup happens here.
            RecyclerView recyclerView = activity.findViewById(viewId);
            return new VerticalWeekCalendar(recyclerView);
        }
    }
}
