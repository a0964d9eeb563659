/*
 * Robolectric tests that drive the app-list screen. Each test registers fake packages with
 * TestSupport.install before launch, so they exist when the list first loads. It then launches
 * MainActivity, waits until the avi view stops being visible, and checks rows, toasts, dialogs and
 * started intents. Outcomes that arrive later are polled with waitUntil, which idles the main
 * looper between checks. The permission test answers the activity's requests by hand, because
 * Robolectric records them as activities started for result.
 */
package com.cyrevo.getapp;

import static com.cyrevo.getapp.TestSupport.assertSharedFile;
import static com.cyrevo.getapp.TestSupport.install;
import static com.cyrevo.getapp.TestSupport.pickFromRowMenu;
import static com.cyrevo.getapp.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds the activity through create, start and resume, then polls until avi is no longer
     * visible; assertTrue fails the test if loading has not ended within waitUntil's five seconds.
     */
    private MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View loading = activity.findViewById(R.id.avi);
        assertTrue(waitUntil(() -> loading.getVisibility() != View.VISIBLE));
        return activity;
    }

    private static List<String> rows(MainActivity activity) {
        return TestSupport.rows(activity.findViewById(R.id.applv));
    }

    @Test
    public void launchListsInstalledNonSystemApps() throws Exception {
        install("Alpha", "com.example.alpha", false, null);
        install("Beta", "org.sample.beta", false, null);
        // Settings carries FLAG_SYSTEM, so it must be left out; the three-row count below depends
        // on that.
        install("Settings", "com.android.settings", true, null);

        MainActivity activity = launch();

        // The app itself is installed and not a system app, so it is listed too.
        List<String> rows = rows(activity);
        assertEquals(rows.toString(), 3, rows.size());
        assertTrue(rows.toString(), rows.containsAll(List.of(
                "GetApp com.cyrevo.getapp", "Alpha com.example.alpha", "Beta org.sample.beta")));
        // The header counts the three listed rows, not the four packages the package manager
        // knows.
        assertEquals("App列表（3)", ((TextView) activity.findViewById(R.id.app_num)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.avi).getVisibility());
    }

    /**
     * Fills size bytes from a Random seeded with 7, so the content is the same on every run, and
     * overwrites base.apk in the app's cache directory.
     */
    private static File writeApk(int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(7).nextBytes(bytes);
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "base.apk");
        Files.write(apk.toPath(), bytes);
        return apk;
    }

    @Test
    public void searchNarrowsByLabelOrPackageAndBackRestoresTitle() throws Exception {
        install("Alpha", "com.example.alpha", false, null);
        install("Beta", "org.sample.beta", false, null);
        MainActivity activity = launch();
        View searchBar = activity.findViewById(R.id.search_rl);
        View title = activity.findViewById(R.id.rl_title);
        EditText key = activity.findViewById(R.id.search_edit);

        activity.findViewById(R.id.search_button).performClick();
        assertEquals(View.VISIBLE, searchBar.getVisibility());
        assertEquals(View.GONE, title.getVisibility());

        // Rows are read right after setText with no looper idle, so the list has to change within
        // the text-change callback itself.
        key.setText("Alpha");
        assertEquals(List.of("Alpha com.example.alpha"), rows(activity));
        // "sample" occurs only in Beta's package name, which shows that matching covers packages
        // as well as labels.
        key.setText("sample");
        assertEquals(List.of("Beta org.sample.beta"), rows(activity));
        key.setText("");
        assertEquals(3, rows(activity).size());

        // Text is left typed before going back, to show that back clears it and restores the
        // unfiltered list.
        key.setText("Beta");
        activity.findViewById(R.id.search_back).performClick();
        assertEquals("", key.getText().toString());
        assertEquals(View.GONE, searchBar.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void extractCopiesTheApkToTheSaveFolder() throws Exception {
        // 1536 * 1024 is 1,572,864 bytes of seeded data, compared byte for byte with the copy
        // below.
        File apk = writeApk(1536 * 1024);
        install("Gamma", "com.example.gamma", false, apk);
        // Delta points at a path that does not exist, to drive the failure branch later in this
        // test.
        install("Delta", "com.example.delta", false, new File("/nonexistent/base.apk"));
        MainActivity activity = launch();

        pickFromRowMenu(activity.findViewById(R.id.applv), "Gamma", 0);

        assertTrue(ShadowToast.showedToast("正在提取>>>Gamma"));
        assertTrue(waitUntil(() -> ShadowToast.showedToast("<<<\u63d0\u53d6\u5b8c\u6210>>>")));
        // The copy is named after the label Gamma, not the package, inside 提取APP under external
        // storage.
        File copy = new File(Environment.getExternalStorageDirectory(), "提取APP/Gamma.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(copy.toPath()));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());

        // An APK that can't be read is reported, and no dialog is left up.
        pickFromRowMenu(activity.findViewById(R.id.applv), "Delta", 0);
        assertTrue(waitUntil(() -> ShadowToast.showedToast("<<<\u63d0\u53d6\u5931\u8d25>>>")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareSendsTheApkUri() throws Exception {
        File apk = writeApk(64);
        install("Gamma", "com.example.gamma", false, apk);
        MainActivity activity = launch();

        // Item 1 of the row menu shares; assertSharedFile expects a file Uri of Gamma's sourceDir,
        // the base.apk written above.
        pickFromRowMenu(activity.findViewById(R.id.applv), "Gamma", 1);

        assertSharedFile(activity, apk);
    }

    @Test
    public void firstBackPressOnlyShowsAToast() throws Exception {
        MainActivity activity = launch();

        // Only ACTION_DOWN is sent; the first press must produce a toast and leave the activity
        // open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** Answers the pending permission request with a refusal, as the framework delivers it. */
    private static void refuse(MainActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED});
        // receiveResult matches request.intent to its recorded request code, so the activity's
        // permission callback sees WRITE_EXTERNAL_STORAGE denied.
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, answer);
    }

    @Test
    public void refusedPermissionIsAskedForOnceMore() throws Exception {
        MainActivity activity = launch();
        // An interrupted request comes back with no results and is let go.
        ShadowActivity shadow = shadowOf(activity);
        // peek leaves the request queued, so refuse() below answers that same request; a null data
        // Intent carries no permission results.
        shadow.receiveResult(shadow.peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());

        refuse(activity);
        long refusedAt = System.currentTimeMillis();
        assertEquals("请允许储存权限，以保证app正常运行", ShadowToast.getTextOfLatestToast());
        // No request follows the refusal at once; one appears only after waiting.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertTrue(waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        // At least 1900 ms must pass, so the renewed request comes after a delay and is not sent
        // immediately.
        assertTrue(System.currentTimeMillis() - refusedAt >= 1900);

        refuse(activity);
        // A condition that never holds makes waitUntil run its full five seconds; no third request
        // may then be queued, so a second refusal ends the asking.
        waitUntil(() -> false);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }
}
