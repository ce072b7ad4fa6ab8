/*
 * Reads and writes rows of the SQLite task table through the database handles inherited from
 * DBHelper, mapping each row to a TaskItem and back by the column-name constants. The upsert
 * methods look for an existing row by id or by calendar_id and then call updateTask,
 * updateCalendarTask or insertTask. getTasksByDate fetches rows that start on the given day plus
 * every repeating row, then decides in Java which repeating tasks fall on that date. Rows with a
 * nonzero calendar_id form a group that is updated and deleted apart from rows keyed by id. None
 * of the read methods copies calendar_id into the TaskItems they build.
 */
package com.pelneza.dailyplanner.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import com.pelneza.dailyplanner.helpers.DBHelper;
import com.pelneza.dailyplanner.helpers.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class TaskModel extends DBHelper {

    public static final String TASK_TABLE_NAME = "task";
    public static final String TASK_COLUMN_ID = "id";
    public static final String TASK_COLUMN_TITLE = "title";
    public static final String TASK_COLUMN_STARTTIME = "start_time";
    public static final String TASK_COLUMN_ENDTIME = "end_time";
    public static final String TASK_COLUMN_REMINDER = "is_reminder";
    public static final String TASK_COLUMN_LABEL = "color_label";
    public static final String TASK_CALENDAR_ID = "calendar_id";
    public static final String TASK_COLUMN_REPEAT = "is_repeat";
    public static final String TASK_COLUMN_REPEAT_TYPE = "repeat_type";
    public static final String TASK_COLUMN_REPEAT_NUM = "num_of_repeat";

    public TaskModel(Context context) {
        super(context);
    }

    /**
     * Counts rows with the task's id. A match updates that row and no match inserts a new one, but
     * insertTask does not write the id column, so the new row's id is not taken from task.getId().
     */
    public void updateOrInsertTask (TaskItem task){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from task where id=" + task.getId() + "",null);

        // Only the row count chooses the branch; the cursor's contents are not read.
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            updateTask(task);
        }
        else {
            insertTask (task);
        }
        cursor.close();
    }

    /**
     * Same pattern keyed on calendar_id. A match has only its title and times rewritten, while no
     * match inserts the whole task, calendar_id included.
     */
    public void updateOrInsertCalendar (TaskItem task){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from task where calendar_id=" + task.getCalendar_id() + "",null);

        // updateCalendarTask rewrites every row sharing this calendar_id, not only the first one
        // found.
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            updateCalendarTask(task);
        }
        else {
            insertTask (task);
        }
        cursor.close();
    }

    /**
     * Writes every field except id, including calendar_id, and returns true without checking what
     * db.insert reports.
     */
    public boolean insertTask(TaskItem task) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TASK_COLUMN_TITLE, task.getTitle());
        contentValues.put(TASK_COLUMN_STARTTIME, task.getStartTime());
        contentValues.put(TASK_COLUMN_ENDTIME, task.getEndTime());
        contentValues.put(TASK_COLUMN_REMINDER, task.getIsReminder());
        contentValues.put(TASK_COLUMN_LABEL, task.getLabelColor());
        contentValues.put(TASK_CALENDAR_ID, task.getCalendar_id());
        contentValues.put(TASK_COLUMN_REPEAT, task.getIsRepeat());
        contentValues.put(TASK_COLUMN_REPEAT_TYPE, task.getRepeatType());
        contentValues.put(TASK_COLUMN_REPEAT_NUM, task.getNumOfRepeat());

        db.insert(TASK_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * Rewrites all columns except id and calendar_id on the row whose id matches, so that row
     * keeps its stored calendar link.
     */
    public boolean updateTask(TaskItem task) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TASK_COLUMN_TITLE, task.getTitle());
        contentValues.put(TASK_COLUMN_STARTTIME, task.getStartTime());
        contentValues.put(TASK_COLUMN_ENDTIME, task.getEndTime());
        contentValues.put(TASK_COLUMN_REMINDER, task.getIsReminder());
        contentValues.put(TASK_COLUMN_LABEL, task.getLabelColor());
        contentValues.put(TASK_COLUMN_REPEAT, task.getIsRepeat());
        contentValues.put(TASK_COLUMN_REPEAT_TYPE, task.getRepeatType());
        contentValues.put(TASK_COLUMN_REPEAT_NUM, task.getNumOfRepeat());
        db.update(TASK_TABLE_NAME, contentValues, "id = ? ", new String[]{Integer.toString(task.getId())});
        return true;
    }

    /**
     * Changes only the title, start time and end time on every row with the task's calendar_id;
     * reminder, label and repeat settings stay as stored.
     */
    public boolean updateCalendarTask(TaskItem task) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TASK_COLUMN_TITLE, task.getTitle());
        contentValues.put(TASK_COLUMN_STARTTIME, task.getStartTime());
        contentValues.put(TASK_COLUMN_ENDTIME, task.getEndTime());
        db.update(TASK_TABLE_NAME, contentValues, "calendar_id = ? ", new String[]{Integer.toString(task.getCalendar_id())});
        return true;
    }

    /**
     * Returns the tasks that fall on the given date, in order of start datetime. The date and each
     * start_time are both parsed with Utils.stringToDate, and all matching is done on those
     * Calendars' millisecond values.
     */
    public ArrayList<TaskItem> getTasksByDate(String date) {
        // Parsed once; each row's start is measured against this instant.
        Calendar currentDate = Utils.stringToDate(date);
        ArrayList<TaskItem> array_list = new ArrayList<TaskItem>();

        SQLiteDatabase db = this.getReadableDatabase();
        // SQLite's date() reduces both sides to the day, so a non-repeating task is fetched only
        // on its start day. Rows with is_repeat 1 are fetched for every date and filtered below.
        Cursor res = db.rawQuery("select * from task where is_repeat=1 or date(start_time)=date(?) order by datetime(start_time)", new String[]{date});
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            // calendar_id is not read, so every returned item carries 0 there.
            TaskItem model = new TaskItem(res.getInt(res.getColumnIndex(TaskModel.TASK_COLUMN_ID)),
                    res.getString(res.getColumnIndex(TaskModel.TASK_COLUMN_TITLE)),
                    res.getString(res.getColumnIndex(TaskModel.TASK_COLUMN_STARTTIME)),
                    res.getString(res.getColumnIndex(TaskModel.TASK_COLUMN_ENDTIME)),
                    res.getInt(res.getColumnIndex(TaskModel.TASK_COLUMN_REMINDER)),
                    res.getInt(res.getColumnIndex(TaskModel.TASK_COLUMN_LABEL)),
                    res.getInt(res.getColumnIndex(TaskModel.TASK_COLUMN_REPEAT)),
                    res.getInt(res.getColumnIndex(TaskModel.TASK_COLUMN_REPEAT_TYPE)),
                    res.getInt(res.getColumnIndex(TaskModel.TASK_COLUMN_REPEAT_NUM)));
            // Further occurrences after the start day. numOfRepeat 1 gives 0, and 0 gives -1, so
            // in those cases no later day can pass the window checks below.
            int num_of_repeat = model.getNumOfRepeat()-1;
            Calendar temp = Utils.stringToDate(model.getStartTime());
            // Whole days from the start day, rounded so a daylight-saving change loses none.
            long days = Math.round((currentDate.getTimeInMillis()-temp.getTimeInMillis())/(double) DateUtils.DAY_IN_MILLIS);
            // Exact equality of the two parsed instants admits the start day. A non-repeating row
            // can only be added here, because its window checks fail when num_of_repeat is 0 or
            // less.
            if (currentDate.getTimeInMillis()==temp.getTimeInMillis()) {
                array_list.add(model);
            }
            else if (model.getRepeatType()==0){
                // repeat every day
                // Strictly after the start day and at most n - 1 days later; e.g. numOfRepeat 3
                // also shows 1 and 2 days after the start.
                if (days>0&&days<=num_of_repeat){
                    array_list.add(model);
                }
            }
            else if (model.getRepeatType()==1) {
                // repeat every week
                // Up to (n - 1) * 7 days later on the same weekday; e.g. numOfRepeat 3 allows days
                // 7 and 14 after the start.
                if (days>0&&days<=num_of_repeat*7){
                    // Requiring the start's weekday keeps only whole-week offsets inside the
                    // window, such as 7 and 14 days.
                    if (temp.get(Calendar.DAY_OF_WEEK)==currentDate.get(Calendar.DAY_OF_WEEK)){
                        array_list.add(model);
                    }
                }
            }
            else if (model.getRepeatType()==2){
                // repeat every month
                // The window assumes 31-day months, e.g. numOfRepeat 3 allows up to 62 days; only
                // days with the start's day of month match.
                if (days>0&&days<=num_of_repeat*31){
                    // A start on the 31st skips months without that day; e.g. from Jan 31 with
                    // numOfRepeat 3, Feb shows nothing but Mar 31, 59 days later in a non-leap
                    // year, fits the 62-day window.
                    if (temp.get(Calendar.DAY_OF_MONTH)==currentDate.get(Calendar.DAY_OF_MONTH)){
                        array_list.add(model);
                    }
                }
            }
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Returns the row with the given id, or null when none exists. The cursor is closed on both
     * paths, and calendar_id stays 0 in the result.
     */
    public TaskItem getTaskById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from task where id=" + id + "", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            TaskItem model = new TaskItem(cursor.getInt(cursor.getColumnIndex(TaskModel.TASK_COLUMN_ID)),
                    cursor.getString(cursor.getColumnIndex(TaskModel.TASK_COLUMN_TITLE)),
                    cursor.getString(cursor.getColumnIndex(TaskModel.TASK_COLUMN_STARTTIME)),
                    cursor.getString(cursor.getColumnIndex(TaskModel.TASK_COLUMN_ENDTIME)),
                    cursor.getInt(cursor.getColumnIndex(TaskModel.TASK_COLUMN_REMINDER)),
                    cursor.getInt(cursor.getColumnIndex(TaskModel.TASK_COLUMN_LABEL)),
                    cursor.getInt(cursor.getColumnIndex(TaskModel.TASK_COLUMN_REPEAT)),
                    cursor.getInt(cursor.getColumnIndex(TaskModel.TASK_COLUMN_REPEAT_TYPE)),
                    cursor.getInt(cursor.getColumnIndex(TaskModel.TASK_COLUMN_REPEAT_NUM)));
            cursor.close();
            return model;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Builds a TaskItem from the row the cursor reaches last in an unordered select, or returns
     * null for an empty table. As in getTaskById, calendar_id is left at 0.
     */
    public TaskItem getLatestTask() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from task", null);
        TaskItem model = null;
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            model = new TaskItem(cursor.getInt(cursor.getColumnIndex(TaskModel.TASK_COLUMN_ID)),
                    cursor.getString(cursor.getColumnIndex(TaskModel.TASK_COLUMN_TITLE)),
                    cursor.getString(cursor.getColumnIndex(TaskModel.TASK_COLUMN_STARTTIME)),
                    cursor.getString(cursor.getColumnIndex(TaskModel.TASK_COLUMN_ENDTIME)),
                    cursor.getInt(cursor.getColumnIndex(TaskModel.TASK_COLUMN_REMINDER)),
                    cursor.getInt(cursor.getColumnIndex(TaskModel.TASK_COLUMN_LABEL)),
                    cursor.getInt(cursor.getColumnIndex(TaskModel.TASK_COLUMN_REPEAT)),
                    cursor.getInt(cursor.getColumnIndex(TaskModel.TASK_COLUMN_REPEAT_TYPE)),
                    cursor.getInt(cursor.getColumnIndex(TaskModel.TASK_COLUMN_REPEAT_NUM)));
        }
        cursor.close();
        return model;
    }

    /**
     * Loads every row in the order the query returns them, with no date filter or repeat
     * expansion; an empty table yields an empty list.
     */
    public ArrayList<TaskItem> getAllTasks() {
        ArrayList<TaskItem> array_list = new ArrayList<TaskItem>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("select * from task", null);
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            TaskItem model = new TaskItem(res.getInt(res.getColumnIndex(TaskModel.TASK_COLUMN_ID)),
                    res.getString(res.getColumnIndex(TaskModel.TASK_COLUMN_TITLE)),
                    res.getString(res.getColumnIndex(TaskModel.TASK_COLUMN_STARTTIME)),
                    res.getString(res.getColumnIndex(TaskModel.TASK_COLUMN_ENDTIME)),
                    res.getInt(res.getColumnIndex(TaskModel.TASK_COLUMN_REMINDER)),
                    res.getInt(res.getColumnIndex(TaskModel.TASK_COLUMN_LABEL)),
                    res.getInt(res.getColumnIndex(TaskModel.TASK_COLUMN_REPEAT)),
                    res.getInt(res.getColumnIndex(TaskModel.TASK_COLUMN_REPEAT_TYPE)),
                    res.getInt(res.getColumnIndex(TaskModel.TASK_COLUMN_REPEAT_NUM)));
            array_list.add(model);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Returns the number of rows deleted, which is 0 when no row has that id.
     */
    public Integer deleteTask(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TASK_TABLE_NAME, "id = ? ",new String[] { Integer.toString(id) });
    }

    /**
     * Deletes every row whose calendar_id is not 0, keeping tasks inserted without a calendar
     * link, and returns the count removed.
     */
    public Integer deleteCalendarTasks () {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TASK_TABLE_NAME, "calendar_id != ? ",new String[] { Integer.toString(0) });
    }

    /**
     * Deletes only rows with the given calendar_id. Passing 0 would match every task that has no
     * calendar link.
     */
    public Integer deleteTaskCalendarId(Integer calendar_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TASK_TABLE_NAME, "calendar_id = ? ", new String[]{Integer.toString(calendar_id)});
    }

}
