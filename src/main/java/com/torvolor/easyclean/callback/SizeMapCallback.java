package com.torvolor.easyclean.callback;

import java.util.Map;

/**
 * Gets the bytes used by each package, keyed by package name.
 */
public interface SizeMapCallback {
    void onSizesComputed(Map<String, Long> sizes);
}
