/*
 * Helpers shared by the Robolectric tests. Fake packages go into the shadow package manager before
 * an activity loads them. The list helpers first force a layout so that row views exist, then read
 * or click them. Polling idles the paused main looper between checks, so posted work can run.
 */
package com.cyrevo.getapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Installs apps, waits on the main looper and reads and drives the rows of list_items. */
final class TestSupport {

    private TestSupport() {}

    /**
     * nonLocalizedLabel becomes the label that loadLabel returns, and flags is either FLAG_SYSTEM
     * or nothing. sourceDir stays unset when the file is null, so an app can be listed without a
     * file.
     */
    static void install(String label, String packageName, boolean system, File sourceDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        if (sourceDir != null) {
            info.applicationInfo.sourceDir = sourceDir.getPath();
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked only after an idle, so one already true still runs the looper
        // once; with 10 ms sleeps this gives at most about 500 rounds before false.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Lays the list out and reads each row as "app_name app_dizhi". */
    static List<String> rows(ListView list) {
        // ListView creates row views only during layout and only for rows that fit, so a 480 by
        // 2000 pixel frame is forced first; rows beyond that height are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.app_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.app_dizhi)).getText());
        }
        return rows;
    }

    /** Presses app_btn on the row named name and picks the menu item at index. */
    static void pickFromRowMenu(ListView list, String name, int index) {
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every row whose label equals name has its button clicked; when none matches,
            // clickOnItem acts on whatever dialog was shown last.
            if (((TextView) row.findViewById(R.id.app_name)).getText().toString().equals(name)) {
                row.findViewById(R.id.app_btn).performClick();
            }
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** Checks that the activity's last start was ACTION_SEND of file, type any. */
    static void assertSharedFile(Activity activity, File file) {
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("*/*", sent.getType());
        // Uri.fromFile builds a file Uri of that exact path, so the shared stream must point at
        // the file itself.
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
