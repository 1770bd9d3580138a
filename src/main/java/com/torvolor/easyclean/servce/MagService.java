/*
 * Scans installed packages on a background thread started in onCreate and keeps the non-system
 * ones as ApkInfo entries with label, icon and package name. Bound clients reach the service
 * through LocalBinder and register one ApkListCallback with setListener. The finished list reaches
 * that callback on the main thread, either from the post at the end of the scan or straight from
 * setListener if the scan is already done.
 */
package com.torvolor.easyclean.servce;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.torvolor.easyclean.App;
import com.torvolor.easyclean.callback.ApkListCallback;
import com.torvolor.easyclean.model.ApkInfo;

import java.util.ArrayList;
import java.util.List;

public class MagService extends Service {
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written only in the main-looper runnable, after appList has been fully built on the worker
     * thread.
     */
    private boolean loaded = false;
    private List<ApkInfo> appList;
    private ApkListCallback listener;
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public MagService getService() {
            return MagService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = MagService.this.getPackageManager();
                List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
                appList = new ArrayList<>();
                for (int i = 0; i < packageInfos.size(); i++) {
                    PackageInfo info = packageInfos.get(i);
                    // Packages with the FLAG_SYSTEM bit set are left out; any non-zero result of
                    // the mask means the bit is present.
                    boolean isSystemApp = ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0);
                    if (!isSystemApp) {
                        String packageName = info.packageName;
                        PackageManager appPackageManager = App.getInstance().getPackageManager();
                        try {
                            // A package that cannot be found here is skipped after its stack trace
                            // is printed, and the loop goes on.
                            ApplicationInfo applicationInfo = appPackageManager.getApplicationInfo(packageName, 0);
                            ApkInfo apkInfo = new ApkInfo();
                            apkInfo.setLabel(applicationInfo.loadLabel(appPackageManager).toString());
                            apkInfo.setIcon(applicationInfo.loadIcon(appPackageManager));
                            apkInfo.setPackageName(packageName);
                            appList.add(apkInfo);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The result is posted to the main looper so the listener can touch views. A null
                // listener simply gets nothing here. loaded is set there too, so setListener never
                // sees it before this delivery and the list reaches a listener once.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loaded = true;
                        if (listener != null)
                            listener.onApkListLoaded(appList);
                    }
                });

            }
        }).start();
    }
    /**
     * Keeps only the latest listener. If loaded is already true, the list is delivered at once on
     * the caller's thread; otherwise the listener waits for the scan's post.
     */
    public void setListener(ApkListCallback listener) {
        this.listener = listener;
        if (loaded) listener.onApkListLoaded(appList);
    }
}
