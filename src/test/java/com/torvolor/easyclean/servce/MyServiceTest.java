/*
 * Runs MyService on a faked device: one shadow supplies the running processes and another the
 * private dirty memory for each pid. The test installs a user package and a system package, binds
 * the service for real, sets both listeners on connect and waits for both results. It expects the
 * user app once, even though it has two processes, with memory summed over those processes in
 * bytes. Listeners set later must receive the stored results at once.
 */
package com.torvolor.easyclean.servce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.os.IBinder;
import android.os.Parcel;
import android.text.Html;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.torvolor.easyclean.TestSupport;
import com.torvolor.easyclean.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MyServiceTest.DeviceProcesses.class, MyServiceTest.DeviceMemory.class},
        instrumentedPackages = "com.jaredrummler.android.processes")
public class MyServiceTest {
    // A real pid, used by two of the fake processes and known to the memory shadow.
    private static final int OWN_PID = (int) ProcessHandle.current().pid();

    /**
     * The device's running app processes. A shadow, not Mockito's mockStatic: the service asks
     * from its own thread, and a static mock holds only on the thread that made it.
     */
    @Implements(AndroidProcesses.class)
    public static class DeviceProcesses {
        /**
         * Static, so the service's thread sees what the test set.
         */
        static List<AndroidAppProcess> running;

        @Implementation
        protected static List<AndroidAppProcess> getRunningAppProcesses() {
            return running;
        }
    }

    /** The device's private dirty memory in kB, per pid. */
    @Implements(ActivityManager.class)
    public static class DeviceMemory extends ShadowActivityManager {
        /**
         * Keyed by pid; a pid absent from the map gives null, and unboxing it into
         * otherPrivateDirty throws.
         */
        static final Map<Integer, Integer> PRIVATE_DIRTY_KB = new HashMap<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Returns one MemoryInfo per pid, in the order requested, with only otherPrivateDirty
            // filled in.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPrivateDirty = PRIVATE_DIRTY_KB.get(pids[i]);
            }
            return infos;
        }
    }

    private List<AppInfo> apps;
    private Map<String, Long> sizes;
    private MyService service;

    @Test
    public void reportsRunningUserAppsAndTheirMemory() throws Exception {
        TestSupport.install("com.example.notes", Html.fromHtml("<b>Notes</b>", Html.FROM_HTML_MODE_LEGACY), 0);
        TestSupport.install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        DeviceMemory.PRIVATE_DIRTY_KB.put(OWN_PID, 2048);
        DeviceMemory.PRIVATE_DIRTY_KB.put(1, 1000);
        // notes runs as its main process and as :sync, and the system package shares OWN_PID; the
        // system package must still be left out.
        DeviceProcesses.running = Arrays.asList(process("com.example.notes", OWN_PID),
                process("com.example.notes:sync", 1), process("com.example.system", OWN_PID));

        TestSupport.bindReal(MyService.class);
        Application app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, MyService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((MyService.LocalBinder) binder).getService();
                // Listeners are set on connect, before any result arrives; waitFor then runs the
                // looper until both results come in.
                service.setAppListener(list -> apps = list);
                service.setMemoryListener(map -> sizes = map);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        TestSupport.waitFor(() -> apps != null && sizes != null);

        assertEquals(1, apps.size());
        assertEquals("com.example.notes", apps.get(0).getPackageName());
        assertEquals("Notes", apps.get(0).getAppName());
        // Both notes processes are added: (2048 + 1000) kB × 1024 = 3,121,152 bytes. The system
        // package's process is not counted, even though it shares OWN_PID.
        assertEquals(Map.of("com.example.notes", (2048L + 1000L) * 1024), sizes);

        // Setting the listeners again after loading must hand back the very same objects at once,
        // with no new load.
        final List<AppInfo> loadedApps = apps;
        final Map<String, Long> loadedSizes = sizes;
        apps = null;
        sizes = null;
        service.setAppListener(list -> apps = list);
        service.setMemoryListener(map -> sizes = map);
        assertSame(loadedApps, apps);
        assertSame(loadedSizes, sizes);
    }

    private static AndroidAppProcess process(String name, int pid) {
        // Writes the values in the order the library's parcel creator reads them back;
        // setDataPosition(0) rewinds so that reading starts at the name.
        Parcel parcel = Parcel.obtain();
        parcel.writeString(name);
        parcel.writeInt(pid);
        parcel.writeByte((byte) 0);
        parcel.writeInt(10_000);
        parcel.setDataPosition(0);
        return AndroidAppProcess.CREATOR.createFromParcel(parcel);
    }
}
