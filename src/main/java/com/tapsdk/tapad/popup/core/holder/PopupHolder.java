package com.tapsdk.tapad.popup.core.holder;

/**
 * Holds a popup's views for its presenter.
 */
public class PopupHolder<T> {
}
