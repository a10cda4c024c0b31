package com.tapsdk.tapad.internal;

import android.app.Activity;

/**
 * Told of the Activity a popup builder is attached to.
 */
public interface ActivityHook {
    /**
     * Receives each Activity passed to the builder's attachActivity, in call order.
     */
    void attach(Activity activity);
}
