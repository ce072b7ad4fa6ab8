package com.pelneza.dailyplanner.models;

/**
 * A device calendar and whether its events are synced; Utils stores a list of these as JSON.
 */
public class CalendarItem {
    private int id;
    private String title;
    private boolean selected;

    public CalendarItem(int id, String title, boolean selected) {
        this.id = id;
        this.title = title;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
