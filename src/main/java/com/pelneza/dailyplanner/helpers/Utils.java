/*
 * Static helpers for a daily planner app: they convert between dp and pixels, between date
 * strings, Calendar objects and millisecond timestamps, and map indexes to label colors or month
 * names. They also read and write the user's reminder, sync and saved-calendar settings in one
 * SharedPreferences file, and register the local notification channel. Every preference accessor
 * goes through getSharedPreferences, which creates the shared handle once and then reuses it. The
 * channel's sound and vibration come from the reminder preferences at the moment
 * createNotificationChannel runs, so those settings should be saved before it is called.
 */
package com.pelneza.dailyplanner.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelneza.dailyplanner.R;
import com.pelneza.dailyplanner.models.CalendarItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {
    /**
     * Holds the one handle that getSharedPreferences creates. Each accessor below assigns it
     * again, but always with that same cached object.
     */
    private static SharedPreferences sharedPreferences;

    public static final int NOTIFICATION_ID = 1;
    public static final int NOTIFICATION_REQUEST_CODE = 1;
    /**
     * Used as the channel id in createNotificationChannel, so notifications must name this id to
     * appear in that channel.
     */
    public static final String NOTIFICATION_CHANNEL = "local_notification";

    /**
     * Scales by the display density, then the int cast drops any fraction. At density 2.0, 8dp
     * gives 16; at density 1.5, 3dp gives 4.5, which becomes 4.
     */
    public static int dpToPx(float dp, Context context){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The file is opened from the application context so the cached handle does not hold on to an
     * Activity. Mode 0 is MODE_PRIVATE, and the file name must stay the same or stored settings
     * are no longer found.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null)
            sharedPreferences = context.getApplicationContext().getSharedPreferences("DailyPlanner", 0);
        return sharedPreferences;
    }

    //sound of reminder follow the system,but you can turn off
    public static void setReminderSound(Context context, boolean isTurnOn) {
        sharedPreferences = Utils.getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("reminder_sound", isTurnOn);
        editor.apply();
    }
    public static boolean getReminderSound(Context context) {
        sharedPreferences = Utils.getSharedPreferences(context);
        // Defaults to true, so the sound stays on until the user turns it off.
        return sharedPreferences.getBoolean("reminder_sound", true);
    }

    //will use vibration when you receiver an reminder
    public static void setReminderVibration(Context context, boolean isTurnOn) {
        sharedPreferences = Utils.getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("reminder_vibration", isTurnOn);
        editor.apply();
    }

    public static boolean getSynching(Context context){
        sharedPreferences = Utils.getSharedPreferences(context);
        // Defaults to false, so syncing is off until setSynching(context, true) is called.
        return sharedPreferences.getBoolean("synching", false);
    }

    public static void setSynching(Context context, boolean isTurnOn) {
        sharedPreferences = Utils.getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("synching", isTurnOn);
        editor.apply();
    }

    public static boolean getReminderVibration(Context context) {
        sharedPreferences = Utils.getSharedPreferences(context);
        return sharedPreferences.getBoolean("reminder_vibration", true);
    }

    // add local notification
    public static void createNotificationChannel(Context context) {
        // Khởi tạo NotificationChannel chỉ khi phiên bản Android API >= 26
        // Với ver Android < 8.0 không được sử dụng NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Local notification";
            String description = "Local notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Android keeps the sound and vibration of a channel that already exists with this id,
            // so these settings take effect only when the channel is first created.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL, name, importance);
            channel.setDescription(description);
            // Khởi tạo.
            // àm cho đèn led được bật sáng (nếu đèn led hỗ trợ)khi thông báo đến người dùng.
            channel.enableLights(true);
            // gán màu led.
            channel.setLightColor(context.getResources().getColor(R.color.red));
            // This is read at creation time, so a later setReminderSound call does not change a
            // channel that was already registered.
            if (Utils.getReminderSound(context)) {
                // âm thanh sẽ được phát khi thông báo arrivals đến người dùng.
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build());
            }
            if (Utils.getReminderVibration(context)) {
                // vibration được sử dụng
                channel.enableVibration(true);
                // bật rung, rung với một chuỗi các khoảng thời gian sau: 100ms off, 200ms on, 300ms off, ...
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            }
            // Kích hoạt channel với hệ thống.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    //convert string to Calendar type include date and time
    public static Calendar stringToDateTime(String dateTime){
        // getInstance starts at the current time, and a ParseException leaves it there, so input
        // that cannot be parsed gives now rather than an error. Only ParseException is caught.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            calendar.setTime(dateFormat.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    //convert string to Calendar type include date only
    public static Calendar stringToDate(String date){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The parsed value has no time part, so the result is at midnight in the default time
            // zone.
            calendar.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    //convert date string to another string with display format
    public static String formatDateString(String dateStr){
        // f1 must match the stored form that getDate writes. On a parse failure the input string
        // is returned as it was.
        SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat f2 = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        try {
            Date d = f1.parse(dateStr);
            dateStr = f2.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    //convert time string to another string with display format
    public static String formatTimeString(String timeStr){
        SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Only the time part is kept. A value whose time part is 14:05:00 becomes 02:05 PM, where
        // the AM/PM marker follows the default locale.
        SimpleDateFormat f2 = new SimpleDateFormat("hh:mm a");
        try {
            Date d = f1.parse(timeStr);
            timeStr = f2.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    public static int getLabelColor(Context context, int id){
        // Ids 0 to 9 map to the ten label colors. Any other id, negative ones included, falls back
        // to pink.
        switch (id){
            case 0: return context.getResources().getColor(R.color.label1);
            case 1: return context.getResources().getColor(R.color.label2);
            case 2: return context.getResources().getColor(R.color.label3);
            case 3: return context.getResources().getColor(R.color.label4);
            case 4: return context.getResources().getColor(R.color.label5);
            case 5: return context.getResources().getColor(R.color.label6);
            case 6: return context.getResources().getColor(R.color.label7);
            case 7: return context.getResources().getColor(R.color.label8);
            case 8: return context.getResources().getColor(R.color.label9);
            case 9: return context.getResources().getColor(R.color.label10);
            default: return context.getResources().getColor(R.color.pink);
        }
    }

    /**
     * Writes the same pattern that stringToDateTime and formatDateString parse, so the two
     * round-trip to the second. Milliseconds are dropped, so a timestamp 1500 ms past a whole
     * second formats as that whole second.
     */
    public static String getDate(long timeStamp){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return dateFormat.format(calendar.getTime());
    }

    public static void setShowingSynching(Context context, boolean isShowing){
        sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("synching_question", isShowing);
        editor.apply();
    }

    public static boolean getShowingSynching(Context context) {
        sharedPreferences = Utils.getSharedPreferences(context);
        // Defaults to true, so the sync question counts as showing until
        // setShowingSynching(context, false) is stored.
        return sharedPreferences.getBoolean("synching_question", true);
    }

    public static void setSavedCalendars(Context context, List<CalendarItem> calendars){
        sharedPreferences = Utils.getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        // The whole list is stored as one JSON string, which replaces the previous value, so
        // callers must pass the full list and not only the new items.
        String json = gson.toJson(calendars);
        editor.putString("saved_calendars",json);
        editor.apply();
    }

    public static List<CalendarItem> getSavedCalendars(Context context) {
        sharedPreferences = Utils.getSharedPreferences(context);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("saved_calendars","");
        // The anonymous TypeToken keeps the generic element type, so Gson builds CalendarItem
        // objects and not plain maps.
        List<CalendarItem> savedCalendars = gson.fromJson(json, new TypeToken<List<CalendarItem>>() {}.getType());
        // Turns a parse result of null, such as when nothing has been saved, into an empty list,
        // so callers never get null.
        if (savedCalendars == null) return new ArrayList<>();
        return savedCalendars;
    }

    /**
     * Indexes are zero-based like Calendar.MONTH, so 0 is January and 11 is December.
     */
    public static String getMonthStr(int month) {
        switch (month) {
            case 0: return "January";
            case 1: return "February";
            case 2: return "March";
            case 3: return "April";
            case 4: return "May";
            case 5: return "June";
            case 6: return "July";
            case 7: return "August";
            case 8: return "September";
            case 9: return "October";
            case 10: return "November";
            case 11: return "December";
        }
        // Any index outside 0 to 11 gives an empty string.
        return "";
    }
}
