/*
 * Helper steps shared by the test classes: resetting app state, filling the calendar provider,
 * starting MainActivity and sending taps. freshApp must come first in each test's setUp. It clears
 * Utils' static preferences field and registers CalendarProvider, which addCalendar and addEvent
 * then write to through the application's ContentResolver. start and tap call idle before
 * returning, so work they post on the main looper has run by then.
 */
package com.pelneza.dailyplanner;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelneza.dailyplanner.helpers.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import devicecalendar.CalendarProvider;

/**
 * Shared steps of the tests: a fresh app state, the device-calendar stand-in, the start and taps.
 */
public class TestSupport {
    /** Forgets the preferences that Utils caches from an earlier test's application. */
    public static void freshApp() throws Exception {
        // getDeclaredField throws NoSuchFieldException if Utils has no field of that name, and
        // freshApp passes it on.
        Field field = Utils.class.getDeclaredField("sharedPreferences");
        field.setAccessible(true);
        // The target is null because the field is static.
        field.set(null, null);
        // Registers the provider for the com.android.calendar authority, so content URIs under it
        // resolve in this test.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
    }

    public static long addCalendar(String name) {
        ContentValues values = new ContentValues();
        values.put("calendar_displayName", name);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://com.android.calendar/calendars"), values);
        // The new row's id is the URI's last path segment; for example, a URI ending in
        // /calendars/3 gives 3. A null URI throws here.
        return Long.parseLong(uri.getLastPathSegment());
    }

    public static long addEvent(long calendarId, String title, long start, Long end) {
        ContentValues values = new ContentValues();
        values.put("calendar_id", calendarId);
        values.put("title", title);
        values.put("dtstart", start);
        // end is a boxed Long, so null can be passed to store an event without an end.
        values.put("dtend", end);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://com.android.calendar/events"), values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** Starts the app as its launcher does, past the first-run question. */
    public static MainActivity start() {
        // Set before the activity is built, so the value is already stored when the activity
        // starts.
        Utils.setShowingSynching(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap at (x, y) in the view's coordinates. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events are at the same point, with the up 50 ms after the down, a short press.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Sent straight to the view, so x and y are in the view's own coordinates, not the
        // window's.
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        idle();
    }
}
