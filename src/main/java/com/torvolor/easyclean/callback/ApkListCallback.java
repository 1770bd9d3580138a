/*
 * Receives the installed apps, as ApkInfo items, once they are loaded.
 */
package com.torvolor.easyclean.callback;

import com.torvolor.easyclean.model.ApkInfo;

import java.util.List;

public interface ApkListCallback {
    void onApkListLoaded(List<ApkInfo> list);
}
