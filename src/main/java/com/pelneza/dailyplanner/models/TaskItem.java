/*
 * Mutable holder for one task row: an int id, a title, start and end times kept as strings, and
 * int values for reminder, label color, calendar id, repeat flag, repeat type and repeat count.
 * Each constructor fills a subset of the fields, and every field has a plain getter and setter
 * that does no checking. None of the constructors sets calendar_id, so it stays 0 until
 * setCalendar_id is called.
 */
package com.pelneza.dailyplanner.models;

public class TaskItem {
    private int id;
    private String title;
    private String startTime;
    private String endTime;
    private int isReminder;
    private int labelColor;
    /**
     * Defaults to 0; TaskModel treats rows with a nonzero value as calendar-linked and removes
     * them together in deleteCalendarTasks.
     */
    private int calendar_id;
    /**
     * TaskModel.getTasksByDate fetches rows whose value is 1 for every date, then filters them by
     * repeatType.
     */
    private int isRepeat;
    /**
     * getTasksByDate reads 0 as daily, 1 as weekly and 2 as monthly; any other value matches only
     * on the start instant.
     */
    private int repeatType;
    /**
     * Counts occurrences including the start day; getTasksByDate allows numOfRepeat - 1 further
     * ones.
     */
    private int numOfRepeat;

    /**
     * Leaves every field at its default, 0 for ints and null for strings.
     */
    public TaskItem(){}

    /**
     * Leaves reminder, label, calendar id and repeat fields at 0.
     */
    public TaskItem(int id, String title, String startTime, String endTime) {
        this.id = id;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * calendar_id is not among these arguments and stays 0.
     */
    public TaskItem(int id, String title, String startTime, String endTime, int isReminder, int labelColor, int isRepeat, int repeatType, int numOfRepeat) {
        this.id = id;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.isReminder = isReminder;
        this.labelColor = labelColor;
        this.isRepeat = isRepeat;
        this.repeatType = repeatType;
        this.numOfRepeat = numOfRepeat;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getIsReminder() {
        return isReminder;
    }

    public void setIsReminder(int isReminder) {
        this.isReminder = isReminder;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public int getCalendar_id() {
        return calendar_id;
    }

    public void setCalendar_id(int calendar_id) {
        this.calendar_id = calendar_id;
    }

    public int getIsRepeat() {
        return isRepeat;
    }

    public void setIsRepeat(int isRepeat) {
        this.isRepeat = isRepeat;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public int getNumOfRepeat() {
        return numOfRepeat;
    }

    public void setNumOfRepeat(int numOfRepeat) {
        this.numOfRepeat = numOfRepeat;
    }
}
