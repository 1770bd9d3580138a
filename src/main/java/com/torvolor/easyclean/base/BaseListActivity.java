package com.torvolor.easyclean.base;

/**
 * Base of the list screens. The list is a plain ListView with its own id, so this is not a
 * ListActivity.
 */
public class BaseListActivity extends BaseActivity {
}
