package com.pelneza.dailyplanner.models;

/**
 * One colour label of the task dialog; value 0 to 9 picks the colour through Utils.getLabelColor.
 */
public class LabelItem {
    private int value;
    private boolean selected;

    public LabelItem(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
