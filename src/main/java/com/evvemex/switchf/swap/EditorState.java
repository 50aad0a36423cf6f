package com.evvemex.switchf.swap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * What the editor shows and where: the picture is centred on centerX, centerY and scaled by
 * scale, turned by angle.
 */
public class EditorState {

    /**
     * image is the editor's current picture; bitmap is the one the crop tool cuts and
     * resultBitmap the one the result screen shows, both taken from image.
     */
    static Bitmap image, bitmap, resultBitmap;

    Context context;
    Matrix matrix = new Matrix();
    float angle;
    float scale = 1.0f;
    float centerX, centerY;
    float lastX, lastY, deltaX, deltaY;
    /**
     * The largest sticker centre, the picture's size.
     */
    float maxX, maxY;
    int mode;
    /**
     * Drawn over the picture in list order.
     */
    List<Stroke> layers = new ArrayList<Stroke>();

    public EditorState(Bitmap bitmap, Context context) {
        image = bitmap;
        this.context = context;
        maxX = bitmap.getWidth();
        maxY = bitmap.getHeight();
    }

    /**
     * Screen position of the picture's left edge.
     */
    float offsetX() {
        return centerX - image.getWidth() * 0.5f * scale;
    }

    float offsetY() {
        return centerY - image.getHeight() * 0.5f * scale;
    }

    /**
     * Whether a screen point lies on the picture.
     */
    boolean contains(float x, float y) {
        return x >= offsetX() && x < offsetX() + image.getWidth() * scale
                && y >= offsetY() && y < offsetY() + image.getHeight() * scale;
    }
}
