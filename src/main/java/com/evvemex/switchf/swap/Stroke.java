package com.evvemex.switchf.swap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * A round-capped line along a path. Kind 1 erases to transparent (eraser, splash); kinds 4
 * (whiten) and 5 (draw) paint in the colour given to setColor.
 */
public class Stroke {

    Path path;
    Paint paint = new Paint();

    public Stroke(Path path, int width, int kind) {
        this.path = path;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        if (kind == 1) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }

    void setColor(int color) {
        paint.setColor(color);
    }

    void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
