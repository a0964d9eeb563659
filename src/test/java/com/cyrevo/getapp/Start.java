/*
 * Renders the launch screen under Robolectric as a manual run with no assertions. It finds the
 * launcher activity through the package manager and waits for loading to end. It then prints the
 * header and the laid-out rows and draws the decor view into a PNG.
 */
package com.cyrevo.getapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -q test -Dtest=Start` launches the manifest's launcher activity under
 * Robolectric, waits for the app list, prints the title and rows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View loading = activity.findViewById(R.id.avi);
        // The result is ignored, so output is still produced when loading never ends within five
        // seconds.
        TestSupport.waitUntil(() -> loading.getVisibility() != View.VISIBLE);
        // Advances the paused main looper by 100 ms so that briefly delayed tasks run before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

        System.out.println(((TextView) activity.findViewById(R.id.app_num)).getText());
        ListView list = activity.findViewById(R.id.applv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.app_name)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.app_dizhi)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view must already have a non-zero size; native graphics mode makes draw
        // produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and target must already exist; PNG is
        // lossless, so quality 100 changes nothing.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
    }
}
