/*
 * Starts the app on the Task screen and checks three things: the selection drawn in the vertical
 * week strip, the colours drawn into a bitmap of the WeekView, and the tasks stored through
 * TaskModel. Tasks are either inserted straight into the model before start, or entered through
 * NoteDialog, opened by the new-note button or by a tap on the week view. pixel and tapAt share
 * one geometry: 10 px in from the right edge, and 40 px plus one pixel per minute from the top.
 * start must run before any helper that reads weekView, strip or today.
 */
package com.pelneza.dailyplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneza.dailyplanner.dialogs.NoteDialog;
import com.pelneza.dailyplanner.helpers.Utils;
import com.pelneza.dailyplanner.libraries.alamkanakweekview.WeekView;
import com.pelneza.dailyplanner.libraries.verticalweekcalendar.controller.VerticalWeekAdapter;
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
import java.util.GregorianCalendar;

/** The week strip, the week view, and new, edited and deleted tasks on the Task screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskScreenTest {
    private Application app;
    private MainActivity activity;
    private WeekView weekView;
    private RecyclerView strip;
    /**
     * Adapter position of today in the strip; the following day is today + 1.
     */
    private int today;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
    }

    private void start() {
        activity = TestSupport.start();
        weekView = activity.findViewById(R.id.weekView);
        strip = activity.findViewById(R.id.verticalCalendar);
        today = ((VerticalWeekAdapter) strip.getAdapter()).getTodayPosition();
    }

    private static Calendar fromToday(int days) {
        Calendar now = Calendar.getInstance();
        // Rebuilds today at midnight, dropping the time of day, so at() counts minutes from 00:00.
        Calendar day = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        day.add(Calendar.DATE, days);
        return day;
    }

    private static Calendar plus(Calendar day, int field, int amount) {
        // Works on a clone, so the caller's Calendar is left unchanged.
        Calendar c = (Calendar) day.clone();
        c.add(field, amount);
        return c;
    }

    private static String at(Calendar day, int minutes) {
        // Same pattern as the stored task times, so the result compares directly with getStartTime
        // and getEndTime.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(plus(day, Calendar.MINUTE, minutes).getTime());
    }

    /** Stores a one-hour task from the given hour of day. */
    private void addTask(String title, Calendar day, int hour, int label, int repeatType, int repeats) {
        // Starts hour × 60 minutes after midnight; for example, hour 1 gives 01:00:00 to 02:00:00.
        // Repeat is on only when repeats is above 0.
        TaskItem task = new TaskItem(0, title, at(day, hour * 60), at(day, hour * 60 + 60), 0, label,
                repeats > 0 ? 1 : 0, repeatType, repeats);
        new TaskModel(app).insertTask(task);
    }

    private TaskItem stored(String title) {
        // Returns the first stored task with that title, or null when none matches.
        for (TaskItem task : new TaskModel(app).getAllTasks()) if (task.getTitle().equals(title)) return task;
        return null;
    }

    private void assertHeader(Calendar day) {
        assertEquals(day.get(Calendar.DAY_OF_MONTH) + " " + Utils.getMonthStr(day.get(Calendar.MONTH)) + " "
                + day.get(Calendar.YEAR), text(activity.getWindow().getDecorView(), R.id.tvDate));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Colour drawn in the lower right part of the hour slot starting at the given minute. */
    private int pixel(int minute) {
        // The y value is 40 + minute + 45. For example, minute 60 reads y 145, three quarters into
        // the 01:00 slot, so the pixel lies inside a one-hour block rather than on its edge.
        return drawn().getPixel(weekView.getWidth() - 10, 40 + minute + 45);
    }

    private Bitmap drawn() {
        // Draws the view afresh, so each call reflects the current date and tasks.
        Bitmap b = Bitmap.createBitmap(weekView.getWidth(), weekView.getHeight(), Bitmap.Config.ARGB_8888);
        weekView.draw(new Canvas(b));
        return b;
    }

    private boolean shows(Calendar day, int hour, int label) {
        // Moves the view to the day first, so the pixel is read while that day is shown.
        weekView.goToDate(day);
        // A match means a block in that label's colour covers the slot.
        return pixel(hour * 60) == Utils.getLabelColor(app, label);
    }

    /** A tap on the week view at the given minute of the shown day; a dialog must open. */
    private View tapAt(int minute) {
        Dialog before = ShadowDialog.getLatestDialog();
        // Same x as pixel, with y at the minute itself; for example, 160 taps 2 h 40 min into the
        // day.
        TestSupport.tap(weekView, weekView.getWidth() - 10, 40 + minute);
        return opened(before);
    }

    /** The content of the dialog shown since {@code before}. */
    private static View opened(Dialog before) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A different dialog object proves a new one opened; with before as null, any dialog that
        // exists passes.
        assertNotSame(before, dialog);
        assertTrue(dialog instanceof NoteDialog && dialog.isShowing());
        // The dialog's views sit under android.R.id.content, so lookups of edtInput and the
        // buttons work from this root.
        return dialog.findViewById(android.R.id.content);
    }

    private View cell(int position) {
        // The holder is null for a position that is not laid out, and reading dayView then throws
        // NullPointerException.
        return ((VerticalWeekAdapter.DayViewHolder) strip.findViewHolderForAdapterPosition(position)).dayView;
    }

    private boolean selected(int position) {
        View number = ((ViewGroup) cell(position)).getChildAt(1);
        // Child 1 of the cell is read as the selected marker: its background must be exactly
        // 0xFF3F51B5.
        return ((ColorDrawable) number.getBackground()).getColor() == 0xFF3F51B5;
    }

    /** Types the title and presses SAVE or UPDATE. */
    private static void save(View dialog, String title) {
        ((TextView) dialog.findViewById(R.id.edtInput)).setText(title);
        dialog.findViewById(R.id.btnYes).performClick();
        TestSupport.idle();
    }

    private void selectDay(int position) {
        cell(position).performClick();
        TestSupport.idle();
    }

    @Test
    public void weekStripSelectsTappedDayAndMovesWeekView() {
        // Tomorrow, 01:00 to 02:00, label 3, no repeat.
        addTask("Tomorrow", fromToday(1), 1, 3, 0, 0);
        start();
        assertTrue(selected(today));
        assertFalse(selected(today + 1));
        assertHeader(fromToday(0));
        // Today's 01:00 slot lacks that colour, since the task is tomorrow.
        assertNotEquals(Utils.getLabelColor(app, 3), pixel(60));

        selectDay(today + 1);
        assertFalse(selected(today));
        assertTrue(selected(today + 1));
        assertHeader(fromToday(1));
        assertEquals(Utils.getLabelColor(app, 3), pixel(60));

        // With the view moved elsewhere, picking the selected day again must not move it back.
        weekView.goToDate(fromToday(0));
        selectDay(today + 1);
        assertTrue(selected(today + 1));
        assertHeader(fromToday(1));
        // The view stays on today, so re-selecting did not move it.
        assertNotEquals(Utils.getLabelColor(app, 3), pixel(60));
    }

    @Test
    public void repeatingTasksShowOnTheirDaysInLabelColours() {
        // The 8th of this month, or of November in December, so the next month is in the same year.
        Calendar base = fromToday(0);
        base.set(Calendar.DAY_OF_MONTH, 8);
        if (base.get(Calendar.MONTH) == Calendar.DECEMBER) base.add(Calendar.MONTH, -1);
        addTask("Once", base, 0, 1, 0, 0);
        // Hours 0 to 3 keep the four tasks in separate slots, each in its own label colour: Daily
        // repeats 3 times, Weekly 6 times and Monthly 2 times.
        addTask("Daily", base, 1, 2, 0, 3);
        addTask("Weekly", base, 2, 3, 1, 6);
        addTask("Monthly", base, 3, 4, 2, 2);
        start();

        assertTrue(shows(base, 0, 1) && shows(base, 1, 2) && shows(base, 2, 3) && shows(base, 3, 4));
        Calendar next = plus(base, Calendar.DATE, 1);
        // Daily with 3 repeats covers base, +1 and +2, but not +3.
        assertTrue(shows(next, 1, 2) && shows(plus(base, Calendar.DATE, 2), 1, 2));
        assertFalse(shows(next, 0, 1) || shows(next, 2, 3) || shows(next, 3, 4));
        assertFalse(shows(plus(base, Calendar.DATE, 3), 1, 2));
        // Weekly with 6 repeats falls on +0, +7, +14, +21, +28 and +35, so +35 is the last.
        assertTrue(shows(plus(base, Calendar.DATE, 7), 2, 3));
        assertTrue(shows(plus(base, Calendar.DATE, 35), 2, 3));
        Calendar nextMonth = plus(base, Calendar.MONTH, 1);
        // Monthly with 2 repeats shows again only on the 8th of the next month, not on the day
        // after.
        assertTrue(shows(nextMonth, 3, 4));
        assertFalse(shows(nextMonth, 0, 1) || shows(nextMonth, 1, 2));
        assertFalse(shows(plus(nextMonth, Calendar.DATE, 1), 3, 4));
    }

    @Test
    public void newTasksFromButtonAndEmptySlotAreStoredAndShown() {
        start();
        // Selecting tomorrow makes the new-note button default the task to it.
        selectDay(today + 1);
        Calendar tomorrow = fromToday(1);
        SimpleDateFormat clock = new SimpleDateFormat("hh:mm a");

        activity.findViewById(R.id.imvNewNote).performClick();
        View dialog = opened(null);
        assertEquals("New Task", text(dialog, R.id.tvTitle));
        // The start field shows tomorrow at 00:00 in 12-hour form, such as 12:00 AM.
        assertEquals(clock.format(tomorrow.getTime()), text(dialog, R.id.edtStartTime));
        save(dialog, "Gym");
        assertEquals(at(tomorrow, 0), stored("Gym").getStartTime());
        // Gym is drawn in label 0's colour at 00:00 on tomorrow.
        assertEquals(Utils.getLabelColor(app, 0), pixel(0));

        // A tap at minute 160 (02:40) opens a new task starting at minute 150 (02:30), which ends
        // 60 minutes later, at 210.
        dialog = tapAt(160);
        assertEquals("New Task", text(dialog, R.id.tvTitle));
        assertEquals(clock.format(plus(tomorrow, Calendar.MINUTE, 150).getTime()), text(dialog, R.id.edtStartTime));
        save(dialog, "Call");
        assertEquals(at(tomorrow, 150), stored("Call").getStartTime());
        assertEquals(at(tomorrow, 210), stored("Call").getEndTime());
        // Minute 180 falls inside Call (150 to 210), so the tap opens it for editing.
        assertEquals("Edit Task", text(tapAt(180), R.id.tvTitle));
    }

    @Test
    public void tappedBlockIsUpdatedAndDeleted() {
        // Dentist today from 01:00 to 02:00 in label 5; the taps at minute 90 hit its middle.
        addTask("Dentist", fromToday(0), 1, 5, 0, 0);
        start();
        View dialog = tapAt(90);
        assertEquals("Edit Task", text(dialog, R.id.tvTitle));
        assertEquals("Dentist", text(dialog, R.id.edtInput));
        assertEquals("UPDATE", text(dialog, R.id.btnYes));
        assertEquals("DELETE", text(dialog, R.id.btnNo));

        // Captured before the update, so the drawing after it can be compared to show the block
        // changed with the new title.
        Bitmap before = drawn();
        // Turns the reminder on, so the delete below has an alarm to cancel.
        dialog.findViewById(R.id.vwReminder).performClick();
        save(dialog, "Doctor");
        assertFalse("block shows the new title", before.sameAs(drawn()));
        // Update replaces the task rather than adding one: still one task, same start.
        assertEquals(1, new TaskModel(app).getAllTasks().size());
        assertEquals(at(fromToday(0), 60), stored("Doctor").getStartTime());
        dialog = tapAt(90);
        assertEquals("Doctor", text(dialog, R.id.edtInput));
        assertEquals(Utils.getLabelColor(app, 5), pixel(60));

        // For an existing task btnNo reads DELETE.
        dialog.findViewById(R.id.btnNo).performClick();
        TestSupport.idle();
        assertTrue(new TaskModel(app).getAllTasks().isEmpty());
        assertTrue("reminder cancelled", shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertNotEquals(Utils.getLabelColor(app, 5), pixel(60));
        // The emptied slot now opens a new task.
        assertEquals("New Task", text(tapAt(90), R.id.tvTitle));
    }
}
