/*
 * Lets the user choose which device calendars are included in sync. The list first shows the
 * selections stored through Utils. Once READ_CALENDAR is held or granted, the list is rebuilt from
 * the calendar content provider, and each calendar keeps its stored selection. The adapter owns
 * the list the user edits. Save writes the adapter's data back through Utils and closes the
 * screen, while Back closes without saving.
 */
package com.pelneza.dailyplanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneza.dailyplanner.adapters.CalendarAdapter;
import com.pelneza.dailyplanner.helpers.Utils;
import com.pelneza.dailyplanner.models.CalendarItem;

import java.util.ArrayList;
import java.util.List;

public class CalendarActivity extends AppCompatActivity {
    private ImageView imvBack;
    private TextView tvSave;
    private List<CalendarItem> calendars;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only acts on results
     * that carry this same value.
     */
    public int callbackId = 42;
    private CalendarAdapter calendarAdapter;
    private RecyclerView recyclerViewCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        recyclerViewCalendar = findViewById(R.id.recyclerViewCalendar);
        // Shown right away so the screen is not empty while permission is pending; readCalendars
        // later replaces it.
        calendars = Utils.getSavedCalendars(this);
        LinearLayoutManager linearLayoutManager
                = new LinearLayoutManager(this);

        calendarAdapter = new CalendarAdapter(this,calendars);

        recyclerViewCalendar.setLayoutManager(linearLayoutManager);
        recyclerViewCalendar.setAdapter(calendarAdapter);
        checkPermissions(callbackId, Manifest.permission.READ_CALENDAR);

        imvBack = findViewById(R.id.imvBack);

        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvSave = findViewById(R.id.tvSave);

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's data is saved rather than the calendars field, because
                // readCalendars hands its rebuilt list to the adapter and the user's selection
                // changes are made there.
                Utils.setSavedCalendars(getApplicationContext(),calendarAdapter.getData());
                finish();
            }
        });

    }

    /**
     * ANDs the grant state of every permission passed in. If any one is missing, the whole set is
     * requested under the given code and the answer arrives in onRequestPermissionsResult;
     * otherwise the calendars are read at once.
     */
    public void checkPermissions(int callback, String... permissions) {
        boolean checkAllPermissions = true;
        for (String permission : permissions) {
            checkAllPermissions = checkAllPermissions && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (!checkAllPermissions) {
            ActivityCompat.requestPermissions(this, permissions, callback);
        } else {
            readCalendars();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == callbackId) {
            // Success needs exactly one result and that it is granted, matching the single
            // READ_CALENDAR request; a denial leaves the saved list on screen.
            boolean success = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (success) {
                readCalendars();
            }
        }
    }

    private void readCalendars() {
        List<CalendarItem> savedCalendars = Utils.getSavedCalendars(this);
        Uri calendars = Uri.parse("content://com.android.calendar/calendars");
        String[] projection = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME};
        Cursor managedCursor = getContentResolver().query(calendars, projection, null, null, null);
        // A fresh list is built so calendars removed from the device drop out. New ones default to
        // selected because the constructor gets true, e.g. saved [3 off] and device [3, 5] give [3
        // off, 5 on].
        this.calendars = new ArrayList<>();
        while (managedCursor.moveToNext()){
            String id = managedCursor.getString(0);
            String title = managedCursor.getString(1);
            CalendarItem calendar = new CalendarItem(Integer.valueOf(id),title,true);
            // keep the selection state the user saved earlier
            for(CalendarItem c : savedCalendars){
                if(calendar.getId() == c.getId()){
                    calendar.setSelected(c.isSelected());
                }
            }
            this.calendars.add(calendar);
        }
        managedCursor.close();
        calendarAdapter.setData(this.calendars);
        calendarAdapter.notifyDataSetChanged();
    }
}
