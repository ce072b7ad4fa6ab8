/*
 * Callback interface that takes the TaskItem that was clicked.
 */
package com.pelneza.dailyplanner.listeners;

import com.pelneza.dailyplanner.models.TaskItem;

public interface TaskAdapterListener
{
    void taskOnClick(TaskItem task);
}
