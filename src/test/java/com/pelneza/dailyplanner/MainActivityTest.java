/*
 * Runs MainActivity under Robolectric, with calendars and events added to the device calendar
 * through TestSupport. Calendar access requests are answered by hand: the test reads the last
 * request from the activity's shadow and passes a grant or denial to onRequestPermissionsResult.
 * Imported tasks are checked as the sorted titles of every task in TaskModel, and sync settings
 * are read and written through Utils.
 */
package com.pelneza.dailyplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelneza.dailyplanner.dialogs.MessageDialog;
import com.pelneza.dailyplanner.fragments.CalendarFragment;
import com.pelneza.dailyplanner.fragments.ConfigFragment;
import com.pelneza.dailyplanner.fragments.TaskFragment;
import com.pelneza.dailyplanner.helpers.Utils;
import com.pelneza.dailyplanner.models.CalendarItem;
import com.pelneza.dailyplanner.models.TaskItem;
import com.pelneza.dailyplanner.models.TaskModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The start, the tabs and the calendar import. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private List<String> taskTitles() {
        List<String> titles = new ArrayList<>();
        for (TaskItem task : new TaskModel(app).getAllTasks()) titles.add(task.getTitle());
        // Sorted, so comparisons do not depend on the order the model returns tasks in.
        Collections.sort(titles);
        return titles;
    }

    /** Answers the calendar access question that the activity asked last. */
    private static void answerAccess(MainActivity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALENDAR, request.requestedPermissions[0]);
        // Granted in the application's shadow before the result is delivered, so a later
        // permission check made by the activity also sees access granted.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void firstStartShowsTabsAndTaskScreenAndAsksOnceToSync() {
        long work = TestSupport.addCalendar("Work");
        long home = TestSupport.addCalendar("Home");
        long now = System.currentTimeMillis();
        TestSupport.addEvent(work, "Standup", now, now + HOUR);
        // One event in each of two calendars; after a grant both become tasks.
        TestSupport.addEvent(home, "Dentist", now + 24 * HOUR, now + 25 * HOUR);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        assertEquals("Task", ((TextView) activity.findViewById(R.id.task)).getText().toString());
        assertEquals("Calendar", ((TextView) activity.findViewById(R.id.calendar)).getText().toString());
        assertEquals("Config", ((TextView) activity.findViewById(R.id.config)).getText().toString());
        assertTrue(shown(activity) instanceof TaskFragment);
        // Starting the app creates the notification channel with id "local_notification".
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("local_notification"));

        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question instanceof MessageDialog && question.isShowing());
        assertEquals("Synching data", ((TextView) question.findViewById(R.id.tvTitle)).getText().toString());
        // Answering Yes leads to a calendar access request, which answerAccess then grants.
        question.findViewById(R.id.btnYes).performClick();
        answerAccess(activity, true);
        assertEquals(Arrays.asList("Dentist", "Standup"), taskTitles());
        assertTrue(Utils.getSynching(app));

        // A second start must show no new dialog, so the sync question is asked once.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tabsSwapScreensAndTheShownTabDoesNothing() {
        MainActivity activity = TestSupport.start();
        Fragment task = shown(activity);
        activity.findViewById(R.id.task).performClick();
        TestSupport.idle();
        // Clicking the tab already shown keeps the same fragment instance.
        assertSame(task, shown(activity));

        activity.findViewById(R.id.calendar).performClick();
        TestSupport.idle();
        assertTrue(shown(activity) instanceof CalendarFragment);
        activity.findViewById(R.id.config).performClick();
        TestSupport.idle();
        assertTrue(shown(activity) instanceof ConfigFragment);
        activity.findViewById(R.id.task).performClick();
        TestSupport.idle();
        assertTrue(shown(activity) instanceof TaskFragment);
        // Coming back to Task through the other tabs creates a new fragment instance.
        assertFalse(task == shown(activity));
    }

    @Test
    public void resumeUpdatesChangedEventsAndRemovesThoseOfCalendarsSwitchedOff() {
        long work = TestSupport.addCalendar("Work");
        long home = TestSupport.addCalendar("Home");
        long now = System.currentTimeMillis();
        // An event with no end time, which is still imported as a task.
        TestSupport.addEvent(work, "Yoga", now - 24 * HOUR, null);
        long standup = TestSupport.addEvent(work, "Standup", now, now + HOUR);
        TestSupport.addEvent(work, "Review", now + 2 * HOUR, now + 3 * HOUR);
        TestSupport.addEvent(home, "Dentist", now + 24 * HOUR, now + 25 * HOUR);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        Utils.setSynching(app, true);
        Utils.setShowingSynching(app, false);
        // Access and sync are set before the start, so setup imports all four events without any
        // dialog being answered.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Arrays.asList("Dentist", "Review", "Standup", "Yoga"), taskTitles());

        // A task of the app's own, which is not tied to a calendar and must survive the resync.
        new TaskModel(app).insertTask(new TaskItem(0, "Own task", "2026-03-10 09:00:00", "2026-03-10 10:00:00"));
        // Saving Home as not selected removes its Dentist task on the next resume.
        Utils.setSavedCalendars(app, Arrays.asList(new CalendarItem((int) work, "Work", true),
                new CalendarItem((int) home, "Home", false)));
        ContentValues renamed = new ContentValues();
        renamed.put("title", "Standup moved");
        // The event is renamed in the calendar provider; the resync must replace the old title
        // rather than add a second Standup.
        app.getContentResolver().update(Uri.parse("content://com.android.calendar/events"), renamed,
                "_id = ?", new String[]{String.valueOf(standup)});
        // Pausing and resuming triggers the resync.
        controller.pause().resume();
        assertEquals(Arrays.asList("Own task", "Review", "Standup moved", "Yoga"), taskTitles());
    }

    @Test
    public void deniedAccessTurnsSyncOff() {
        Utils.setSynching(app, true);
        MainActivity activity = TestSupport.start();
        // Denying the request turns the sync setting off.
        answerAccess(activity, false);
        assertFalse(Utils.getSynching(app));
    }
}
