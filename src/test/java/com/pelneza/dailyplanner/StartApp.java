/*
 * Starts MainActivity under Robolectric with native graphics, draws its whole window into a bitmap
 * the size of the decor view, writes it as a PNG under target, and prints the file's absolute
 * path.
 */
package com.pelneza.dailyplanner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import devicecalendar.CalendarProvider;

/**
 * The start: runs MainActivity in Robolectric with the device-calendar stand-in and draws its
 * window to target/start.png. Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The provider is registered under the calendar authority before the activity starts, so
        // queries to that authority during start find it.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height, so this relies on
        // setup() having laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored; try-with-resources closes the
            // stream even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Daily Planner drawn to " + png.getAbsolutePath());
    }
}
