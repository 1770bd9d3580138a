/*
 * Shows a timed animation screen and then moves on to ThreeEndActivity. onCreate loads a native ad
 * into the bottom container, wires the back button, queues a message that fires after 3500 ms,
 * fades in the snow layout and starts seven endlessly repeating rotation animators. When the
 * message arrives, delayHandler opens ThreeEndActivity and finishes this one, unless onDestroy has
 * already run. onDestroy cancels the running animators and sets the destroyed flag that the
 * handler checks.
 */
package com.torvolor.easyclean.moreac;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvolor.easyclean.R;
import com.torvolor.easyclean.base.BaseActivity;
import com.garrinix.noxiukou.ads.nativead.NativeAdManager;

public class TwoLeftCpuActivity extends BaseActivity {
    private ImageView snowOne;
    private ImageView snowTwo;
    private ImageView snowThree;
    private ImageView snowFour;
    private RelativeLayout snowLayout;
    private ImageView snowRotation;
    private ObjectAnimator rotationAnimator;
    private ObjectAnimator snowOneAnimator;
    private ObjectAnimator snowSixAnimator;
    private ObjectAnimator snowTwoAnimator;
    private ObjectAnimator snowThreeAnimator;
    private ObjectAnimator snowFourAnimator;
    private ObjectAnimator snowFiveAnimator;

    private ImageView snowFive;
    private ImageView snowSix;
    /**
     * Lifecycle flag shared with delayHandler: 0 while the screen is alive, 1 once onDestroy has
     * run. The queued message is never removed from the handler, so this flag is what keeps it
     * from opening the next screen after the user has left with Back.
     */
    private int destroyed = 0;
    /**
     * Built without a Looper, so it binds to the looper of the constructing thread, which is the
     * main thread when the system creates the activity. handleMessage ignores what the message
     * holds; any message leads to the navigation.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only move on to the result screen if this activity is still alive
            if (destroyed == 0) {
                Intent intent = new Intent(TwoLeftCpuActivity.this, ThreeEndActivity.class);
                intent.putExtra("three", 3);
                startActivity(intent);
                // Finishing after startActivity takes this screen off the back stack, so Back on
                // the result screen does not return to the animation.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_left_cpu);
        RelativeLayout container = findViewById(R.id.bottom_ll_cpu);
        NativeAdManager.getInstance().showAd(this, container);
        findViewById(R.id.iv_cpu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Starts the 3.5 s countdown before any animation is set up. The 1500 ms fade ends well
        // before it fires, while the spinning images keep turning until it does.
        delayHandler.sendEmptyMessageDelayed(0, 3500);
        snowOne = findViewById(R.id.snow_one);
        snowTwo = findViewById(R.id.snow_two);
        snowThree = findViewById(R.id.snow_three);
        snowFour = findViewById(R.id.snow_four);
        snowFive = findViewById(R.id.snow_five);
        snowSix = findViewById(R.id.snow_six);

        snowLayout = findViewById(R.id.rl_snow);
        snowRotation = findViewById(R.id.snow_rotation);
        // One full turn every 1000 ms, repeated forever. The linear interpolator keeps the speed
        // constant, and since 360 degrees looks the same as 0, each repeat starts without a
        // visible jump.
        rotationAnimator = ObjectAnimator.ofFloat(snowRotation, "rotation", 0, 360);
        rotationAnimator.setDuration(1000);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.start();
        // A local, one-shot animator that ends on its own after 1500 ms, so it is not kept in a
        // field or cancelled in onDestroy. Only onAnimationStart acts, making the layout VISIBLE
        // as alpha starts from 0; the other callbacks are empty.
        ObjectAnimator visAnimator = ObjectAnimator.ofFloat(snowLayout, "alpha", 0f, 1f);
        visAnimator.setDuration(1500);
        visAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                snowLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        visAnimator.start();

        // Each snow image spins with its own period (2000, 1300, 1500, 1000, 800 and 1700 ms), so
        // the images drift out of step: the 800 ms image turns at 450 degrees per second, the 2000
        // ms one at 180.
        snowOneAnimator = ObjectAnimator.ofFloat(snowOne, "rotation", 0, 360);
        snowOneAnimator.setDuration(2000);
        snowOneAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        snowOneAnimator.setInterpolator(new LinearInterpolator());
        snowOneAnimator.start();

        snowSixAnimator = ObjectAnimator.ofFloat(snowSix, "rotation", 0, 360);
        snowSixAnimator.setDuration(1300);
        snowSixAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        snowSixAnimator.setInterpolator(new LinearInterpolator());
        snowSixAnimator.start();
        snowTwoAnimator = ObjectAnimator.ofFloat(snowTwo, "rotation", 0, 360);
        snowTwoAnimator.setDuration(1500);
        snowTwoAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        snowTwoAnimator.setInterpolator(new LinearInterpolator());
        snowTwoAnimator.start();
        snowThreeAnimator = ObjectAnimator.ofFloat(snowThree, "rotation", 0, 360);
        snowThreeAnimator.setDuration(1000);
        snowThreeAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        snowThreeAnimator.setInterpolator(new LinearInterpolator());
        snowThreeAnimator.start();

        snowFourAnimator = ObjectAnimator.ofFloat(snowFour, "rotation", 0, 360);
        snowFourAnimator.setDuration(800);
        snowFourAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        snowFourAnimator.setInterpolator(new LinearInterpolator());
        snowFourAnimator.start();
        snowFiveAnimator = ObjectAnimator.ofFloat(snowFive, "rotation", 0, 360);
        snowFiveAnimator.setDuration(1700);
        snowFiveAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        snowFiveAnimator.setInterpolator(new LinearInterpolator());
        snowFiveAnimator.start();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Infinite animators never end by themselves, so each one still running is cancelled here.
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
        }
        if (snowOneAnimator != null && snowOneAnimator.isRunning()) {
            snowOneAnimator.cancel();
        }
        if (snowTwoAnimator != null && snowTwoAnimator.isRunning()) {
            snowTwoAnimator.cancel();
        }
        if (snowThreeAnimator != null && snowThreeAnimator.isRunning()) {
            snowThreeAnimator.cancel();
        }
        if (snowFourAnimator != null && snowFourAnimator.isRunning()) {
            snowFourAnimator.cancel();
        }
        if (snowFiveAnimator != null && snowFiveAnimator.isRunning()) {
            snowFiveAnimator.cancel();
        }
        if (snowSixAnimator != null && snowSixAnimator.isRunning()) {
            snowSixAnimator.cancel();
        }
        // From here on, a late message to delayHandler is discarded instead of starting
        // ThreeEndActivity.
        if (destroyed == 0) {
            destroyed = 1;
        }
    }
}
