/*
 * Android helpers for popups: checking that a context is still usable, running work on the main
 * thread, and reading dimensions in pixels.
 */
package com.tapsdk.tapad.popup.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UiUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private UiUtils() {
    }

    /**
     * False for null and for an Activity that is finishing or destroyed.
     */
    public static boolean isContextValid(Context context) {
        // A non-Activity context, such as the application, is valid whenever it is non-null.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; from any other
        // thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        // Always posted, even when called on the main thread.
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static int dimenToPx(Context context, int res) {
        return context.getResources().getDimensionPixelSize(res);
    }
}
