/*
 * Checks the Calendar tab end to end on a fresh app whose tasks are inserted straight through
 * TaskModel. Month dots are checked by drawing the calendar view into a bitmap and counting runs
 * of a label colour on a fixed pixel row of a day's cell. Cell positions come from the weekday of
 * the month's first day, with rows 40 pixels tall. Day lists are read from laid-out rows of the
 * task RecyclerView. Dialog steps run through helpers that click, let the main looper idle and
 * check that the dialog shows or closes.
 */
package com.pelneza.dailyplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneza.dailyplanner.helpers.Utils;
import com.pelneza.dailyplanner.models.TaskItem;
import com.pelneza.dailyplanner.models.TaskModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The month calendar, and adding, editing and deleting tasks on the Calendar tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarScreenTest {
    private Application app;
    private MainActivity activity;
    private View calendarView;
    /**
     * Colours of labels 0, 3 and 5, read after the fresh app is set up; the tasks below use those
     * label values, so each dot can be matched by exact pixel colour.
     */
    private int red, green, blue;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        red = Utils.getLabelColor(app, 0);
        green = Utils.getLabelColor(app, 3);
        blue = Utils.getLabelColor(app, 5);
    }

    /** First day of the shown month, shifted by months. */
    private static Calendar month(int shift) {
        Calendar c = Calendar.getInstance();
        // Moving to day 1 before adding months keeps the result on the 1st. Starting from the
        // 31st, adding a month would clamp to a shorter month's last day.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, shift);
        return c;
    }

    private void add(String title, Calendar month, int day, String from, String to,
                     int reminder, int label, int repeat, int type, int count) {
        // Builds "yyyy-MM-dd " from the month and day, with a trailing space. For March 2026 and
        // day 3 it gives "2026-03-03 ", and with "09:00" and ":00" the start becomes "2026-03-03
        // 09:00:00".
        String date = String.format(Locale.US, "%1$tY-%1$tm-%2$02d ", month, day);
        new TaskModel(app).insertTask(new TaskItem(0, title, date + from + ":00", date + to + ":00",
                reminder, label, repeat, type, count));
    }

    /** One-off on the 3rd, daily on the 10th to 12th, weekly on the 5th, 12th and 19th. */
    private void addMonthTasks() {
        add("Dentist", month(0), 3, "09:00", "10:00", 0, 0, 0, 0, 0);
        // Reminder 1 and label 3 (green); the row for this task is later expected to show the
        // reminder tag and "Daily".
        add("Run", month(0), 10, "07:15", "08:00", 1, 3, 1, 0, 3);
        add("Review", month(0), 5, "14:30", "15:45", 0, 5, 1, 1, 3);
    }

    private void openTab() {
        activity = TestSupport.start();
        // The tab click is followed by an idle so that the fragment swap has run before the
        // calendar view is looked up.
        activity.findViewById(R.id.calendar).performClick();
        TestSupport.idle();
        calendarView = activity.findViewById(R.id.compactcalendar_view);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(Calendar month) {
        return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(month.getTime());
    }

    /** Cell index of the day in the month shown, weeks from Monday. */
    private int index(int day, int shift) {
        // Monday-based column of the 1st plus the day offset. If the 1st is a Wednesday, the
        // column is (4 - 2 + 7) % 7 = 2, and day 12 gives index 13, which is row 1, column 6 (the
        // Sunday).
        return (month(shift).get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7 + day - 1;
    }

    private void tapDay(int day) {
        int i = index(day, 0);
        // Taps the centre of the cell, with one 40-pixel row above the first week. Index 13 gives
        // x at 6.5 column widths and y = 40 * 2.5 = 100.
        TestSupport.tap(calendarView, (i % 7 + 0.5f) * calendarView.getWidth() / 7, 40 * (i / 7 + 1.5f));
    }

    /** Dots of the colour in the day's cell: runs of its pixels along the dot row. */
    private int dots(int day, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(calendarView.getWidth(), calendarView.getHeight(),
                Bitmap.Config.ARGB_8888);
        calendarView.draw(new Canvas(bitmap));
        // y is 34 pixels below the top of the cell's row; for index 13 that is 40 * 2 + 34 = 114.
        int i = index(day, 0), y = 40 * (i / 7 + 1) + 34, dots = 0;
        float w = calendarView.getWidth() / 7f;
        boolean in = false;
        // Scans only the cell's column and counts each change from a non-matching to an exactly
        // matching pixel. A run of one colour counts as one dot however wide it is drawn.
        for (int x = (int) (i % 7 * w); x < (int) ((i % 7 + 1) * w); x++) {
            boolean hit = bitmap.getPixel(x, y) == colour;
            if (hit && !in) dots++;
            in = hit;
        }
        return dots;
    }

    private void assertNoDot(int day) {
        // Sums all three label colours, so a dot of any task label on the day fails.
        assertEquals("dots on " + day, 0, dots(day, red) + dots(day, green) + dots(day, blue));
    }

    /** A row of the task list, laid out tall enough to hold them all. */
    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.recycleViewTask);
        // The list is measured and laid out 2000 pixels tall so every row gets a view holder.
        // Without this, findViewHolderForAdapterPosition returns null for rows that were not laid
        // out.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void assertRow(int position, String title, String time, int colour, boolean reminder, String repeat) {
        View row = row(position);
        assertEquals(title, rowText(row, R.id.text_timeline_title));
        assertEquals(time, rowText(row, R.id.text_timeline_date));
        // The colour label's background must be a ColorDrawable, otherwise this cast throws.
        assertEquals(colour, ((ColorDrawable) row.findViewById(R.id.colorLabel).getBackground()).getColor());
        assertEquals(reminder, row.findViewById(R.id.tvReminder).getVisibility() == View.VISIBLE);
        // A null repeat means the repeating tag must be hidden; otherwise it must be visible and
        // show exactly that text.
        assertEquals(repeat != null, row.findViewById(R.id.tvRepeating).getVisibility() == View.VISIBLE);
        if (repeat != null) assertEquals(repeat, rowText(row, R.id.tvRepeating));
    }

    private void assertDay(int tasks) {
        assertEquals(tasks, ((RecyclerView) activity.findViewById(R.id.recycleViewTask)).getAdapter().getItemCount());
        // The count text keeps the form "N task today" even for 0 or 2 tasks.
        assertEquals(tasks + " task today", text(R.id.tvNumOfTask));
        assertEquals(tasks == 0, activity.findViewById(R.id.tvNoTask).getVisibility() == View.VISIBLE);
    }

    @Test
    public void monthShowsOneDotPerOccurrenceInItsLabelColour() {
        addMonthTasks();
        openTab();
        assertEquals(title(month(0)), text(R.id.tvMonth));
        assertEquals(1, dots(3, red));
        for (int day : new int[]{10, 11, 12}) assertEquals("daily " + day, 1, dots(day, green));
        for (int day : new int[]{5, 12, 19}) assertEquals("weekly " + day, 1, dots(day, blue));
        // Day 12 has both the daily and the weekly task, but no red dot, so the one-off task on
        // the 3rd marks only its own day.
        assertEquals(0, dots(12, red));
        for (int day : new int[]{2, 4, 9, 13, 26, 28}) assertNoDot(day);
    }

    @Test
    public void arrowsChangeMonthAndSelectItsFirst() {
        // Label 5, so this task shows in blue on the 1st of next month.
        add("Rent", month(1), 1, "08:00", "08:30", 0, 5, 0, 0, 0);
        openTab();
        activity.findViewById(R.id.imvRight).performClick();
        TestSupport.idle();
        assertEquals(title(month(1)), text(R.id.tvMonth));
        assertEquals("1", text(R.id.tvCurrentDate));
        assertDay(1);
        assertRow(0, "Rent", "08:00 AM - 08:30 AM", blue, false, null);

        activity.findViewById(R.id.imvLeft).performClick();
        // Two left clicks from next month land on the previous month, which again selects its 1st.
        activity.findViewById(R.id.imvLeft).performClick();
        TestSupport.idle();
        assertEquals(title(month(-1)), text(R.id.tvMonth));
        assertEquals("1", text(R.id.tvCurrentDate));
        assertDay(0);
    }

    @Test
    public void tappingADayListsItsTasksAsTimelineRows() {
        addMonthTasks();
        openTab();
        tapDay(12);
        assertEquals("12", text(R.id.tvCurrentDate));
        assertDay(2);
        assertRow(0, "Review", "02:30 PM - 03:45 PM", blue, false, "Weekly");
        assertRow(1, "Run", "07:15 AM - 08:00 AM", green, true, "Daily");

        tapDay(3);
        assertEquals("3", text(R.id.tvCurrentDate));
        assertDay(1);
        assertRow(0, "Dentist", "09:00 AM - 10:00 AM", red, false, null);

        tapDay(13);
        assertEquals("13", text(R.id.tvCurrentDate));
        assertDay(0);
    }

    /**
     * Joins the titles of the tasks the model returns for a date with ';', in the model's order.
     */
    private static String titles(TaskModel model, String date) {
        StringBuilder titles = new StringBuilder();
        for (TaskItem task : model.getTasksByDate(date)) titles.append(task.getTitle()).append(';');
        return titles.toString();
    }

    @Test
    public void dayListCountsRepeatsInWholeDaysAcrossTheYearEnd() {
        TaskModel model = new TaskModel(app);
        // Weekly from 24 December with 3 repeats falls on the 24th, 31st and 7 January. Daily from
        // 30 December with 4 repeats covers 30 December to 2 January.
        model.insertTask(new TaskItem(0, "Weekly", "2026-12-24 09:00:00", "2026-12-24 10:00:00", 0, 0, 1, 1, 3));
        model.insertTask(new TaskItem(0, "Daily", "2026-12-30 07:00:00", "2026-12-30 08:00:00", 0, 0, 1, 0, 4));
        model.insertTask(new TaskItem(0, "Last year", "2025-12-16 07:00:00", "2025-12-16 08:00:00", 0, 0, 1, 0, 3));
        assertEquals("Weekly;Daily;", titles(model, "2026-12-31"));
        assertEquals("Daily;", titles(model, "2027-01-01"));
        assertEquals("Weekly;", titles(model, "2027-01-07"));
        // The task from 16 December of the year before repeats daily over the 16th to the 18th of
        // that year only. This date must not match it, so the year counts as well as the day.
        assertEquals("", titles(model, "2026-12-17"));
    }

    private Dialog dialog(View opener, String title) {
        opener.performClick();
        TestSupport.idle();
        // The newest dialog must be showing and carry the expected title.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        return dialog;
    }

    private static void click(Dialog dialog, int id, String label) {
        if (label != null) assertEquals(label, ((TextView) dialog.findViewById(id)).getText().toString());
        dialog.findViewById(id).performClick();
        TestSupport.idle();
        // Each button used here is expected to close its dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogAddsEditsAndDeletesATaskOfTheSelectedDay() {
        openTab();
        tapDay(20);
        assertDay(0);

        // The add button opens the new-task dialog for the day tapped, the 20th.
        Dialog add = dialog(activity.findViewById(R.id.fab), "New Task");
        ((EditText) add.findViewById(R.id.edtInput)).setText("Buy milk");
        click(add, R.id.btnYes, null);
        assertDay(1);
        // Only a title was typed, so this row shows the dialog's defaults: 12:00 AM to 01:00 AM,
        // the red label and no reminder.
        assertRow(0, "Buy milk", "12:00 AM - 01:00 AM", red, false, null);
        assertEquals(1, dots(20, red));

        Dialog edit = dialog(row(0).findViewById(R.id.view), "Edit Task");
        EditText input = edit.findViewById(R.id.edtInput);
        assertEquals("Buy milk", input.getText().toString());
        input.setText("Buy bread");
        // Turns the reminder on before updating, so one alarm is scheduled afterwards.
        edit.findViewById(R.id.vwReminder).performClick();
        click(edit, R.id.btnYes, "UPDATE");
        assertDay(1);
        assertEquals("Buy bread", rowText(row(0), R.id.text_timeline_title));
        assertEquals(1, dots(20, red));

        assertEquals(1, shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        // In edit mode the btnNo button reads DELETE; deleting the task must also cancel its
        // scheduled alarm.
        click(dialog(row(0).findViewById(R.id.view), "Edit Task"), R.id.btnNo, "DELETE");
        assertTrue("reminder cancelled", shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertDay(0);
        assertNoDot(20);
    }
}
