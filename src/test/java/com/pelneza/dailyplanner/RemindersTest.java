/*
 * Drives the Task screen through its dialog or through TaskFragment.noteDialogOkClick, then
 * inspects the alarms held by Robolectric's shadow AlarmManager and the notifications that
 * NotificationReceiver posts. setUp runs TestSupport.freshApp first in every test. startTaskScreen
 * must run before fire, because fire reads the notification manager that startTaskScreen sets.
 * Alarms are fired by hand: fire passes the intent saved in the alarm's PendingIntent to the
 * receiver and returns the newest notification. The tests then count the alarms left to see what
 * the receiver rescheduled or cancelled.
 */
package com.pelneza.dailyplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import com.pelneza.dailyplanner.fragments.TaskFragment;
import com.pelneza.dailyplanner.helpers.NotificationReceiver;
import com.pelneza.dailyplanner.helpers.Utils;
import com.pelneza.dailyplanner.models.TaskItem;
import com.pelneza.dailyplanner.models.TaskModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Alarms set on saving a task, and the notification when one fires. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private Application app;
    /**
     * Shadow of the application's AlarmManager, taken in setUp, so each test reads the same alarm
     * list the app writes to.
     */
    private ShadowAlarmManager alarms;
    private MainActivity activity;
    /**
     * Set only by startTaskScreen; fire reads it, so a test must start the screen before it fires
     * an alarm.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Runs before anything reads settings, so cached preferences from an earlier test's
        // application are not reused.
        TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private TaskFragment startTaskScreen() {
        activity = TestSupport.start();
        notifications = app.getSystemService(NotificationManager.class);
        // The Task screen is the fragment in content_frame right after start; the cast throws if
        // another fragment is shown there.
        return (TaskFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Fires the alarm as AlarmManager does and returns the notification posted. */
    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // onReceive is called directly with the intent the app scheduled, so the receiver sees
        // exactly the extras that were set, without any clock moving.
        new NotificationReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // The last entry is the notification this call posted; an empty list throws
        // IndexOutOfBoundsException here.
        return posted.get(posted.size() - 1);
    }

    @Test
    public void savingWithReminderSetsAlarmAtStartAndFiringPostsNotification() {
        startTaskScreen();
        activity.findViewById(R.id.imvNewNote).performClick();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtInput)).setText("Call mum");
        // Turns the reminder on before saving, so the save is expected to schedule an alarm.
        dialog.findViewById(R.id.vwReminder).performClick();
        dialog.findViewById(R.id.btnYes).performClick();

        // The only stored task, read back because the dialog filled in the start time itself.
        TaskItem task = new TaskModel(app).getAllTasks().get(0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger is the stored start text parsed back to milliseconds, so the alarm goes off
        // at the task's start.
        assertEquals(Utils.stringToDateTime(task.getStartTime()).getTimeInMillis(), alarm.getTriggerAtMs());
        // An interval of 0 is a one-shot alarm, the case for a task without repeat.
        assertEquals(0, alarm.getIntervalMs());

        Notification notification = fire(alarm);
        assertEquals("Call mum", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("local_notification", notification.getChannelId());
        // The channel is looked up by the notification's id; with the reminder settings left at
        // their fresh defaults it has a sound and vibration.
        NotificationChannel channel = notifications.getNotificationChannel(notification.getChannelId());
        assertNotNull(channel.getSound());
        assertTrue(channel.shouldVibrate());
    }

    @Test
    public void repeatsSetDailyWeeklyOrSingleAlarmsAndReminderOffCancels() {
        TaskFragment screen = startTaskScreen();
        // Id 0 marks a new task; the stored copy is read back below, so the saves in the loop
        // carry its stored id.
        TaskItem task = new TaskItem(0, "Swim", "2030-03-10 07:00:00", "2030-03-10 08:00:00");
        task.setIsReminder(1);
        task.setIsRepeat(1);
        task.setNumOfRepeat(5);
        screen.noteDialogOkClick(task);
        task = new TaskModel(app).getLatestTask();
        long start = Utils.stringToDateTime("2030-03-10 07:00:00").getTimeInMillis();
        // Expected interval per repeat type: 0 is daily (24 × 3,600,000 = 86,400,000 ms), 1 is
        // weekly (604,800,000 ms), and 2, monthly, is 0, a single alarm.
        long[] intervals = {24 * 3600000L, 7 * 24 * 3600000L, 0};
        for (int type = 0; type <= 2; type++) {
            task.setRepeatType(type);
            screen.noteDialogOkClick(task);
            // Each save leaves one alarm rather than adding one, and for all three types the first
            // trigger stays at the 2030 start.
            assertEquals(1, alarms.getScheduledAlarms().size());
            assertEquals(start, alarms.peekNextScheduledAlarm().getTriggerAtMs());
            assertEquals(intervals[type], alarms.peekNextScheduledAlarm().getIntervalMs());
        }
        // Turning the reminder off and saving again must leave no alarm at all.
        task.setIsReminder(0);
        screen.noteDialogOkClick(task);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void dailyAndWeeklyRemindersEndAtTheirLastRepeat() {
        TaskFragment screen = startTaskScreen();
        long day = 24 * 3600000L;
        // Starts two days ago and ends now; counting occurrences, 4 daily repeats cover days -2,
        // -1, 0 and +1, so one alarm remains after today's.
        TaskItem task = new TaskItem(0, "Swim", Utils.getDate(System.currentTimeMillis() - 2 * day), Utils.getDate(System.currentTimeMillis()));
        task.setIsReminder(1);
        task.setIsRepeat(1);
        task.setNumOfRepeat(4);
        screen.noteDialogOkClick(task);
        task = new TaskModel(app).getLatestTask();
        // Only peeked, so the alarm stays in the list; an empty list afterwards means the receiver
        // cancelled it itself.
        fire(alarms.peekNextScheduledAlarm());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // With 3 repeats the daily run is days -2, -1 and 0, so today's firing is the last.
        task.setNumOfRepeat(3);
        screen.noteDialogOkClick(task);
        fire(alarms.peekNextScheduledAlarm());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        task.setRepeatType(1);
        // Weekly from 14 days ago with 3 repeats: -14, -7 and 0, so today's firing is again the
        // last.
        task.setStartTime(Utils.getDate(System.currentTimeMillis() - 14 * day));
        screen.noteDialogOkClick(task);
        fire(alarms.peekNextScheduledAlarm());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void monthlyReminderWithoutVibrationSetsTheNextMonthToComeOnItsDayUntilTheCountEnds() {
        // Vibration is turned off before the screen starts, and the channel check below expects
        // none.
        Utils.setReminderVibration(app, false);
        TaskFragment screen = startTaskScreen();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.YEAR, -1);
        start.set(Calendar.MONTH, Calendar.JANUARY);
        // The 31st of January last year: a start in the past, on a day that shorter months lack.
        start.set(Calendar.DAY_OF_MONTH, 31);
        TaskItem task = new TaskItem(0, "Rent", Utils.getDate(start.getTimeInMillis()), Utils.getDate(start.getTimeInMillis()));
        task.setIsReminder(1);
        task.setIsRepeat(1);
        task.setRepeatType(2);
        // 30 monthly repeats from last January reach past now, so firing must leave a next alarm.
        task.setNumOfRepeat(30);
        screen.noteDialogOkClick(task);

        // getNextScheduledAlarm removes the alarm from the list, so the one alarm counted after
        // firing is the one the receiver set.
        Notification notification = fire(alarms.getNextScheduledAlarm());
        assertEquals("Rent", notification.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(notifications.getNotificationChannel(notification.getChannelId()).shouldVibrate());
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // The next trigger falls on the 31st or, in a shorter month, on its last day, for example
        // the 28th or 29th in February.
        assertEquals("the 31st or its month's last day", next.getActualMaximum(Calendar.DAY_OF_MONTH), next.get(Calendar.DAY_OF_MONTH));
        assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
        // The trigger lies after now but a month earlier does not, so it is the first month to
        // come rather than a later one.
        next.add(Calendar.MONTH, -1);
        assertTrue(next.getTimeInMillis() <= System.currentTimeMillis());

        task = new TaskModel(app).getLatestTask();
        // Two repeats, the January and February of last year, are both over, so firing now must
        // leave no alarm.
        task.setNumOfRepeat(2);
        screen.noteDialogOkClick(task);
        fire(alarms.getNextScheduledAlarm());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
