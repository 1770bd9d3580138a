/*
 * Collects running app processes through AndroidProcesses on a background thread started in
 * onCreate and keeps those of non-system packages. collectRunningApps builds two results: a list
 * with one AppInfo per package in first-seen order, and a map from package name to the summed
 * private dirty memory of its processes, in bytes. Both go together on the main thread to
 * whichever listener is set. setAppListener and setMemoryListener deliver at once if loading has
 * finished.
 */
package com.torvolor.easyclean.servce;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.torvolor.easyclean.App;
import com.torvolor.easyclean.callback.AppListCallback;
import com.torvolor.easyclean.callback.SizeMapCallback;
import com.torvolor.easyclean.model.AppInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyService extends Service {
    Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded = false;
    private List<AppInfo> appList;
    private AppListCallback appListener;
    private SizeMapCallback memoryListener;
    /**
     * Presence of a key doubles as the already-listed check, which keeps appList at one entry per
     * package.
     */
    private Map<String, Long> memoryUsage;
    /**
     * Carries each process's size from the memory read to the map update. It is reused for every
     * process and set to 0 when reading the stats throws IOException, so a failed read adds
     * nothing rather than the previous process's size.
     */
    private long processMemory;
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
                ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                appList = new ArrayList<>();
                memoryUsage = new HashMap<>();
                // Both collections are created just before this worker thread fills them;
                // listeners only receive them from the post below, which also sets loaded.
                collectRunningApps(activityManager, processes);
                onLoadFinished();
                // Both results are delivered together on the main thread. Either listener may
                // still be null at this point. loaded is set there too, so a listener set before
                // this delivery is not served twice.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loaded = true;
                        if (appListener != null) appListener.onAppListLoaded(appList);
                        if (memoryListener != null) memoryListener.onSizesComputed(memoryUsage);
                    }
                });
            }
        }).start();
    }
    private void collectRunningApps(ActivityManager activityManager, List<AndroidAppProcess> processes) {
        for (int i = 0; i < processes.size(); i++) {
            AndroidAppProcess process = processes.get(i);
            try {
                // If the package cannot be resolved, NameNotFoundException skips this process
                // through the outer catch.
                PackageInfo packageInfo = process.getPackageInfo(App.getInstance(), 0);
                String packageName = packageInfo.packageName;
                try {
                    int pid = process.stat().getPid();
                    // The pid array holds one process, so the result has one entry. For example,
                    // 2,048 kB of private dirty memory becomes 2,097,152 bytes.
                    android.os.Debug.MemoryInfo memInfo = activityManager.getProcessMemoryInfo(new int[]{pid})[0];
                    // Private dirty memory is reported in kB
                    processMemory = memInfo.getTotalPrivateDirty() * 1024;
                } catch (IOException e) {
                    e.printStackTrace();
                    processMemory = 0;
                }
                App.getInstance().getPackageManager().getApplicationInfo(packageName, 0);
                boolean isSystemApp = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0);
                if (!isSystemApp) {
                    // Two processes of one package reporting 10,240 kB and 5,120 kB give one list
                    // entry and a map value of 10,485,760 + 5,242,880 = 15,728,640 bytes.
                    if (!memoryUsage.containsKey(packageName)) {
                        PackageManager packageManager = App.getInstance().getPackageManager();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                        AppInfo appInfo = new AppInfo();
                        appInfo.setAppName(applicationInfo.loadLabel(packageManager).toString());
                        appInfo.setIcon(applicationInfo.loadIcon(packageManager));
                        appInfo.setPackageName(packageName);
                        appList.add(appInfo);
                        memoryUsage.put(packageName, processMemory);
                    } else {
                        long packageMemory = memoryUsage.get(packageName);
                        packageMemory += processMemory;
                        memoryUsage.put(packageName, packageMemory);
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Keeps one listener; if the results have already been delivered, the list is passed at once
     * on the caller's thread.
     */
    public void setAppListener(AppListCallback listener) {
        this.appListener = listener;
        if (loaded) listener.onAppListLoaded(appList);
    }
    /**
     * Same pattern for the memory map; a listener set before loading finishes is served by the
     * post in onCreate.
     */
    public void setMemoryListener(SizeMapCallback listener) {
        this.memoryListener = listener;
        if (loaded) listener.onSizesComputed(memoryUsage);
    }
    private void onLoadFinished() {
    }
}
