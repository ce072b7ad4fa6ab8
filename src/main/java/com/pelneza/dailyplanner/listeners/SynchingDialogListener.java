/*
 * A single callback, with no arguments, for the OK action of a synching dialog.
 */
package com.pelneza.dailyplanner.listeners;

public interface SynchingDialogListener
{
    void synchingDialogOkClick();
}
