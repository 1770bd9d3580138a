/*
 * Shows the outcome of a finished job: onCreate inflates activity_three_end and sets tv_result
 * from the intent's int extra "three".
 */
package com.torvolor.easyclean.moreac;

import android.os.Bundle;
import android.widget.TextView;

import com.torvolor.easyclean.R;
import com.torvolor.easyclean.base.BaseActivity;

/**
 * Result screen. The extra "three" tells which job finished; 3 is the CPU cooler.
 */
public class ThreeEndActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_end);
        TextView resultView = findViewById(R.id.tv_result);
        // A missing extra reads as 0, so any caller that passes something other than 3, or nothing
        // at all, gets the generic done text.
        if (getIntent().getIntExtra("three", 0) == 3) {
            resultView.setText(R.string.cpu_cooled);
        } else {
            resultView.setText(R.string.done);
        }
    }
}
