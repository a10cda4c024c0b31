package com.tapsdk.tapad.popup.core;

import androidx.lifecycle.LifecycleObserver;

/**
 * The shown window of a presenter; observes its Lifecycle until released.
 */
public interface Popup<T> extends LifecycleObserver {
    /**
     * dismissPopup calls this at most once, however often it runs.
     */
    void release();
}
