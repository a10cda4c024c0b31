package com.tapsdk.tapad.popup.core;

/**
 * Holds the presenter a builder delegates to; its presence lets dismiss skip the context check.
 */
public class DelegateHolder<T> {
}
