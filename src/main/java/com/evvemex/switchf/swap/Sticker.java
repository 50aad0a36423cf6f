package com.evvemex.switchf.swap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A picture placed on the editor's picture, centred on centerX, centerY in picture pixels,
 * scaled and turned about that centre. While selected, composeLayers draws the delete icon at its
 * top-left corner and the resize icon at its bottom-right.
 */
public class Sticker {

    Bitmap bitmap, deleteIcon, resizeIcon;
    float centerX, centerY;
    int width, height;
    float scale = 1.0f;
    float angle;
    boolean touched;
    float lastTouchX, lastTouchY, deleteTouchX, deleteTouchY;
    EditorState editorState;
    int state, defaultState;

    public Sticker(Context context, Bitmap bitmap, float centerX, float centerY, EditorState editorState) {
        this.bitmap = bitmap;
        this.centerX = centerX;
        this.centerY = centerY;
        this.editorState = editorState;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_delete);
        resizeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_resize);
    }

    void setSelected(boolean selected) {
        touched = selected;
    }

    /**
     * Whether a screen point hits the resize icon. The point is turned back about the sticker's
     * centre, as EditorView's delete test does, and the icon keeps one size on screen.
     */
    boolean isResizeTouched(float x, float y) {
        float s = editorState.scale;
        double cos = Math.cos(-angle * Math.PI / 180.0);
        double sin = Math.sin(-angle * Math.PI / 180.0);
        double localX = x - editorState.offsetX() - centerX * s;
        double localY = y - editorState.offsetY() - centerY * s;
        double rotatedX = localX * cos - localY * sin;
        double rotatedY = localX * sin + localY * cos;
        return Math.abs(rotatedX - width * 0.5 * scale * s) <= resizeIcon.getWidth() * 0.5
                && Math.abs(rotatedY - height * 0.5 * scale * s) <= resizeIcon.getHeight() * 0.5;
    }

    /**
     * Turns the sticker so that its bottom-right corner points at the screen point.
     */
    void updateAngle(float x, float y) {
        float s = editorState.scale;
        double touchAngle = Math.atan2(y - editorState.offsetY() - centerY * s,
                x - editorState.offsetX() - centerX * s);
        angle = (float) Math.toDegrees(touchAngle - Math.atan2(height, width));
    }
}
