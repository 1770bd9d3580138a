/*
 * Holds a running app's name, icon and package name in plain settable fields; the service test
 * expects the name as the package label in plain text, and one entry for a package that runs
 * several processes.
 */
package com.torvolor.easyclean.model;

import android.graphics.drawable.Drawable;

/**
 * A running app: one entry per package.
 */
public class AppInfo {
    private String appName;
    private Drawable icon;
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
