/*
 * Drives the CPU cooler screen with the main looper's clock: after setup it must show the snow
 * view and one ad, launch ThreeEndActivity with three = 3 between 3.4 s and 3.6 s and finish, and
 * launch nothing if the user backs out first.
 */
package com.torvolor.easyclean.moreac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvolor.easyclean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TwoLeftCpuActivityTest {

    @Before
    public void framesFollowTheClock() {
        // Otherwise Robolectric runs the endless snow animations ahead of the clock, past 3.5 s.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void coolsThenOpensTheCpuResult() {
        TwoLeftCpuActivity activity = Robolectric.buildActivity(TwoLeftCpuActivity.class).setup().get();
        // The snow view is visible as soon as setup returns.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_snow).getVisibility());
        ViewGroup ad = (ViewGroup) activity.findViewById(R.id.bottom_ll_cpu);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The ad container holds exactly one child after setup.
        assertEquals(1, ad.getChildCount());

        // 3.4 s is just short of the delay and 3.6 s in total is just past it, so the launch is
        // pinned to that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreeEndActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("three", 0));
        // The screen finishes itself as it opens the result.
        assertTrue(activity.isFinishing());
        // Building ThreeEndActivity from the captured intent checks that the extra leads to the
        // CPU text.
        ThreeEndActivity result = Robolectric.buildActivity(ThreeEndActivity.class, next).setup().get();
        assertEquals(result.getString(R.string.cpu_cooled),
                ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void backBeforeTheDelayOpensNothing() {
        ActivityController<TwoLeftCpuActivity> controller = Robolectric.buildActivity(TwoLeftCpuActivity.class).setup();
        // Back finishes the screen; after it is destroyed, the test expects nothing to start, even
        // 3.6 s later, past the delay.
        controller.get().findViewById(R.id.iv_cpu_back).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
