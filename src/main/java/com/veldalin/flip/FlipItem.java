package com.veldalin.flip;

import android.graphics.Bitmap;

/**
 * An item that holds a picture; it is empty while it holds none or its picture is recycled.
 */
public class FlipItem {
    private final Bitmap bitmap;

    public FlipItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isEmpty() {
        return bitmap == null || bitmap.isRecycled();
    }
}
