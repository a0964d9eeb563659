/*
 * Holds one installed package's display data (label, package name, icon and the PackageInfo it
 * came from); the no-argument constructor leaves every field null.
 */
package com.cyrevo.getapp.model;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class AppInfo {
    String label;
    String packageName;
    Drawable icon;
    PackageInfo packageInfo;
    public AppInfo(){}
    public AppInfo(String label, String packageName, Drawable icon, PackageInfo packageInfo) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
        this.packageInfo = packageInfo;
    }
    /**
     * Label and package name getters return an empty string instead of null, so callers can
     * concatenate or compare without a null check.
     */
    public String getLabel() {
        return label==null?"":label;
    }
    public String getPackageName() {
        return packageName==null?"":packageName;
    }
    public Drawable getIcon() {
        return icon;
    }
    public PackageInfo getPackageInfo() {
        return packageInfo;
    }
}
