/*
 * Opens the task dialog from the Task screen's new-note button on a fresh app, then drives its
 * fields and checks what TaskModel holds afterwards. Every click is followed by an idle so that
 * the dialog's updates have run before the next check. Times are entered through the
 * MaterialTimePicker's hour and minute text fields and confirmed with its OK button.
 */
package com.pelneza.dailyplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.pelneza.dailyplanner.models.TaskItem;
import com.pelneza.dailyplanner.models.TaskModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The task dialog, opened from the Task screen's new-note button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteDialogTest {
    private MainActivity activity;
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        activity = TestSupport.start();
        activity.findViewById(R.id.imvNewNote).performClick();
        TestSupport.idle();
        dialog = ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
        TestSupport.idle();
    }

    /** Opens the time picker from a time field, types a time and confirms it. */
    private void pickTime(int field, String hour, String minute) {
        click(field);
        // The picker is found by the fragment tag "fragment_tag", so the dialog must show it under
        // that tag.
        MaterialTimePicker picker = (MaterialTimePicker) activity.getSupportFragmentManager().findFragmentByTag("fragment_tag");
        Dialog pickerDialog = picker.requireDialog();
        ((EditText) pickerDialog.findViewById(R.id.material_hour_text_input).findViewById(R.id.material_timepicker_edit_text)).setText(hour);
        ((EditText) pickerDialog.findViewById(R.id.material_minute_text_input).findViewById(R.id.material_timepicker_edit_text)).setText(minute);
        // OK applies the typed time; the idle lets the time field update before it is read.
        pickerDialog.findViewById(R.id.material_timepicker_ok_button).performClick();
        TestSupport.idle();
    }

    @Test
    public void dialogEditsTitleTimesLabelReminderAndRepeatAndSavesThem() {
        assertEquals("New Task", text(R.id.tvTitle));
        ((EditText) dialog.findViewById(R.id.edtInput)).setText("Gym");
        // Hour "9" and minute "05" show as "09:05 AM" and are saved as 09:05:00 on today's date.
        pickTime(R.id.edtStartTime, "9", "05");
        pickTime(R.id.edtEndTime, "10", "30");
        assertEquals("09:05 AM", text(R.id.edtStartTime));
        assertEquals("10:30 AM", text(R.id.edtEndTime));

        RecyclerView labels = dialog.findViewById(R.id.recyclerViewLabel);
        // Ten labels, values 0 to 9; clicking the third child saves label value 2.
        assertEquals(10, labels.getAdapter().getItemCount());
        labels.getChildAt(2).findViewById(R.id.background).performClick();
        TestSupport.idle();
        for (int i = 0; i < labels.getChildCount(); i++) {
            assertEquals(i == 2, labels.getChildAt(i).findViewById(R.id.check).getVisibility() == View.VISIBLE);
        }
        click(R.id.vwReminder);
        // The repeat options (view2) stay hidden until repeating is turned on.
        assertEquals(View.GONE, dialog.findViewById(R.id.view2).getVisibility());
        click(R.id.vwRepeating);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.view2).getVisibility());
        // Weekly is saved as repeat type 1, and two presses of plus take the count from 1 to 3.
        click(R.id.vwWeekly);
        click(R.id.imvPlus);
        click(R.id.imvPlus);
        click(R.id.btnYes);

        assertFalse(dialog.isShowing());
        // The dialog dates the task today, so the expected times are built on today's date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        TaskItem saved = new TaskModel(RuntimeEnvironment.getApplication()).getAllTasks().get(0);
        assertEquals("Gym", saved.getTitle());
        assertEquals(today + " 09:05:00", saved.getStartTime());
        assertEquals(today + " 10:30:00", saved.getEndTime());
        assertEquals(2, saved.getLabelColor());
        assertEquals(1, saved.getIsReminder());
        assertEquals(1, saved.getIsRepeat());
        assertEquals(1, saved.getRepeatType());
        assertEquals(3, saved.getNumOfRepeat());
    }

    @Test
    public void repeatCountStaysWithin1And99AndCloseSavesNothing() {
        click(R.id.vwRepeating);
        // Minus at the starting value of 1 leaves the count at 1.
        click(R.id.imvMinus);
        assertEquals("1", text(R.id.tvNum));
        // A hundred presses of plus stop at 99.
        for (int i = 0; i < 100; i++) click(R.id.imvPlus);
        assertEquals("99", text(R.id.tvNum));

        ((EditText) dialog.findViewById(R.id.edtInput)).setText("Not kept");
        // The close icon dismisses the dialog without saving, even with a title typed.
        click(R.id.closeIcon);
        assertFalse(dialog.isShowing());
        List<TaskItem> tasks = new TaskModel(RuntimeEnvironment.getApplication()).getAllTasks();
        assertTrue(tasks.isEmpty());
    }
}
