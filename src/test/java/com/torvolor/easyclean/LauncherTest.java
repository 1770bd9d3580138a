/*
 * Opens each launcher activity in the manifest with a launcher intent under Robolectric, waits
 * until every ListView on it has an adapter, and then prints its visible texts and list rows.
 * MagService is bound for real first, so a screen that binds to it gets the service's own binder.
 * The assertion expects exactly two launcher screens.
 */
package com.torvolor.easyclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvolor.easyclean.servce.MagService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: opens each launcher screen of the manifest, as the launcher would, and prints what
 * it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void opensEachLauncherScreen() throws Exception {
        // Frames follow the clock, so a screen is shown as it is when it opens.
        ShadowChoreographer.setPaused(true);
        TestSupport.bindReal(MagService.class);
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // setPackage limits the query to this app's own launcher screens.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> screens = packageManager.queryIntentActivities(launcher, 0);
        // Fails as soon as a launcher screen is added to or removed from the manifest.
        assertEquals(2, screens.size());
        for (ResolveInfo screen : screens) {
            // Keeps the launcher action and category but makes the intent explicit, so each screen
            // receives what a launcher would send it.
            Intent intent = new Intent(launcher).setClassName(screen.activityInfo.packageName, screen.activityInfo.name);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(screen.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            final View content = activity.findViewById(android.R.id.content);
            // Checks only views below the content root; a screen with no ListView passes at once.
            TestSupport.waitFor(() -> listsLoaded(content));
            System.out.println("== " + screen.loadLabel(packageManager));
            print(content);
            // A screen that finishes itself at start fails here.
            assertFalse(activity.isFinishing());
        }
    }

    /**
     * True when every ListView in the tree has an adapter; other leaves count as loaded, and the
     * search stops at the first list without one.
     */
    private static boolean listsLoaded(View view) {
        if (view instanceof ListView) {
            return ((ListView) view).getAdapter() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!listsLoaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Prints the visible texts, one a line, and a list's rows, one a line. */
    private static void print(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        for (String text : texts) {
            System.out.println(text);
        }
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped together with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Rows are built from the adapter, so rows off screen print too; the texts of each row
            // are joined with " | ".
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                List<String> row = new ArrayList<>();
                collect(list.getAdapter().getView(i, null, list), row);
                texts.add("  row: " + String.join(" | ", row));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
