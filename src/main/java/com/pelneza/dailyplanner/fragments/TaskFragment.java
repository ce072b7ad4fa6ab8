/*
 * Shows the tasks around a chosen day on a week view beside a vertical week calendar, and keeps
 * the stored tasks and their reminder alarms in step with a dialog for adding, editing and
 * deleting them. onViewCreated wires everything: a calendar tap moves currentDate, the header text
 * and the week view to that day, the week view's month loader reads every task through TaskModel
 * and expands repeats into events, and event taps, empty-slot taps and the new-note button each
 * open a NoteDialog with this fragment as listener. The dialog calls back noteDialogOkClick or
 * noteDialogDeleteClick, which write through TaskModel, ask the week view to reload, and set or
 * cancel a NotificationReceiver broadcast alarm keyed by the task id. currentDate is shared by the
 * calendar listener, the date watcher, the header and the new-note button.
 */
package com.pelneza.dailyplanner.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelneza.dailyplanner.R;
import com.pelneza.dailyplanner.dialogs.NoteDialog;
import com.pelneza.dailyplanner.helpers.NotificationReceiver;
import com.pelneza.dailyplanner.helpers.Utils;
import com.pelneza.dailyplanner.libraries.alamkanakweekview.MonthLoader;
import com.pelneza.dailyplanner.libraries.alamkanakweekview.WeekView;
import com.pelneza.dailyplanner.libraries.alamkanakweekview.WeekViewEvent;
import com.pelneza.dailyplanner.libraries.verticalweekcalendar.VerticalWeekCalendar;
import com.pelneza.dailyplanner.libraries.verticalweekcalendar.controller.VerticalWeekAdapter;
import com.pelneza.dailyplanner.libraries.verticalweekcalendar.interfaces.DateWatcher;
import com.pelneza.dailyplanner.libraries.verticalweekcalendar.interfaces.OnDateClickListener;
import com.pelneza.dailyplanner.listeners.NoteDialogListener;
import com.pelneza.dailyplanner.models.TaskItem;
import com.pelneza.dailyplanner.models.TaskModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class TaskFragment extends Fragment implements NoteDialogListener {
    private View root;
    private TaskModel taskModel;
    private TextView tvDate;
    /**
     * Always midnight of the selected day, built from year, month and day alone, so compareTo with
     * another date-only GregorianCalendar is zero exactly on the same day.
     */
    private GregorianCalendar currentDate;
    private ImageView imvNewNote;
    private WeekView weekView;
    private VerticalWeekCalendar calendarView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_task, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        root = view;
        taskModel = new TaskModel(getContext());

        tvDate = root.findViewById(R.id.tvDate);
        Calendar calendar = Calendar.getInstance();
        // Dropping the time of day here is what lets the date listeners below find today equal to
        // a tapped date built from year, month and day.
        currentDate = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        tvDate.setText(currentDate.get(Calendar.DAY_OF_MONTH) + " " + Utils.getMonthStr(currentDate.get(Calendar.MONTH)) + " " + currentDate.get(Calendar.YEAR));

        // The host activity is cast to AppCompatActivity, so hosting this fragment elsewhere
        // throws ClassCastException here.
        calendarView = new VerticalWeekCalendar.Builder()
                .setView(R.id.verticalCalendar)
                .init((AppCompatActivity) this.getActivity());

        calendarView.setOnDateClickListener(new OnDateClickListener() {
            @Override
            public void onCalenderDayClicked(int year, int month, int day) {
                GregorianCalendar selectedDate = new GregorianCalendar(year, month, day);
                // Tapping the day already selected changes nothing; only a different day moves the
                // week view and rewrites the header.
                if (currentDate.compareTo(selectedDate) != 0) {
                    currentDate = selectedDate;
                    // weekView is assigned further down in onViewCreated, which has finished
                    // before any tap can reach this listener.
                    weekView.goToDate(currentDate);
                    tvDate.setText(currentDate.get(Calendar.DAY_OF_MONTH) + " " + Utils.getMonthStr(currentDate.get(Calendar.MONTH)) + " " + currentDate.get(Calendar.YEAR));
                }
            }
        });
        calendarView.setDateWatcher(new DateWatcher() {
            @Override
            public int getStateForDate(int year, int month, int day, VerticalWeekAdapter.DayViewHolder holder) {
                // Every day cell gets the same background; the returned state is 1 only for the
                // day equal to currentDate and 0 for all others.
                holder.dayView.setBackgroundColor(Color.parseColor("#ff4000"));
                return (currentDate.compareTo(new GregorianCalendar(year, month, day)) == 0) ? 1 : 0;
            }
        });

        // Get a reference for the week view in the layout.
        weekView = root.findViewById(R.id.weekView);

        // Supply the events of the requested month, expanding repeating tasks.
        weekView.setMonthChangeListener(new MonthLoader.MonthChangeListener() {
            @Override
            public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
                // Populate the week view with some events.
                List<WeekViewEvent> events = new ArrayList<>();

                // Runs for each month the week view asks for, reading all tasks every time.
                // newMonth is 1-based while Calendar.MONTH is 0-based, hence the +1: a task
                // starting in March has MONTH 2 and matches newMonth 3 of its own year.
                List<TaskItem> existedTask = taskModel.getAllTasks();
                // Repeat type 0 is daily, 1 weekly and 2 monthly, each occurrence j counted from
                // the stored start; only occurrences whose start falls in the requested month are
                // kept. A weekly task with four repeats starting on the 20th of a 30-day month
                // gives the 20th and 27th here and the 4th and 11th next month. A count of zero or
                // below, or an unknown repeat type, yields no events; any isRepeat other than 1 is
                // treated as a single task.
                for (TaskItem task : existedTask) {
                    if(task.getIsRepeat() == 1){
                        if(task.getRepeatType() == 0){
                            for(int j = 0; j < task.getNumOfRepeat(); j++){
                                // Parsing afresh each time makes occurrence j an offset from the
                                // stored start rather than from the previous occurrence.
                                Calendar startTime = Utils.stringToDateTime(task.getStartTime());
                                Calendar endTime = Utils.stringToDateTime(task.getEndTime());
                                startTime.add(Calendar.DATE, j);
                                endTime.add(Calendar.DATE, j);

                                if ((startTime.get(Calendar.MONTH) + 1) == newMonth && startTime.get(Calendar.YEAR) == newYear) {

                                    // Every occurrence carries the task's own id, so tapping any
                                    // of them opens the same stored task.
                                    WeekViewEvent event = new WeekViewEvent(task.getId(), task.getTitle(), startTime, endTime);
                                    event.setColor(Utils.getLabelColor(getContext(), task.getLabelColor()));
                                    events.add(event);
                                }
                            }
                        }
                        else if(task.getRepeatType() == 1){
                            for(int j = 0; j < task.getNumOfRepeat(); j++){
                                Calendar startTime = Utils.stringToDateTime(task.getStartTime());
                                Calendar endTime = Utils.stringToDateTime(task.getEndTime());

                                startTime.add(Calendar.DATE, j*7);
                                endTime.add(Calendar.DATE, j*7);

                                if ((startTime.get(Calendar.MONTH) + 1) == newMonth && startTime.get(Calendar.YEAR) == newYear) {

                                    WeekViewEvent event = new WeekViewEvent(task.getId(), task.getTitle(), startTime, endTime);
                                    event.setColor(Utils.getLabelColor(getContext(), task.getLabelColor()));
                                    events.add(event);
                                }
                            }
                        }
                        else if(task.getRepeatType() == 2){
                            for(int j = 0; j < task.getNumOfRepeat(); j++){
                                Calendar startTime = Utils.stringToDateTime(task.getStartTime());
                                Calendar endTime = Utils.stringToDateTime(task.getEndTime());

                                // Adding months clamps the day of month, so a start on the 31st
                                // falls on the last day of shorter months, and the next occurrence
                                // returns to the 31st because it is again counted from the stored
                                // start.
                                startTime.add(Calendar.MONTH, j);
                                endTime.add(Calendar.MONTH, j);

                                if ((startTime.get(Calendar.MONTH) + 1) == newMonth && startTime.get(Calendar.YEAR) == newYear) {

                                    WeekViewEvent event = new WeekViewEvent(task.getId(), task.getTitle(), startTime, endTime);
                                    event.setColor(Utils.getLabelColor(getContext(), task.getLabelColor()));
                                    events.add(event);
                                }
                            }
                        }

                    }
                    else{
                        Calendar startTime = Utils.stringToDateTime(task.getStartTime());
                        Calendar endTime = Utils.stringToDateTime(task.getEndTime());
                        // A single task shows only in the month its start falls in, even if its
                        // end runs into the next month.
                        if ((startTime.get(Calendar.MONTH) + 1) == newMonth && startTime.get(Calendar.YEAR) == newYear) {

                            WeekViewEvent event = new WeekViewEvent(task.getId(), task.getTitle(), startTime, endTime);
                            event.setColor(Utils.getLabelColor(getContext(), task.getLabelColor()));
                            events.add(event);
                        }
                    }
                }

                return events;
            }
        });

        // Open the edit dialog when an event is clicked.
        weekView.setOnEventClickListener(new WeekView.EventClickListener() {
            @Override
            public void onEventClick(WeekViewEvent event, RectF eventRect) {
                // The event id is the task id set in the loader above, narrowed back to int.
                TaskItem task = taskModel.getTaskById((int) event.getId());
                NoteDialog noteDialog = new NoteDialog(getActivity(), getContext(), "Edit Task",
                        task.getTitle(), TaskFragment.this);
                // Handing the stored task over makes the dialog edit that row; its OK returns it
                // with its id so the save updates instead of inserting.
                noteDialog.setExistedTask(task);
                noteDialog.setCanceledOnTouchOutside(true);
                // The dialog spans the full screen width and wraps its content height; the same
                // layout is applied again once it is shown.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(noteDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                noteDialog.getWindow().setAttributes(lp);
                noteDialog.show();
                noteDialog.getWindow().setAttributes(lp);
            }
        });

        weekView.setEmptyViewClickListener(new WeekView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClicked(Calendar time) {
                // The tapped time slot becomes the new task's date.
                NoteDialog noteDialog = new NoteDialog(getActivity(), getContext(), "New Task", "", TaskFragment.this);
                noteDialog.setDate(time);
                noteDialog.setCanceledOnTouchOutside(true);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(noteDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                noteDialog.getWindow().setAttributes(lp);
                noteDialog.show();
                noteDialog.getWindow().setAttributes(lp);
            }
        });

        imvNewNote = root.findViewById(R.id.imvNewNote);
        imvNewNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoteDialog noteDialog = new NoteDialog(getActivity(), getContext(), "New Task", "", TaskFragment.this);
                // The button starts a new task on the selected day at midnight, since currentDate
                // carries no time.
                noteDialog.setDate(currentDate);
                noteDialog.setCanceledOnTouchOutside(true);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(noteDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                noteDialog.getWindow().setAttributes(lp);
                noteDialog.show();
                noteDialog.getWindow().setAttributes(lp);
            }
        });

        RelativeLayout vwHeader = root.findViewById(R.id.vwHeader);
        // Brings the header in front of its siblings such as the week view.
        vwHeader.bringToFront();
    }

    @Override
    public void noteDialogOkClick(TaskItem newTask) {
        // Saving then reloading makes the month loader read the changed task on the next pass.
        taskModel.updateOrInsertTask(newTask);
        weekView.notifyDatasetChanged();

        TaskItem task = newTask;
        // An id of 0 marks a task that was just inserted, so the row read back is taken as the
        // latest one to get its real id for the alarm.
        if (task.getId() == 0)
            task = taskModel.getLatestTask();
        Intent intent = new Intent(getContext(), NotificationReceiver.class);
        intent.putExtra("note_id", task.getId());
        intent.putExtra("note_title", task.getTitle());
        // The task id as request code with FLAG_UPDATE_CURRENT means saving a task again replaces
        // its earlier alarm and extras instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), task.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // With the reminder switched off, any alarm left from an earlier save of this task is
        // cancelled in the else branch.
        if (task.getIsReminder() == 1) {
            if (task.getIsRepeat() == 0) {
                // A one-shot alarm at the start time; AlarmManager fires at once if that time has
                // already passed.
                alarmMgr.set(AlarmManager.RTC_WAKEUP, Utils.stringToDateTime(task.getStartTime()).getTimeInMillis(), pendingIntent);
            } else if (task.getIsRepeat() == 1) {
                if (task.getRepeatType() == 0) {
                    // Daily and weekly reminders use a repeating alarm from the start time, which
                    // NotificationReceiver cancels on the last of numOfRepeat occurrences.
                    alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, Utils.stringToDateTime(task.getStartTime()).getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                } else if (task.getRepeatType() == 1) {
                    alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, Utils.stringToDateTime(task.getStartTime()).getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                } else if (task.getRepeatType() == 2) {
                    // A monthly reminder is set only once here; NotificationReceiver sets each
                    // following month when the alarm fires.
                    alarmMgr.set(AlarmManager.RTC_WAKEUP, Utils.stringToDateTime(task.getStartTime()).getTimeInMillis(), pendingIntent);
                }
            }
        }

        else {
            alarmMgr.cancel(pendingIntent);
        }
    }

    @Override
    public void noteDialogDeleteClick(TaskItem task) {
        // The stored row goes first and the week view reloads without it.
        taskModel.deleteTask(task.getId());
        weekView.notifyDatasetChanged();
        // The deleted task's reminder goes too: its alarm matches by the task id and receiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), task.getId(), new Intent(getContext(), NotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
    }
}
