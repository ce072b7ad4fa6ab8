/*
 * Opens the app's SQLite database at schema version 3, which holds one task table with its time,
 * reminder, label and repeat columns. Older versions are brought forward in onUpgrade by adding
 * the columns they lack.
 */
package com.pelneza.dailyplanner.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static String DATABASE_NAME = "DAILY_PLANNER";
    String update1 = "alter table task add column calendar_id int";
    String update2 = "alter table task add column is_repeat int";
    String update3 = "alter table task add column repeat_type int";
    String update4 = "alter table task add column num_of_repeat int";

    public DBHelper(Context context) {
        // Raising this version number is what makes SQLiteOpenHelper call onUpgrade on existing
        // databases.
        super(context, DATABASE_NAME, null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String command = "create table if not exists task " +
                "(id integer primary key autoincrement, " +
                "title text, " +
                "start_time text, " +
                "end_time text, " +
                "is_reminder int, " +
                "color_label int, " +
                "calendar_id int, " +
                "is_repeat int, " +
                "repeat_type int, " +
                "num_of_repeat int" +
                ")";
        db.execSQL(command);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps run cumulatively: a version 1 database gets all four new columns, a version 2
        // database only the three repeat columns.
        if (oldVersion < 2){
            db.execSQL(update1);
        }
        if (oldVersion < 3){
            db.execSQL(update2);
            db.execSQL(update3);
            db.execSQL(update4);
        }
        // Because of "if not exists" this only creates the table when it is missing and leaves an
        // existing one untouched.
        onCreate(db);
    }

}
