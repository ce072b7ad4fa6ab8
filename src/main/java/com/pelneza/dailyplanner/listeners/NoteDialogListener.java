/*
 * Callbacks for a note dialog's OK and delete actions, each given the TaskItem involved.
 */
package com.pelneza.dailyplanner.listeners;

import com.pelneza.dailyplanner.models.TaskItem;

public interface NoteDialogListener
{
    void noteDialogOkClick(TaskItem task);
    void noteDialogDeleteClick(TaskItem task);
}
