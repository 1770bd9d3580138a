/*
 * Holds an installed app's label, icon and package name in plain settable fields; the app screen's
 * test reads the package name from each list item to match uninstall intents and removal
 * broadcasts.
 */
package com.torvolor.easyclean.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the app manager lists it.
 */
public class ApkInfo {
    private String label;
    private Drawable icon;
    private String packageName;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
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
