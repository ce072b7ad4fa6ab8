package com.pelneza.dailyplanner.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pelneza.dailyplanner.MainActivity;
import com.pelneza.dailyplanner.R;
import com.pelneza.dailyplanner.models.TaskItem;
import com.pelneza.dailyplanner.models.TaskModel;

import java.util.Calendar;

/**
 * Posts the reminder for a task. For monthly repeats it also schedules the next occurrence; daily
 * and weekly repeats end at their last occurrence.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id falls back to 0, which then serves as both the notification id and the
        // request code.
        int noteId = intent.getIntExtra("note_id", 0);
        String noteTitle = intent.getStringExtra("note_title");
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code is the task id, so each task opens its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, noteId, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Utils.NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                .setContentTitle(noteTitle)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setLights(65536, 1000, 500)

                .setColor(context.getResources().getColor(R.color.red))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        if(Utils.getReminderSound(context))
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if(Utils.getReminderVibration(context))
            builder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The notification id is the task id, so a later reminder for the same task replaces the
        // earlier one.
        notificationManager.notify(noteId, builder.build());

        // Monthly repeats are rescheduled one occurrence at a time; a deleted task has no row
        TaskItem task = (new TaskModel(context)).getTaskById(noteId);
        if(task != null && task.getIsRepeat() == 1){
            if(task.getRepeatType() == 2){
                Calendar startTime = Utils.stringToDateTime(task.getStartTime());
                // Steps forward from the stored start until strictly after now, so a late or
                // missed delivery jumps to the next upcoming date. A start on 10 January at 09:00
                // with now 15 March skips 10 February and 10 March and lands on 10 April. Each step
                // adds its whole count of months to the stored start, so a start on the 31st gives
                // 28 February and then 31 March.
                int months = 1;
                startTime.add(Calendar.MONTH, months);
                // Skip occurrences that have already passed
                while (startTime.getTimeInMillis() <= System.currentTimeMillis()) {
                    startTime = Utils.stringToDateTime(task.getStartTime());
                    startTime.add(Calendar.MONTH, ++months);
                }
                // numOfRepeat counts the first occurrence, so none is set past occurrence n - 1.
                if (months >= task.getNumOfRepeat()) return;
                Intent newIntent = new Intent(context, NotificationReceiver.class);
                newIntent.putExtra("note_id", task.getId());
                newIntent.putExtra("note_title", task.getTitle());
                // Same receiver, id and request code as the alarm set in TaskFragment, so this
                // replaces that alarm rather than adding one.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, task.getId(), newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.set(AlarmManager.RTC_WAKEUP, startTime.getTimeInMillis(), alarmIntent);
            } else {
                // Daily and weekly alarms repeat by themselves: the one of the last of numOfRepeat
                // occurrences cancels the repeating alarm that the screens set.
                long interval = (task.getRepeatType() == 0 ? 1 : 7) * AlarmManager.INTERVAL_DAY;
                long occurrence = Math.round((System.currentTimeMillis() - Utils.stringToDateTime(task.getStartTime()).getTimeInMillis()) / (double) interval);
                if (occurrence >= task.getNumOfRepeat() - 1) {
                    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmMgr.cancel(PendingIntent.getBroadcast(context, task.getId(), new Intent(context, NotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
        }
    }

    private long getDuration() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        if(month > 11) {
            month = 0;
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
        }
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTimeInMillis();
    }
}
