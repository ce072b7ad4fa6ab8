package com.pelneza.dailyplanner;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelneza.dailyplanner.models.TaskItem;
import com.pelneza.dailyplanner.models.TaskModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The task table of version 3, and upgrades from versions 1 and 2. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    /**
     * Order matters: the lists are compared with equals, so the columns must appear in this order.
     */
    private static final List<String> VERSION_3_COLUMNS = Arrays.asList("id", "title", "start_time",
            "end_time", "is_reminder", "color_label", "calendar_id", "is_repeat", "repeat_type", "num_of_repeat");
    private final Application app = RuntimeEnvironment.getApplication();

    private static List<String> columns(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("pragma table_info(task)", null)) {
            while (cursor.moveToNext()) names.add(cursor.getString(1));
        }
        return names;
    }

    @Test
    public void newDatabaseGetsTheVersion3Table() {
        SQLiteDatabase db = new TaskModel(app).getWritableDatabase();
        assertEquals(3, db.getVersion());
        assertEquals(VERSION_3_COLUMNS, columns(db));
    }

    @Test
    public void version1And2DatabasesAreUpgradedKeepingTheirRows() {
        String[] oldTables = {
                "create table task (id integer primary key autoincrement, title text, start_time text, "
                        + "end_time text, is_reminder int, color_label int)",
                "create table task (id integer primary key autoincrement, title text, start_time text, "
                        + "end_time text, is_reminder int, color_label int, calendar_id int)"};
        for (int version = 1; version <= 2; version++) {
            // Deleting first gives each pass an empty file, so version 2 does not start from the
            // database that version 1 was upgraded into.
            app.deleteDatabase("DAILY_PLANNER");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("DAILY_PLANNER"), null);
            old.execSQL(oldTables[version - 1]);
            old.execSQL("insert into task (title, start_time, end_time, is_reminder, color_label) "
                    + "values ('Old', '2026-03-10 09:00:00', '2026-03-10 10:00:00', 1, 4)");
            // Stamps the file with the old version number before TaskModel opens it.
            old.setVersion(version);
            // Closed before TaskModel opens the same file.
            old.close();

            TaskModel model = new TaskModel(app);
            assertEquals(VERSION_3_COLUMNS, columns(model.getWritableDatabase()));
            TaskItem kept = model.getAllTasks().get(0);
            assertEquals("Old", kept.getTitle());
            assertEquals(4, kept.getLabelColor());
            // Closed so the next pass can delete the database file.
            model.close();
        }
    }
}
