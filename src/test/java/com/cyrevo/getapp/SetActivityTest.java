/*
 * Robolectric tests for the screen listing saved files in 提取APP under external storage. Each test
 * writes its files with save before opening the screen, because open builds a fresh activity that
 * loads the folder and waits for avi to hide. Rows are read as name plus size text. Row-menu items
 * are picked by index: 0 shares, 1 shows info and 2 deletes.
 */
package com.cyrevo.getapp;

import static com.cyrevo.getapp.TestSupport.assertSharedFile;
import static com.cyrevo.getapp.TestSupport.pickFromRowMenu;
import static com.cyrevo.getapp.TestSupport.rows;
import static com.cyrevo.getapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.cyrevo.getapp.activity.SetActivity;
import com.cyrevo.getapp.util.AppUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    /**
     * Both save and the screen under test use this folder; its path must match the text of
     * path_tv.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "提取APP");

    /**
     * Launches the screen in the same way as MainActivityTest, with the given intent; assertTrue
     * fails if avi is still visible after five seconds.
     */
    private SetActivity open(Intent intent) throws InterruptedException {
        SetActivity activity = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.avi);
        assertTrue(waitUntil(() -> loading.getVisibility() != View.VISIBLE));
        return activity;
    }

    /**
     * Creates the folder when needed and writes size zero bytes, so the file is not a readable APK
     * and its length is exactly size.
     */
    private File save(String name, int size) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static ListView list(SetActivity activity) {
        return activity.findViewById(R.id.set_app_lv);
    }

    @Test
    public void settingsIconOpensTheSavedListAndMakesTheFolder() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitUntil(() -> main.findViewById(R.id.avi).getVisibility() != View.VISIBLE));
        main.findViewById(R.id.setting_iv).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), started.getComponent().getClassName());

        // The intent captured from the settings icon opens the screen, which has to create the
        // folder while it loads.
        SetActivity activity = open(started);
        assertTrue(folder.isDirectory());
        assertEquals("保存路径>> " + Environment.getExternalStorageDirectory() + "/提取APP/",
                ((TextView) activity.findViewById(R.id.path_tv)).getText().toString());
        assertEquals(List.of(), rows(list(activity)));

        File small = save("a.apk", 300);
        // 3 * 1024 * 1024 + 5 is 3,145,733 bytes; expected texts come from AppUtils.formatSize, so
        // they follow its format whatever unit it picks.
        File big = save("b.apk", 3 * 1024 * 1024 + 5);
        // A second activity is opened from the same intent, because these files were written after
        // the first one loaded its list.
        List<String> rows = rows(list(open(started)));
        assertEquals(2, rows.size());
        assertTrue(rows.contains("a.apk " + AppUtils.formatSize(small.length())));
        assertTrue(rows.contains("b.apk " + AppUtils.formatSize(big.length())));
    }

    @Test
    public void shareSendsTheSavedFileUri() throws Exception {
        File file = save("a.apk", 10);
        SetActivity activity = open(null);

        pickFromRowMenu(list(activity), "a.apk", 0);

        assertSharedFile(activity, file);
    }

    @Test
    public void infoShowsSizePathAnd24HourDateForAnUnreadableApk() throws Exception {
        File file = save("broken.apk", 2048);
        Calendar written = Calendar.getInstance();
        // Calendar.set keeps the current milliseconds, which the shown date drops; hour 15 checks
        // that the format is 24-hour.
        written.set(2026, Calendar.MARCH, 4, 15, 4, 5);
        assertTrue(file.setLastModified(written.getTimeInMillis()));
        SetActivity activity = open(null);

        pickFromRowMenu(list(activity), "broken.apk", 1);

        ShadowAlertDialog info = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("broken.apk", info.getTitle().toString());
        // 2048 bytes show as 2KB; the zero-filled file can't be parsed as an APK, yet the dialog
        // must still give size, path and date.
        assertEquals("大小:2KB\n路径:" + file.getPath() + "\n创建日期:2026-03-04 15:04:05",
                info.getMessage().toString());
    }

    @Test
    public void deleteAsksFirstAndOnlyOkDeletes() throws Exception {
        File doomed = save("a.apk", 10);
        save("b.apk", 10);
        SetActivity activity = open(null);

        pickFromRowMenu(list(activity), "a.apk", 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A condition that already holds still idles the main looper once, so the work queued by
        // the click runs before the checks.
        waitUntil(() -> true);
        assertTrue(doomed.exists());
        assertEquals(2, rows(list(activity)).size());

        pickFromRowMenu(list(activity), "a.apk", 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        assertFalse(doomed.exists());
        // Only b.apk remains, and 10 bytes display as 10B.
        assertEquals(List.of("b.apk 10B"), rows(list(activity)));
    }

    @Test
    public void backIconClosesTheScreen() throws Exception {
        SetActivity activity = open(null);

        activity.findViewById(R.id.back_iv).performClick();

        assertTrue(activity.isFinishing());
    }
}
