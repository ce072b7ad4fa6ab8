/*
 * Hosts the app's main screen: a bubble tab bar swaps task, calendar and config fragments in one
 * container, and events from the device calendar are copied into the local task store. Syncing
 * runs through checkPermissions whenever the synching flag kept by Utils is set, both in onCreate
 * and in onResume, or when the user accepts the one-time sync prompt. The permission answer
 * switches that flag on or off. readCalendarEvent then filters each event by the selected-calendar
 * list that Utils also holds and CalendarActivity edits.
 */
package com.pelneza.dailyplanner;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fxn.BubbleTabBar;
import com.fxn.OnBubbleClickListener;
import com.pelneza.dailyplanner.dialogs.MessageDialog;
import com.pelneza.dailyplanner.fragments.CalendarFragment;
import com.pelneza.dailyplanner.fragments.ConfigFragment;
import com.pelneza.dailyplanner.fragments.TaskFragment;
import com.pelneza.dailyplanner.helpers.Utils;
import com.pelneza.dailyplanner.listeners.SynchingDialogListener;
import com.pelneza.dailyplanner.models.CalendarItem;
import com.pelneza.dailyplanner.models.TaskItem;
import com.pelneza.dailyplanner.models.TaskModel;

import java.util.List;

public class MainActivity extends AppCompatActivity implements SynchingDialogListener {
    private BubbleTabBar bubbleTabBar;
    /**
     * Starts as the task tab because onCreate adds a TaskFragment first; the tab listener compares
     * taps against it to ignore the tab already shown.
     */
    private int currentId = R.id.task ;
    private FragmentTransaction transaction;
    /**
     * Request code for the READ_CALENDAR request; results with any other code are ignored.
     */
    public int callbackId = 42;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Utils.createNotificationChannel(this);

        if(Utils.getShowingSynching(this)){
            // The prompt flag is cleared before the dialog is shown, so later creations skip the
            // prompt unless the flag is set again; the user's choice arrives through
            // synchingDialogOkClick.
            Utils.setShowingSynching(this,false);
            MessageDialog messageDialog = new MessageDialog(this,"Synching data","Do you want to sync all events from calendar?", this);
            messageDialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(messageDialog.getWindow().getAttributes());
            // The dialog window is stretched to full width and wrapped to its content height; the
            // same parameters are applied again after show().
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            messageDialog.getWindow().setAttributes(lp);
            messageDialog.show();

            messageDialog.getWindow().setAttributes(lp);
        }
        if(Utils.getSynching(this)){
            checkPermissions(callbackId, Manifest.permission.READ_CALENDAR);
        }

        transaction = getSupportFragmentManager().beginTransaction();

        TaskFragment taskFragment = new TaskFragment();
        transaction.add(R.id.content_frame, taskFragment);
        transaction.commit();
        bubbleTabBar = findViewById(R.id.bubbleTabBar);

        bubbleTabBar.addBubbleListener(new OnBubbleClickListener() {
            @Override
            public void onBubbleClick(int i) {
                // A tap on the current tab returns early so the visible fragment is not recreated;
                // otherwise the new id is recorded before switching.
                if(currentId == i){
                    return;
                }else {
                    currentId = i;
                }
                Fragment fragment;
                switch (i){
                    case R.id.calendar:
                        fragment = new CalendarFragment();
                        break;
                    case R.id.config :
                        fragment = new ConfigFragment();
                        break;
                    case R.id.task :
                    // Any id not matched above falls back to a TaskFragment.
                    default:
                        fragment = new TaskFragment();
                        break;
                }
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fragment).commit();
            }
        });
    }

    @Override
    public void synchingDialogOkClick() {
        checkPermissions(callbackId, Manifest.permission.READ_CALENDAR);
    }

    /**
     * Same check as in CalendarActivity: if every permission is granted, the sync runs at once;
     * otherwise all of them are requested under the given code.
     */
    public void checkPermissions(int callback, String... permissions) {
        boolean checkAllPermissions = true;
        for (String permission : permissions) {
            checkAllPermissions = checkAllPermissions && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (!checkAllPermissions) {
            ActivityCompat.requestPermissions(this, permissions, callback);
        } else {
            readCalendarEvent(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == callbackId) {
            boolean success = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (success) {
                readCalendarEvent(this);
                // A grant turns the synching flag on so onCreate and onResume sync automatically;
                // a denial turns it off so the user is not asked again on each resume.
                Utils.setSynching(this,true);
            }else {
                Utils.setSynching(this,false);
            }
        }
    }

    private void readCalendarEvent(Context context) {
        // This selection list decides for each event whether it is stored or removed; it is empty
        // only before any calendar list was saved.
        List<CalendarItem> savedCalendars = Utils.getSavedCalendars(this);
        // first run: every device calendar starts out selected
        if(savedCalendars.size() == 0) {
            Uri calendars = Uri.parse("content://com.android.calendar/calendars");
            String[] projection = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME};
            Cursor managedCursor = getContentResolver().query(calendars, projection, null, null, null);
            while (managedCursor.moveToNext()){
                String id = managedCursor.getString(0);
                String title = managedCursor.getString(1);
                CalendarItem calendar = new CalendarItem(Integer.valueOf(id),title,true);
                savedCalendars.add(calendar);
            }
            managedCursor.close();
            // Persisted so later syncs and CalendarActivity start from this list instead of
            // rebuilding it.
            Utils.setSavedCalendars(this,savedCalendars);
        }

        Uri event = Uri.parse("content://com.android.calendar/events");
        String[] projection = new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND,CalendarContract.Events.CALENDAR_ID};
        Cursor managedCursor = context.getContentResolver().query(event, projection, null, null, null);
        // Any exception while reading rows, such as a NumberFormatException from a malformed
        // DTSTART, is printed and ends the sync for the remaining rows.
        try {
            TaskModel taskModel = new TaskModel(this);
            if(managedCursor.getCount()> 0) {
                while (managedCursor.moveToNext()) {
                    TaskItem task = new TaskItem();
                    task.setCalendar_id(managedCursor.getInt(0));
                    task.setTitle(managedCursor.getString(1));
                    managedCursor.getString(2);
                    // DTSTART and DTEND are epoch milliseconds. A repeating event has no DTEND, so
                    // it ends where it starts.
                    task.setStartTime(Utils.getDate(Long.parseLong(managedCursor.getString(3))));
                    task.setEndTime(managedCursor.isNull(4) ? task.getStartTime() : Utils.getDate(Long.parseLong(managedCursor.getString(4))));
                    int calendar_id = managedCursor.getInt(5);
                    // store events of selected calendars, drop those of deselected ones
                    for (CalendarItem c : savedCalendars){
                        if(c.isSelected() && c.getId() == calendar_id){
                            taskModel.updateOrInsertCalendar(task);
                        }else if(!c.isSelected() && c.getId() == calendar_id){
                            taskModel.deleteTaskCalendarId(task.getCalendar_id());
                        }
                    }
                }
            }
            managedCursor.close();
        } catch (AssertionError ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so events changed in the calendar app or
        // selections changed in CalendarActivity are picked up while the flag is set.
        if(Utils.getSynching(this)){
            checkPermissions(callbackId, Manifest.permission.READ_CALENDAR);
        }
    }
}
