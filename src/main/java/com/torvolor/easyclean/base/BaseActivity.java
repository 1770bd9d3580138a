/*
 * Common parent of the app's screens; adds nothing to Activity.
 */
package com.torvolor.easyclean.base;

import android.app.Activity;

public class BaseActivity extends Activity {
}
