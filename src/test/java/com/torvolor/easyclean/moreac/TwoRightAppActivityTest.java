/*
 * Tests the installed-apps screen from start to end. It installs three packages and binds
 * MagService for real, then expects the list to show the user apps but not the FLAG_SYSTEM one,
 * with one ad view on top. It also checks that uninstall sends ACTION_DELETE for the row's
 * package, and that each ACTION_PACKAGE_REMOVED broadcast drops its row without closing the
 * screen.
 */
package com.torvolor.easyclean.moreac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torvolor.easyclean.R;
import com.torvolor.easyclean.TestSupport;
import com.torvolor.easyclean.model.ApkInfo;
import com.torvolor.easyclean.servce.MagService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwoRightAppActivityTest {

    @Test
    public void listsUserAppsUninstallsAndDropsRemovedRows() throws Exception {
        // A label of styled HTML text checks that the list also copes with a label that is not a
        // plain String.
        TestSupport.install("com.example.notes", Html.fromHtml("<b>Notes</b>", Html.FROM_HTML_MODE_LEGACY), 0);
        TestSupport.install("com.example.maps", "Maps", 0);
        TestSupport.install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        TestSupport.bindReal(MagService.class);
        TwoRightAppActivity activity = Robolectric.buildActivity(TwoRightAppActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.app_list);
        // The adapter is set only after the screen opens, so the looper is run until one appears.
        TestSupport.waitFor(() -> list.getAdapter() != null);

        List<String> packages = packages(list.getAdapter());
        assertTrue(packages.contains("com.example.notes"));
        assertTrue(packages.contains("com.example.maps"));
        assertFalse(packages.contains("com.example.system"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_top).getVisibility());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.lv_top)).getChildCount());

        // packages is a snapshot from before any removal, so its size and its last entry stay
        // fixed for the checks below.
        String first = packages.get(0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_uninstall).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + first, delete.getDataString());

        // The screen must react to the broadcast alone; nothing is really uninstalled.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + first)));
        TestSupport.waitFor(() -> !packages(list.getAdapter()).contains(first));
        assertEquals(packages.size() - 1, list.getAdapter().getCount());
        assertFalse(activity.isFinishing());

        // Removing the last row as well covers the end of the list, after the first removal has
        // shifted it.
        String last = packages.get(packages.size() - 1);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + last)));
        TestSupport.waitFor(() -> !packages(list.getAdapter()).contains(last));
        assertEquals(packages.size() - 2, list.getAdapter().getCount());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.app_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads package names in adapter order; every item is expected to be an ApkInfo.
     */
    private static List<String> packages(ListAdapter adapter) {
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            packages.add(((ApkInfo) adapter.getItem(i)).getPackageName());
        }
        return packages;
    }
}
