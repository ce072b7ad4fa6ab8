/*
 * Checks the config switches against the values Utils stores, the calendar sync that imports
 * device events as tasks and removes them again, and CalendarActivity's list of device calendars.
 * setUp clears cached state, then adds two calendars, Work and Home, through the calendar content
 * provider, plus a one-hour event in Work starting now. openCalendarChoice opens the choice screen
 * with Work saved as unselected and then toggles Work. The two calendar tests therefore differ
 * only in leaving through save or through back.
 */
package com.pelneza.dailyplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** The settings and the choice of calendars. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    /**
     * Row ids that the calendar provider returned in setUp; openCalendarChoice uses work to build
     * the saved choice.
     */
    private long work;
    private long home;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        work = TestSupport.addCalendar("Work");
        home = TestSupport.addCalendar("Home");
        long now = System.currentTimeMillis();
        TestSupport.addEvent(work, "Standup", now, now + 3600000L);
    }

    @Test
    public void configSwitchesShowAndStoreSettingsAndSyncImportsOrRemoves() {
        // Sound is switched off before start, so the switch must show the stored value rather than
        // a default.
        Utils.setReminderSound(app, false);
        MainActivity activity = TestSupport.start();
        activity.findViewById(R.id.config).performClick();
        TestSupport.idle();
        Switch sound = activity.findViewById(R.id.swSound);
        Switch vibration = activity.findViewById(R.id.swVibration);
        Switch sync = activity.findViewById(R.id.swSynching);
        assertFalse(sound.isChecked());
        // Vibration and sync show their fresh values: vibration on, sync off.
        assertTrue(vibration.isChecked());
        assertFalse(sync.isChecked());
        vibration.performClick();
        sound.performClick();
        assertFalse(Utils.getReminderVibration(app));
        assertTrue(Utils.getReminderSound(app));

        TaskModel model = new TaskModel(app);
        // The app's own task, stored before sync, so the test can check that turning sync off
        // removes only imported tasks.
        model.insertTask(new TaskItem(0, "Own task", "2026-03-10 09:00:00", "2026-03-10 10:00:00"));
        // Turning sync on asks for READ_CALENDAR; Robolectric records the request, and the test
        // grants it and answers the callback by hand.
        sync.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALENDAR, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Own task plus the Standup event from the Work calendar makes 2.
        assertEquals(2, model.getAllTasks().size());
        assertTrue(Utils.getSynching(app));

        // Turning sync off removes the imported task and keeps the own one.
        sync.performClick();
        assertFalse(Utils.getSynching(app));
        List<TaskItem> left = model.getAllTasks();
        assertEquals(1, left.size());
        assertEquals("Own task", left.get(0).getTitle());

        // Only the intent that openCalendar starts is checked; the activity itself is not run.
        activity.findViewById(R.id.openCalendar).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), started.getComponent().getClassName());
    }

    private CalendarActivity openCalendarChoice() {
        // Only Work is saved, unselected; Home is not in the saved list at all.
        Utils.setSavedCalendars(app, Arrays.asList(new CalendarItem((int) work, "Work", false)));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView list = activity.findViewById(R.id.recyclerViewCalendar);
        // One row for each device calendar: Work keeps its saved unselected state, and Home,
        // absent from the saved list, comes up selected.
        assertEquals(2, list.getChildCount());
        assertEquals("Work", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertFalse(((Switch) list.getChildAt(0).findViewById(R.id.swCalendar)).isChecked());
        assertEquals("Home", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertTrue(((Switch) list.getChildAt(1).findViewById(R.id.swCalendar)).isChecked());
        // Turns Work on; whether that is kept depends on how the screen is left.
        list.getChildAt(0).findViewById(R.id.swCalendar).performClick();
        return activity;
    }

    @Test
    public void calendarChoiceKeepsSavedChoiceAndSaveStoresIt() {
        CalendarActivity activity = openCalendarChoice();
        activity.findViewById(R.id.tvSave).performClick();
        assertTrue(activity.isFinishing());
        List<CalendarItem> saved = Utils.getSavedCalendars(app);
        // Save stores both calendars, with Work now selected too.
        assertEquals(2, saved.size());
        assertTrue(saved.get(0).isSelected());
        assertTrue(saved.get(1).isSelected());
    }

    @Test
    public void calendarChoiceBackDropsTheToggle() {
        CalendarActivity activity = openCalendarChoice();
        activity.findViewById(R.id.imvBack).performClick();
        assertTrue(activity.isFinishing());
        List<CalendarItem> saved = Utils.getSavedCalendars(app);
        // Back leaves the saved list as it was: Work alone, still unselected.
        assertEquals(1, saved.size());
        assertFalse(saved.get(0).isSelected());
    }
}
