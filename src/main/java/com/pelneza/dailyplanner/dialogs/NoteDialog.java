/*
 * Builds and runs a dialog that creates a new task or edits an existing one, covering its title,
 * start and end times, label color, reminder flag and repeat settings. Before showing it, the
 * caller must call setDate (new task) or setExistedTask (edit), because onCreate reads both
 * calendars straight away. onCreate wires each control to a field: the time pickers change
 * startCalendar and endCalendar, the label list calls back into labelOnClick, and the toggles and
 * steppers change the int flags. The confirm button turns these fields into a TaskItem and hands
 * it to NoteDialogListener. The other button either deletes through the listener or just closes
 * the dialog.
 */
package com.pelneza.dailyplanner.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;
import com.pelneza.dailyplanner.R;
import com.pelneza.dailyplanner.adapters.LabelAdapter;
import com.pelneza.dailyplanner.helpers.Utils;
import com.pelneza.dailyplanner.listeners.LabelAdapterListener;
import com.pelneza.dailyplanner.listeners.NoteDialogListener;
import com.pelneza.dailyplanner.models.LabelItem;
import com.pelneza.dailyplanner.models.TaskItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the LabelAdapter's listener, so a tap on a color chip reaches labelOnClick and updates
 * labelColor and the selected state of every chip.
 */
public class NoteDialog extends Dialog implements LabelAdapterListener {
    private String title;
    private String content;
    private TextView tvTitle;
    private TextView btnNo;
    private TextView btnYes;

    private EditText edtInput;
    private EditText edtStartTime;
    private EditText edtEndTime;

    /**
     * Receives the finished TaskItem from the confirm button, and the existing task from the
     * delete button.
     */
    private NoteDialogListener listener;
    private Context context;
    /**
     * Supplies the support FragmentManager that both MaterialTimePicker instances are shown in.
     */
    private FragmentActivity activity;

    /**
     * Holds the chosen start and end; both stay null until setDate or setExistedTask runs, and the
     * pickers change them in place.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    private RecyclerView recyclerViewLabel;
    private LabelAdapter adapter;
    /**
     * Holds ten chips with values 0 to 9; the adapter shares this list, so changes to selection
     * flags appear after notifyDataSetChanged.
     */
    private List<LabelItem> labelItems;

    private TextView tvMonthly;
    private TextView tvWeekly;
    private TextView tvDaily;
    private RelativeLayout vwMonthly;
    private RelativeLayout vwWeekly;
    private RelativeLayout vwDaily;

    private TextView tvNum;
    private ImageView imvMinus;
    private ImageView imvPlus;

    private TextView tvRepeating;
    private TextView tvReminder;
    private RelativeLayout vwReminder;
    private RelativeLayout vwRepeating;
    /**
     * Uses 1 to mean on; the toggles set the flag to 1 from any other value and to 0 from 1.
     */
    private int isReminder;
    private int isRepeating;
    private LinearLayout vwRepeatType;
    private RelativeLayout vwNumOfRepeat;

    // Label
    private int labelColor;

    // Repeat
    private int repeatingType;
    /**
     * Starts at 1 for a new task; the minus and plus buttons keep it between 1 and 99.
     */
    private int numRepeat = 1;

    /**
     * Stays null when creating a task, and that null check chooses between create and update
     * behaviour throughout onCreate and the buttons.
     */
    private TaskItem existedTask;

    private ImageView closeIcon;

    public NoteDialog(FragmentActivity activity, Context context, String title, String content, NoteDialogListener listener){
        super(context);

        this.activity = activity;
        this.context = context;
        this.title = title;
        this.content = content;
        this.listener = listener;

        // Adds one chip per color value from 0 to 9; labelOnClick and setExistedTask match chips
        // to a task's labelColor by these values.
        labelItems = new ArrayList<>();
        labelItems.add(new LabelItem(0));
        labelItems.add(new LabelItem(1));
        labelItems.add(new LabelItem(2));
        labelItems.add(new LabelItem(3));
        labelItems.add(new LabelItem(4));
        labelItems.add(new LabelItem(5));
        labelItems.add(new LabelItem(6));
        labelItems.add(new LabelItem(7));
        labelItems.add(new LabelItem(8));
        labelItems.add(new LabelItem(9));
    }

    /**
     * Works on clones, so later picker edits never change the caller's Calendar; the end starts
     * one hour after the start, e.g. 09:30 gives 10:30.
     */
    public void setDate(Calendar calendar){
        this.startCalendar = (Calendar) calendar.clone();
        this.endCalendar = (Calendar) calendar.clone();
        endCalendar.add(Calendar.HOUR_OF_DAY, 1);
    }

    /**
     * Copies every editable setting from the task into the dialog's fields, so the controls open
     * with the task's current values; it must run before the dialog is shown.
     */
    public void setExistedTask(TaskItem existedTask) {
        this.existedTask = existedTask;

        this.startCalendar = Utils.stringToDateTime(existedTask.getStartTime());
        this.endCalendar = Utils.stringToDateTime(existedTask.getEndTime());

        // Label
        for (LabelItem item : labelItems) {
            if (item.getValue() == existedTask.getLabelColor()) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }

        // Loads the remaining settings into the working fields, which the confirm button later
        // writes back to existedTask.
        this.labelColor = existedTask.getLabelColor();
        this.isReminder = existedTask.getIsReminder();
        this.isRepeating = existedTask.getIsRepeat();
        this.repeatingType = existedTask.getRepeatType();
        this.numRepeat = existedTask.getNumOfRepeat();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the window title; it has to come before setContentView, because window features
        // cannot be requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.note_dialog);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        edtInput = findViewById(R.id.edtInput);
        edtInput.setText(content);
        // Puts the cursor after the last character of the prefilled text; content must therefore
        // be non-null.
        edtInput.setSelection(content.length());

        edtStartTime = findViewById(R.id.edtStartTime);
        edtStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides any soft keyboard opened by the text field before the picker opens.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                // Opens the picker at the current start in 24-hour terms (HOUR_OF_DAY 0 to 23), so
                // 14 appears as 2 PM on the 12-hour clock.
                MaterialTimePicker materialTimePicker = new MaterialTimePicker.Builder()
                        .setTimeFormat(TimeFormat.CLOCK_12H)
                        .setHour(startCalendar.get(Calendar.HOUR_OF_DAY))
                        .setMinute(startCalendar.get(Calendar.MINUTE))
                        .setInputMode(MaterialTimePicker.INPUT_MODE_KEYBOARD)
                        .setTitleText("Select your time")
                        .build();

                // Shows the picker first and then attaches the confirm listener; the listener only
                // fires when the user confirms, and cancelling leaves startCalendar as it was.
                materialTimePicker.show(activity.getSupportFragmentManager(), "fragment_tag");

                materialTimePicker.addOnPositiveButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int hour = materialTimePicker.getHour();
                        int minute = materialTimePicker.getMinute();

                        // Only the hour and minute change. The date and seconds of startCalendar
                        // stay as they were.
                        startCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        startCalendar.set(Calendar.MINUTE, minute);

                        // Formats in 12-hour style with a marker, e.g. 13:05 becomes 01:05 PM in
                        // an English locale.
                        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
                        edtStartTime.setText(formatter.format(startCalendar.getTime()));
                        // A start moved past the end takes the end along, one hour later as in
                        // setDate.
                        if (endCalendar.before(startCalendar)) {
                            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
                            endCalendar.add(Calendar.HOUR_OF_DAY, 1);
                            edtEndTime.setText(formatter.format(endCalendar.getTime()));
                        }
                    }
                });
            }
        });

        edtEndTime = findViewById(R.id.edtEndTime);
        edtEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                MaterialTimePicker materialTimePicker = new MaterialTimePicker.Builder()
                        .setTimeFormat(TimeFormat.CLOCK_12H)
                        .setHour(endCalendar.get(Calendar.HOUR_OF_DAY))
                        .setMinute(endCalendar.get(Calendar.MINUTE))
                        .setInputMode(MaterialTimePicker.INPUT_MODE_KEYBOARD)
                        .setTitleText("Select your time")
                        .build();

                // Opens the end picker at the current end time, using the same setup as the start
                // picker.
                materialTimePicker.show(activity.getSupportFragmentManager(), "fragment_tag");

                materialTimePicker.addOnPositiveButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int hour = materialTimePicker.getHour();
                        int minute = materialTimePicker.getMinute();

                        // Only the end's hour and minute change here, and the start is not
                        // adjusted to match.
                        endCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        endCalendar.set(Calendar.MINUTE, minute);

                        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
                        edtEndTime.setText(formatter.format(endCalendar.getTime()));
                    }
                });
            }
        });

        // Fills both time fields when the dialog opens, so it depends on the calendars set by
        // setDate or setExistedTask.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
        edtStartTime.setText(formatter.format(startCalendar.getTime()));
        edtEndTime.setText(formatter.format(endCalendar.getTime()));

        // RecyclerView Label
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        // Passing this makes the dialog the chip-click callback target, which routes into
        // labelOnClick.
        adapter = new LabelAdapter(getContext(), labelItems, this);

        recyclerViewLabel = findViewById(R.id.recyclerViewLabel);
        recyclerViewLabel.setLayoutManager(linearLayoutManager);
        recyclerViewLabel.setAdapter(adapter);

        // Reminder
        vwReminder = findViewById(R.id.vwReminder);
        tvReminder = findViewById(R.id.tvReminder);
        // Matches the opening highlight to the task's reminder flag; a new task opens
        // unhighlighted, which agrees with isReminder's default of 0.
        if (existedTask != null && existedTask.getIsReminder() == 1) {
            vwReminder.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
            tvReminder.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            vwReminder.setBackgroundColor(context.getResources().getColor(R.color.background));
            tvReminder.setTextColor(context.getResources().getColor(R.color.black));
        }
        vwReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag and repaints in one step, so the highlight always reflects
                // isReminder at the moment of saving.
                isReminder = (isReminder == 1) ? 0 : 1;
                if (isReminder == 1) {
                    vwReminder.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
                    tvReminder.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    vwReminder.setBackgroundColor(context.getResources().getColor(R.color.background));
                    tvReminder.setTextColor(context.getResources().getColor(R.color.black));
                }
            }
        });

        // Repeating
        vwRepeating = findViewById(R.id.vwRepeating);
        tvRepeating = findViewById(R.id.tvRepeating);
        // Finds the repeat type row and the repeat count row, which are shown or hidden together
        // below.
        vwRepeatType = findViewById(R.id.view2);
        vwNumOfRepeat = findViewById(R.id.view3);
        // The repeat type and count rows are visible only while repeating is on.
        if (existedTask != null && existedTask.getIsRepeat() == 1) {
            vwRepeating.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
            tvRepeating.setTextColor(context.getResources().getColor(R.color.white));

            vwRepeatType.setVisibility(View.VISIBLE);
            vwNumOfRepeat.setVisibility(View.VISIBLE);
        } else {
            vwRepeating.setBackgroundColor(context.getResources().getColor(R.color.background));
            tvRepeating.setTextColor(context.getResources().getColor(R.color.black));

            vwRepeatType.setVisibility(View.GONE);
            vwNumOfRepeat.setVisibility(View.GONE);
        }
        vwRepeating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the repeat flag; hiding the rows leaves repeatingType and numRepeat
                // unchanged, and both are still saved.
                isRepeating = (isRepeating == 1) ? 0 : 1;
                if (isRepeating == 1) {
                    vwRepeating.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
                    tvRepeating.setTextColor(context.getResources().getColor(R.color.white));

                    vwRepeatType.setVisibility(View.VISIBLE);
                    vwNumOfRepeat.setVisibility(View.VISIBLE);
                } else {
                    vwRepeating.setBackgroundColor(context.getResources().getColor(R.color.background));
                    tvRepeating.setTextColor(context.getResources().getColor(R.color.black));

                    vwRepeatType.setVisibility(View.GONE);
                    vwNumOfRepeat.setVisibility(View.GONE);
                }
            }
        });

        vwDaily = findViewById(R.id.vwDaily);
        tvDaily = findViewById(R.id.tvDaily);

        vwWeekly = findViewById(R.id.vwWeekly);
        tvWeekly = findViewById(R.id.tvWeekly);

        vwMonthly = findViewById(R.id.vwMonthly);
        tvMonthly = findViewById(R.id.tvMonthly);

        // Highlights only the saved type: 0 daily, 1 weekly, 2 monthly, so a new task starts on
        // daily; any other value highlights none.
        switch (repeatingType) {
            case 0:
                vwDaily.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
                tvDaily.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 1:
                vwWeekly.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
                tvWeekly.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 2:
                vwMonthly.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
                tvMonthly.setTextColor(context.getResources().getColor(R.color.white));
        }

        // Each of the three handlers sets repeatingType and highlights its own option while
        // resetting the other two, so exactly one option looks selected after any click.
        vwDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatingType = 0;
                vwDaily.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
                tvDaily.setTextColor(context.getResources().getColor(R.color.white));

                vwWeekly.setBackgroundColor(context.getResources().getColor(R.color.background));
                tvWeekly.setTextColor(context.getResources().getColor(R.color.black));

                vwMonthly.setBackgroundColor(context.getResources().getColor(R.color.background));
                tvMonthly.setTextColor(context.getResources().getColor(R.color.black));
            }
        });

        vwWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatingType = 1;
                vwDaily.setBackgroundColor(context.getResources().getColor(R.color.background));
                tvDaily.setTextColor(context.getResources().getColor(R.color.black));

                vwWeekly.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
                tvWeekly.setTextColor(context.getResources().getColor(R.color.white));

                vwMonthly.setBackgroundColor(context.getResources().getColor(R.color.background));
                tvMonthly.setTextColor(context.getResources().getColor(R.color.black));
            }
        });

        vwMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatingType = 2;
                vwDaily.setBackgroundColor(context.getResources().getColor(R.color.background));
                tvDaily.setTextColor(context.getResources().getColor(R.color.black));

                vwWeekly.setBackgroundColor(context.getResources().getColor(R.color.background));
                tvWeekly.setTextColor(context.getResources().getColor(R.color.black));

                vwMonthly.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
                tvMonthly.setTextColor(context.getResources().getColor(R.color.white));
            }
        });

        tvNum = findViewById(R.id.tvNum);
        tvNum.setText(String.valueOf(numRepeat));
        imvMinus = findViewById(R.id.imvMinus);
        imvPlus = findViewById(R.id.imvPlus);

        imvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at 1, so the count never drops below one repeat.
                if (numRepeat > 1) {
                    numRepeat--;
                    tvNum.setText(String.valueOf(numRepeat));
                }
            }
        });

        imvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at 99; a click at 99 does nothing.
                if (numRepeat < 99) {
                    numRepeat++;
                    tvNum.setText(String.valueOf(numRepeat));
                }
            }
        });

        btnNo = findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode this button deletes through the listener; in create mode it only
                // closes the dialog without calling the listener.
                if (existedTask != null)
                    listener.noteDialogDeleteClick(existedTask);
                dismiss();
            }
        });

        btnYes = findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves times as 24-hour text with seconds, e.g. 01:05 PM becomes 13:05:00 after
                // the date part.
                DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String startStr = dateFormatter.format(startCalendar.getTime());
                String endStr = dateFormatter.format(endCalendar.getTime());

                // A new task is built from the current fields with 0 as its first constructor
                // argument; an existing task is updated in place instead.
                if (existedTask == null) {
                    TaskItem taskItem = new TaskItem(0, edtInput.getText().toString(), startStr, endStr);
                    taskItem.setIsReminder(isReminder);
                    taskItem.setLabelColor(labelColor);
                    taskItem.setIsRepeat(isRepeating);
                    taskItem.setRepeatType(repeatingType);
                    taskItem.setNumOfRepeat(numRepeat);
                    listener.noteDialogOkClick(taskItem);
                } else {
                    // The same existedTask object is changed and passed back, so anything else
                    // holding that reference sees the new values.
                    existedTask.setStartTime(startStr);
                    existedTask.setEndTime(endStr);
                    existedTask.setTitle(edtInput.getText().toString());
                    existedTask.setIsReminder(isReminder);
                    existedTask.setLabelColor(labelColor);
                    existedTask.setIsRepeat(isRepeating);
                    existedTask.setRepeatType(repeatingType);
                    existedTask.setNumOfRepeat(numRepeat);
                    listener.noteDialogOkClick(existedTask);
                }
                dismiss();
            }
        });

        // Relabels the two buttons to match edit mode; their click handlers already branch on
        // existedTask.
        if (existedTask != null) {
            btnNo.setText("DELETE");
            btnYes.setText("UPDATE");
        }

        closeIcon = findViewById(R.id.closeIcon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without calling the listener, so nothing is created, updated
                // or deleted.
                NoteDialog.this.dismiss();
            }
        });
    }

    @Override
    public void labelOnClick(LabelItem item) {
        // Stores the tapped chip's value as the label color, then marks only chips with that value
        // as selected.
        labelColor = item.getValue();

        for(LabelItem i : labelItems) {
            if(i.getValue() == item.getValue()) {
                i.setSelected(true);
            } else {
                i.setSelected(false);
            }
        }
        // Refreshes the whole list, because up to two chips change: the newly selected one and the
        // one that was selected before.
        adapter.setData(labelItems);
        adapter.notifyDataSetChanged();
    }
}
