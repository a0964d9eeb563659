/*
 * Static helpers built on PackageManager and the file system: they list non-system installed
 * packages as AppInfo objects, read the icon from an APK file, format byte counts and delete a
 * file tree. The methods share no state; the ones that take a Context use it only to reach the
 * PackageManager.
 */
package com.cyrevo.getapp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.cyrevo.getapp.model.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    public static List<AppInfo> listInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<AppInfo> result = new ArrayList<AppInfo>();
        for (PackageInfo p : packages) {
            int systemFlag = p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
            // flags & FLAG_SYSTEM is either 0 or the positive flag value, so this keeps only
            // non-system packages and loads each one's label and icon right away.
            if (0 >= systemFlag) {
                AppInfo appInfo = new AppInfo(p.applicationInfo.loadLabel(pm).toString(),p.packageName,p.applicationInfo.loadIcon(pm),p);
                result.add(appInfo);
            }
        }
        return result;
    }

    public static Drawable loadApkIcon(Context context,String filePath){
        Drawable icon = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(filePath,PackageManager.GET_ACTIVITIES);
        if (info != null){
            ApplicationInfo applicationInfo = info.applicationInfo;
            // Points the archive's ApplicationInfo at the file so loadIcon reads resources from
            // it; the result stays null when the archive cannot be parsed or loading runs out of
            // memory.
            applicationInfo.sourceDir = filePath;
            applicationInfo.publicSourceDir = filePath;
            try{
                icon = applicationInfo.loadIcon(pm);
            }catch (OutOfMemoryError e){
                Log.e("ApkIconLoader",e.toString());
            }
        }
        return icon;
    }

    /**
     * Integer division truncates: 1572864 gives "1MB", 1536 gives "1KB" and 512 gives "512B"; a
     * null size throws when it is unboxed.
     */
    public static String formatSize(Long size){
        if (size >= 1024 * 1024) {
            return size / (1024 * 1024) + "MB";
        } else if (size >= 1024) {
            return size / (1024) + "KB";
        } else if (size < 1024) {
            return size + "B";
        } else {
            return "0KB";
        }
    }
    /**
     * Deletes children before their directory and returns true whenever the path existed, whether
     * or not each delete succeeded; a null listFiles result counts as an empty directory.
     */
    public static boolean deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0, count = files == null ? 0 : files.length; i < count; i++) {
                    deleteRecursively(files[i]);
                }
            }
            file.delete();
            return true;
        } else {
            return false;
        }
    }
}
