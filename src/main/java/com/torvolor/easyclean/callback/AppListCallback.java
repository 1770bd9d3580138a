/*
 * Receives the running apps, one AppInfo per package, once loaded.
 */
package com.torvolor.easyclean.callback;

import com.torvolor.easyclean.model.AppInfo;

import java.util.List;

public interface AppListCallback {
    void onAppListLoaded(List<AppInfo> list);
}
