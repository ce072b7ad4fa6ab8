/*
 * Callback interface that takes the LabelItem that was clicked.
 */
package com.pelneza.dailyplanner.listeners;

import com.pelneza.dailyplanner.models.LabelItem;

public interface LabelAdapterListener
{
    void labelOnClick(LabelItem label);
}
