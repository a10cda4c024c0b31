package com.tapsdk.tapad.popup.base;

/**
 * Width and height of a custom view, kept as Margin keeps its values.
 */
public class Size {
    int width;
    int height;

    /**
     * Stored as given, with no check on negative or zero values.
     */
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
