/*
 * Small Android helpers: one throws unless called on the main looper's thread, and one recycles a
 * bitmap after skipping null and only logging a warning for one already recycled.
 */
package com.veldalin.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public final class AndroidUtils {
    private static Handler mainHandler = null;

    public static void assertMainThread() {
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        if (!mainThread) {
            throw new RuntimeException("Main thread assertion failed");
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                FlipLog.warn("Bitmap is recycled already?");
            } else {
                bitmap.recycle();
            }
        }
    }
}
