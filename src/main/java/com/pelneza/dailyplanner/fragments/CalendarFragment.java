/*
 * Shows a month calendar with one colored dot per task occurrence, a list of the tasks for the
 * selected day, and a button that opens the task dialog. The selected day lives in currentDate.
 * Day clicks and month scrolls move it and reload the list, the "no task" label and the counter
 * from TaskModel, keyed by a formatted date string. The dialog reports back through
 * noteDialogOkClick and noteDialogDeleteClick, which save or delete through the model, rebuild
 * every calendar dot and then set or cancel the task's alarm.
 */
package com.pelneza.dailyplanner.fragments;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelneza.dailyplanner.R;
import com.pelneza.dailyplanner.adapters.TaskAdapter;
import com.pelneza.dailyplanner.dialogs.NoteDialog;
import com.pelneza.dailyplanner.helpers.NotificationReceiver;
import com.pelneza.dailyplanner.helpers.Utils;
import com.pelneza.dailyplanner.libraries.compactcalendarview.CompactCalendarView;
import com.pelneza.dailyplanner.libraries.compactcalendarview.domain.Event;
import com.pelneza.dailyplanner.listeners.NoteDialogListener;
import com.pelneza.dailyplanner.listeners.TaskAdapterListener;
import com.pelneza.dailyplanner.models.TaskItem;
import com.pelneza.dailyplanner.models.TaskModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarFragment extends Fragment implements TaskAdapterListener,
        NoteDialogListener {
    private View root;
    private ImageView imvLeft;
    private ImageView imvRight;
    /**
     * The selected day. It starts at the time the fragment is constructed and is shared by the
     * calendar listener, the add button and both dialog callbacks, which all read tasks for this
     * day.
     */
    private Calendar currentDate;
    private FloatingActionButton btnAdd;
    private CompactCalendarView compactCalendarView;
    private RecyclerView recyclerView;
    private TaskAdapter taskAdapter;
    private TextView tvCurrentDate;
    private TextView tvNumOfTask;
    private TextView tvNoTask;
    private TextView tvMonth;
    private TaskModel taskModel;
    /**
     * Pattern that turns a day into the string key passed to getTasksByDate. It is created in
     * onViewCreated, so every handler that formats a date relies on that method having run first.
     */
    private SimpleDateFormat format;

    public CalendarFragment() {
        currentDate = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar,
                container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        root = view;
        /// Process Compact Calendar
        compactCalendarView = root.findViewById(R.id.compactcalendar_view);
        compactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
        compactCalendarView.setUseThreeLetterAbbreviation(false);
        // Both callbacks below fire only on user input after this method has finished, by which
        // time taskAdapter, format and the text views assigned further down exist.
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                currentDate.setTime(dateClicked);
                // Each of the three reads in this handler runs its own getTasksByDate query for
                // the same key.
                taskAdapter.setData(taskModel.getTasksByDate(format.format(currentDate.getTime())));
                taskAdapter.notifyDataSetChanged();
                // A day with no tasks shows the "no task" label, and any task hides it.
                if(taskModel.getTasksByDate(format.format(currentDate.getTime())).size() > 0){
                    tvNoTask.setVisibility(View.GONE);
                } else {
                    tvNoTask.setVisibility(View.VISIBLE);
                }
                tvCurrentDate.setText(String.valueOf(currentDate.get(Calendar.DAY_OF_MONTH)));
                tvNumOfTask.setText(taskModel.getTasksByDate(format.format(currentDate.getTime()))
                        .size() + " task today");
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Scrolling selects the 1st of the newly shown month, so the list and counter
                // switch to that day. Only this path also rewrites the month title.
                currentDate.setTime(firstDayOfNewMonth);
                taskAdapter.setData(taskModel.getTasksByDate(format.format(currentDate.getTime())));
                taskAdapter.notifyDataSetChanged();
                if(taskModel.getTasksByDate(format.format(currentDate.getTime())).size() > 0){
                    tvNoTask.setVisibility(View.GONE);
                } else {
                    tvNoTask.setVisibility(View.VISIBLE);
                }
                tvCurrentDate.setText(String.valueOf(currentDate.get(Calendar.DAY_OF_MONTH)));
                tvNumOfTask.setText(taskModel.getTasksByDate(format.format(currentDate.getTime()))
                        .size() + " task today");
                tvMonth.setText(Utils.getMonthStr(currentDate.get(Calendar.MONTH)) +
                        " " + currentDate.get(Calendar.YEAR));
            }
        });
        // The model must exist before addEventsToCalendar, which reads every task from it to place
        // the dots.
        taskModel = new TaskModel(getContext());
        addEventsToCalendar();
        /// Process arrow buttons
        imvLeft = root.findViewById(R.id.imvLeft);
        imvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compactCalendarView.showPreviousMonth();
            }
        });
        imvRight = root.findViewById(R.id.imvRight);
        imvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compactCalendarView.showNextMonth();
            }
        });
        tvCurrentDate = root.findViewById(R.id.tvCurrentDate);
        tvNumOfTask = root.findViewById(R.id.tvNumOfTask);
        tvNoTask = root.findViewById(R.id.tvNoTask);
        tvMonth = root.findViewById(R.id.tvMonth);
        tvMonth.setText(Utils.getMonthStr(currentDate.get(Calendar.MONTH)) +
                " " + currentDate.get(Calendar.YEAR));
        // The first list is loaded for the current moment from a fresh Calendar, not from
        // currentDate.
        Calendar calendar = Calendar.getInstance();
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        taskAdapter = new TaskAdapter(getContext(), taskModel.getTasksByDate(format.format(calendar.getTime())),
                this);
        recyclerView = root.findViewById(R.id.recycleViewTask);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(taskAdapter);
        if(taskModel.getTasksByDate(format.format(calendar.getTime())).size() > 0){
            tvNoTask.setVisibility(View.GONE);
        } else {
            tvNoTask.setVisibility(View.VISIBLE);
        }
        // Calendar.DATE is the same field as the DAY_OF_MONTH used by the listener, so the header
        // shows the day number the same way on every path.
        tvCurrentDate.setText(String.valueOf(calendar.get(Calendar.DATE)));
        tvNumOfTask.setText(taskModel.getTasksByDate(format.format(calendar.getTime()))
                .size() + " task today");
        // add button
        FloatingActionButton fab = root.findViewById(R.id.fab);
        fab.setColorFilter(Color.WHITE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing this fragment as the listener routes the dialog's OK and delete back to
                // noteDialogOkClick and noteDialogDeleteClick.
                NoteDialog noteDialog = new NoteDialog(getActivity(),
                        getContext(), "New Task", "", CalendarFragment.this);
                // A new task is pre-set to the day currently selected on the calendar.
                noteDialog.setDate(currentDate);
                noteDialog.setCanceledOnTouchOutside(true);
                // The dialog window is widened to full screen width, with a height that fits its
                // content. The same layout params are applied once before show() and once after
                // it.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(noteDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                noteDialog.getWindow().setAttributes(lp);
                noteDialog.show();
                noteDialog.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Expands each stored task into calendar dots colored by its label. A non-repeating task gives
     * one dot at its start time. A repeating one gives numOfRepeat dots, stepped by one day (type
     * 0), seven days (type 1) or one month (type 2). For example, a weekly task with numOfRepeat 3
     * marks its start day and the same weekday in the next two weeks. A repeating task with
     * numOfRepeat of 0 or less, or with a repeat type other than 0 to 2, adds no dot.
     */
    private void addEventsToCalendar(){
        ArrayList<TaskItem> taskItemList = taskModel.getAllTasks();
        List<Event> events = new ArrayList<>();
        for (TaskItem taskItem : taskItemList){
            if(taskItem.getIsRepeat() == 1){
                int numOfRepeat = taskItem.getNumOfRepeat();
                int repeatType = taskItem.getRepeatType();
                if(repeatType == 0){ /// Daily
                    Calendar startCal = Utils.stringToDateTime(taskItem.getStartTime());
                    for(int j = 0; j < numOfRepeat; j++){
                        events.add(new Event(
                                Utils.getLabelColor(getContext(), taskItem.getLabelColor()),
                                startCal.getTimeInMillis()));
                        // The same Calendar is advanced in place, so each dot is computed from the
                        // previous one.
                        startCal.add(Calendar.DAY_OF_MONTH, 1);
                    }
                } else if(taskItem.getRepeatType() == 1){ /// Weekly
                    Calendar startCal = Utils.stringToDateTime(taskItem.getStartTime());
                    for(int j = 0; j < numOfRepeat; j++){
                        events.add(new Event(
                                Utils.getLabelColor(getContext(), taskItem.getLabelColor()),
                                startCal.getTimeInMillis()));
                        startCal.add(Calendar.DAY_OF_MONTH, 7);
                    }
                } else if(taskItem.getRepeatType() == 2){ /// Monthly
                    Calendar startCal = Utils.stringToDateTime(taskItem.getStartTime());
                    for(int j = 0; j < numOfRepeat; j++){
                        events.add(new Event(
                                Utils.getLabelColor(getContext(), taskItem.getLabelColor()),
                                startCal.getTimeInMillis()));
                        // Calendar.add clamps to the month's length, and the loop keeps the
                        // clamped day. A start on the 31st of January moves to the last day of
                        // February, then to the 28th or 29th of March, not the 31st.
                        startCal.add(Calendar.MONTH, 1);
                    }
                }
            } else {
                events.add(new Event(
                        Utils.getLabelColor(getContext(), taskItem.getLabelColor()),
                        Utils.stringToDateTime(taskItem.getStartTime()).getTimeInMillis()));
            }
        }
        // All dots are added in one call after the loop.
        compactCalendarView.addEvents(events);
    }

    /**
     * Called by the adapter when a task row is tapped. Opens the same dialog as the add button,
     * filled with the tapped task and titled for editing.
     */
    @Override
    public void taskOnClick(TaskItem taskItem) {
        NoteDialog noteDialog = new NoteDialog(getActivity(),
                getContext(), "Edit Task", taskItem.getTitle(), this);
        noteDialog.setExistedTask(taskItem);
        noteDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(noteDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        noteDialog.getWindow().setAttributes(lp);
        noteDialog.show();
        noteDialog.getWindow().setAttributes(lp);
    }

    @Override
    public void noteDialogOkClick(TaskItem taskItem) {
        // Saves the task, then reloads the selected day's list. The label and counter read from
        // the adapter, so they follow the reloaded data.
        taskModel.updateOrInsertTask(taskItem);
        taskAdapter.setData(taskModel.getTasksByDate(format.format(currentDate.getTime())));
        taskAdapter.notifyDataSetChanged();
        tvNoTask.setVisibility(taskAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        tvNumOfTask.setText(taskAdapter.getItemCount() + " task today");
        // The dots are cleared before rebuilding because addEventsToCalendar adds a dot for every
        // stored task. Without the clear, each save would duplicate all existing dots.
        compactCalendarView.removeAllEvents();
        addEventsToCalendar();
        // The code treats id 0 as a task that was just inserted and reads the newest stored task
        // back, so the alarm below uses the stored id.
        if(taskItem.getId() == 0){
            taskItem = taskModel.getLatestTask();
        }
        // local notification
        Intent notificationIntent = new Intent(getContext(), NotificationReceiver.class);
        notificationIntent.putExtra("note_id", taskItem.getId());
        notificationIntent.putExtra("note_title", taskItem.getTitle());
        // The task id is the request code, so each task has its own alarm. FLAG_UPDATE_CURRENT
        // makes a later save of the same task replace the id and title extras in the existing
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(),
                taskItem.getId(),
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // A non-repeating task gets a one-shot alarm at its start time. A daily task repeats every
        // INTERVAL_DAY, and a weekly one every 7 × INTERVAL_DAY, which is one week. A monthly task
        // gets only a one-shot alarm at its start time.
        if(taskItem.getIsReminder() == 1){
            if(taskItem.getIsRepeat() == 0){
                alarmManager.set(AlarmManager.RTC_WAKEUP,
                        Utils.stringToDateTime(taskItem.getStartTime()).getTimeInMillis(),
                        pendingIntent);
            } else if(taskItem.getIsRepeat() == 1){
                if(taskItem.getRepeatType() == 0){
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                            Utils.stringToDateTime(taskItem.getStartTime()).getTimeInMillis(),
                            AlarmManager.INTERVAL_DAY,
                            pendingIntent);
                } else if(taskItem.getRepeatType() == 1){
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                            Utils.stringToDateTime(taskItem.getStartTime()).getTimeInMillis(),
                            AlarmManager.INTERVAL_DAY * 7,
                            pendingIntent);
                } else if(taskItem.getRepeatType() == 2){
                    alarmManager.set(AlarmManager.RTC_WAKEUP,
                            Utils.stringToDateTime(taskItem.getStartTime()).getTimeInMillis(),
                            pendingIntent);
                }
            }
        } else {
            // With reminders off, any alarm for this task id is cancelled. The match uses the
            // request code and the intent's target receiver, not its extras.
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Deletes the task, then refreshes the list, the empty label, the counter and the calendar
     * dots from the model, and cancels the task's reminder.
     */
    @Override
    public void noteDialogDeleteClick(TaskItem taskItem) {
        taskModel.deleteTask(taskItem.getId());
        taskAdapter.setData(taskModel.getTasksByDate(format.format(currentDate.getTime())));
        taskAdapter.notifyDataSetChanged();
        if(taskAdapter.getItemCount() > 0){
            tvNoTask.setVisibility(View.GONE);
        } else {
            tvNoTask.setVisibility(View.VISIBLE);
        }
        tvNumOfTask.setText(taskAdapter.getItemCount() + " task today");
        compactCalendarView.removeAllEvents();
        addEventsToCalendar();
        // The deleted task's reminder goes too: its alarm matches by the task id and receiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), taskItem.getId(), new Intent(getContext(), NotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
    }

    /**
     * Draws the task list into a bitmap and posts it as a big-picture notification with the fixed
     * id 9999, so each new post replaces the previous one. The extra pixel in each size keeps
     * Bitmap.createBitmap from getting a zero width or height, which it rejects, when the list has
     * not been laid out.
     */
    private void test(){
        Bitmap bitmap = Bitmap.createBitmap(recyclerView.getWidth() + 1,
                recyclerView.getHeight() + 1,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        recyclerView.draw(canvas);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), Utils.NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.app_logo)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        Notification notification = builder.build();
        NotificationManagerCompat manager = NotificationManagerCompat.from(getContext());
        manager.notify(9999, notification);
    }
}
