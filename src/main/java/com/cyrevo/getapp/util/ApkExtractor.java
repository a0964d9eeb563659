/*
 * Copies an installed app's APK into a fixed folder on external storage while a horizontal
 * progress dialog shows the bytes copied. extractApp stores the context and package manager in
 * static fields, builds the target path and starts a CopyTask on a new thread. That thread sets
 * maxProgress and posts numbered messages to the static handler, which creates, advances and
 * dismisses the dialog and shows toasts. Message 0 must be handled before any 2, because it
 * creates the dialog the later messages update. All state is static, so every extraction uses the
 * same context, dialog and fields.
 */
package com.cyrevo.getapp.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cyrevo.getapp.R;
import com.cyrevo.getapp.model.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class ApkExtractor {

    /**
     * Set on each extractApp call; the handler uses it for the dialog and the toasts.
     */
    private static Context context;
    private static PackageManager packageManager;

    private static ProgressDialog progressDialog;

    /**
     * Written by the copy thread just before it posts message 0, then read by the handler when it
     * builds the dialog; it holds the file size in bytes.
     */
    private static int maxProgress;
    /**
     * The handler reads the delta from the message's arg1, not from this field.
     */
    private static int progressDelta;

    private static String saveDir;

    static {
        // Ends with a separator, so a file name can be appended directly.
        saveDir = Environment.getExternalStorageDirectory().toString() + "/\u63d0\u53d6APP/";
    }

    /**
     * These helpers read packageManager, so extractApp must set it before they run.
     */
    private static Drawable loadIcon(PackageInfo packageInfo) {
        return packageInfo.applicationInfo.loadIcon(packageManager);
    }

    private static String loadLabel(PackageInfo packageInfo) {
        return packageInfo.applicationInfo.loadLabel(packageManager).toString();
    }

    private static String getPackageName(PackageInfo packageInfo) {
        return packageInfo.packageName;
    }

    private static String getSourceDir(PackageInfo packageInfo) {
        return packageInfo.applicationInfo.sourceDir;
    }

    /**
     * Message codes: 0 shows the dialog sized to maxProgress, 1 dismisses it and shows a toast,
     * 2 adds the progressDelta that the message carries, and 3 dismisses any dialog and shows a
     * failure toast.
     */
    private static Handler handler = new Handler() {
        // Created with the no-argument constructor, the handler runs on the looper of the thread
        // that first loads this class, so dialog and toast work happens there and not on the copy
        // thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showProgressDialog(maxProgress);
                    break;
                case 1:
                    progressDialog.dismiss();
                    Toast.makeText(context, "<<<\u63d0\u53d6\u5b8c\u6210>>>", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    progressDialog.incrementProgressBy(msg.arg1);
                    break;
                case 3:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, "<<<\u63d0\u53d6\u5931\u8d25>>>", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    private static class CopyTask implements Runnable {

        private String sourcePath;
        private String targetPath;
        private String appName;

        public CopyTask(String sourcePath, String targetPath, String appName) {
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
            this.appName = appName;
        }

        @Override
        public void run() {
            // Runs on its own thread and talks to the UI only through handler messages.
            try {
                int progress = 0;

                // mkdirs also creates any missing parent folders.
                if (!new File(saveDir).exists()) {
                    new File(saveDir).mkdirs();
                }

                // An existing file with the same name is deleted first, so extracting the same app
                // again overwrites it.
                File file = new File(targetPath);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                FileInputStream fileInputStream = new FileInputStream(new File(sourcePath));
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                FileChannel inChannel = fileInputStream.getChannel();
                FileChannel outChannel = fileOutputStream.getChannel();

                // Example: a 2.5 MB APK gives 2621440, which becomes the dialog's maximum.
                maxProgress = (int) inChannel.size();
                handler.sendEmptyMessage(0);

                // Copy in chunks of at most 1 MB, reporting progress to the handler
                while (inChannel.position() != inChannel.size()) {
                    // Each chunk waits 25 ms, so a 10 MB file takes at least 250 ms.
                    Thread.sleep(25);
                    // The delta is taken before the chunk is copied, so each message carries the
                    // previous chunk's bytes; for 2621440 bytes the three messages carry 0,
                    // 1048576 and 1048576.
                    progressDelta = (int) (inChannel.position() - progress);
                    handler.sendMessage(handler.obtainMessage(2, progressDelta, 0));
                    progress = (int) inChannel.position();

                    int length;
                    // For the last chunk of a 2621440-byte file, 524288 bytes remain, which is
                    // under 1048576, so length is 524288.
                    if ((inChannel.size() - inChannel.position()) < 1024 * 1024) {
                        length = (int) (inChannel.size() - inChannel.position());
                    } else {
                        length = 1024 * 1024;
                    }
                    // transferTo with an explicit position does not move the source channel's
                    // position, so the next line advances it; without that the loop condition
                    // would never become false.
                    inChannel.transferTo(inChannel.position(), length, outChannel);
                    inChannel.position(inChannel.position() + length);
                }

                inChannel.close();
                outChannel.close();
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                Log.e("zhouyj", e.toString());
                handler.sendEmptyMessage(3);
            }
        }
    }


    public static void extractApp(AppInfo app, Context context) {

        // These statics are read later by the handler and the label helpers.
        ApkExtractor.context = context;
        packageManager = context.getPackageManager();

        PackageInfo packageInfo = app.getPackageInfo();

        String sourcePath = getSourceDir(packageInfo);
        String targetPath;

        // A non-system app is saved under its label, for example "Notes" becomes saveDir +
        // "Notes.apk".
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            String appName = loadLabel(packageInfo);
            targetPath = saveDir + appName + ".apk";
            new Thread(new CopyTask(sourcePath, targetPath, appName)).start();
        } else {

            // Example: /system/app/Foo/Foo.apk gives dirPath /system/app/Foo, preName Foo, and
            // odex paths /system/app/Foo.odex, /system/app/Foo/oat/arm/Foo.odex and
            // /system/app/Foo/oat/arm64/Foo.odex. The file name must contain ".apk", or substring
            // gets -1 and throws on the calling thread.
            String dirPath = new File(sourcePath).getParent();
            String fileName = new File(sourcePath).getName();
            String preName = fileName.substring(0, fileName.indexOf(".apk"));
            // If any of these files exists, the method returns without starting a thread or
            // posting any message.
            String odexPath1 = new File(dirPath).getParent() + File.separator + preName + ".odex";
            String odexPath2 = dirPath + File.separator + "oat/arm" + File.separator + preName + ".odex";
            String odexPath3 = dirPath + File.separator + "oat/arm64" + File.separator + preName + ".odex";

            // System apps are only copied when no separate odex file exists for them
            if (!(new File(odexPath1).exists() || new File(odexPath2).exists() || new File(odexPath3).exists())) {

                String appName = loadLabel(packageInfo);
                // When the label equals the package name, the APK's base name is used instead; in
                // the example above that gives "Foo.apk".
                if (loadLabel(packageInfo).equals(getPackageName(packageInfo))) {
                    appName = preName;
                }

                targetPath = saveDir + appName + ".apk";
                new Thread(new CopyTask(sourcePath, targetPath, appName)).start();

            }
        }
    }

    /**
     * Runs on the handler's thread for message 0 and replaces any earlier dialog reference.
     */
    private static void showProgressDialog(int maxProgress) {

        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be cancelled, so only message 1 or 3 closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIcon(R.mipmap.logo);
        // A blank number format hides the byte counts and leaves only the percentage.
        progressDialog.setProgressNumberFormat(" ");
        progressDialog.setTitle("\u63d0\u53d6\u4e2d");
        progressDialog.setMax(maxProgress);

        com.norvetra.log.Logger.log("eee","\u663e\u793a\u5f39\u7a97");

        progressDialog.show();
    }
}
