/*
 * Implements an on-screen photo editor view that keeps several full-size bitmaps in step:
 * baseBitmap holds the working picture, originalBitmap the last committed one, drawLayerBitmap the
 * replayed brush strokes, and stickerLayerBitmap the composite. composeLayers builds that
 * composite from the base, stickers, frame overlay and strokes, and publishes it as the static
 * EditorState.image. onDraw composes (except while rotating) and paints that composite through
 * editorState's matrix. onTouch routes single-finger input either to stroke drawing and colour
 * sampling or to sticker selection, dragging, resizing, deleting and panning, and sends
 * multi-finger input to a pinch-zoom detector. The image filters run in AsyncTasks that always
 * read originalBitmap and swap in a new baseBitmap, and applyChange ends each tool by committing
 * EditorState.image into base and original or by restoring, then returns to MAIN_OPTION.
 */
package com.evvemex.switchf.swap;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Every bitmap this view replaces or recycles is reached through its own field and canvas pair,
 * and EditorState.image points at stickerLayerBitmap after each compose, so any new code that
 * swaps a bitmap must also rebuild the matching canvas before the next draw.
 */
public class EditorView extends View implements View.OnTouchListener {

    /**
     * Values for currentOption; onDraw, composeLayers, onTouch and applyChange branch on them, and
     * applyChange always returns to MAIN_OPTION at the end.
     */
    public static final int MAIN_OPTION = 0;
    public static final int LIGHT_OPTION = 1;
    public static final int FRAME_OPTION = 2;
    public static final int STICKER_OPTION = 3;
    public static final int CROP_OPTION = 4;
    public static final int ORIENTATION_OPTION = 5;
    public static final int TEXT_OPTION = 6;
    public static final int DRAW_OPTION = 7;
    public static final int SPLASH_OPTION = 8;
    public static final int CONTRAST_OPTION = 9;
    public static final int BRIGHT_OPTION = 10;
    public static final int SHARP_OPTION = 11;
    public static final int WHITE_OPTION = 12;

    /**
     * Minimum move, in image pixels on either axis, before ACTION_MOVE extends the current stroke;
     * smaller jitter is dropped.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Brush width in screen pixels; each new stroke gets brushSize / zoomScale, truncated, so it
     * looks equally wide at any zoom: at zoom 1.5 a stroke is 20 image pixels wide.
     */
    int brushSize = 30;
    /**
     * Colour for non-white strokes, set by getColor's dialog or by releasing the colour picker; a
     * stroke takes it when it starts.
     */
    int drawColor = Color.RED;
    ProgressDialog progressDialog;
    /**
     * Holds the centre, zoom, angle and matrix that onDraw uses and that touch handling maps
     * coordinates through.
     */
    EditorState editorState;
    /**
     * The hosting activity; onDraw and applyChange cast it to EditorScreen, so it must be one.
     */
    Context context;
    /**
     * Working picture that composeLayers puts at the bottom of every composite; filters replace
     * it, applyChange redraws into it, and baseCanvas must be rebuilt each time it is replaced.
     */
    Bitmap baseBitmap;
    /**
     * Last committed picture; every filter reads from it, and a cancelled change redraws base from
     * it.
     */
    Bitmap originalBitmap;
    Canvas originalCanvas;
    /**
     * Composite target: cleared and rebuilt by composeLayers, then published as EditorState.image.
     */
    Bitmap stickerLayerBitmap;
    /**
     * Layer for the splash image and strokes, cleared on every compose and then drawn over the
     * stickers and frame.
     */
    Bitmap drawLayerBitmap;
    Canvas stickerCanvas;
    Canvas drawLayerCanvas;
    Canvas baseCanvas;
    /**
     * Strokes of the current drawing session, replayed in order on every compose; applyChange
     * clears them when a drawing tool ends.
     */
    List<Stroke> strokes;
    /**
     * Paint with CLEAR mode, used to erase the sticker layer to full transparency at the start of
     * each compose.
     */
    Paint clearPaint;
    /**
     * Screen position of the colour picker, where the picker bitmap and swatch are drawn.
     */
    float pickerX, pickerY;
    Bitmap colorPickerBitmap;
    int currentColor = Color.BLACK;
    /**
     * Colour under the picker, sampled from EditorState.image, so it reflects stickers, frame and
     * strokes as well as the base.
     */
    int pickedColor;
    Paint pickedColorPaint = new Paint();
    Paint borderPaint = new Paint();
    /**
     * Multiplier colour for the light filter, read by its background task.
     */
    int colorFilterValue;
    /**
     * When true, new strokes are created with the third Stroke argument 1 and get no colour set
     * here; otherwise they use 4 with white for the white tool or 5 with drawColor.
     */
    boolean freeDraw;
    Path currentPath;
    int screenWidth;
    Bitmap splashBitmap;
    ScaleGestureDetector scaleDetector;
    /**
     * Running pinch-zoom factor, the product of all scale-gesture steps; it also divides the brush
     * size and maps drawing touches into image pixels.
     */
    float zoomScale = 1.0f;
    float downX, downY, lastX, lastY;
    boolean colorPicking;
    boolean touchActive;
    /**
     * Counts the onMeasure calls that set the centre; only the first does, so later layout passes
     * do not undo panning.
     */
    int measureCount = 0;

    /**
     * Stickers in draw order: index 0 is drawn first and the last one lies on top, which is why
     * hit testing walks the list from the end.
     */
    List<Sticker> stickers;
    /**
     * Drawable ids for addSticker, 30 entries at indexes 0 to 29.
     */
    int[] stickerResIds = {R.drawable.s16, R.drawable.s17, R.drawable.s18,
            R.drawable.s19, R.drawable.s20, R.drawable.s21, R.drawable.s22,
            R.drawable.s23, R.drawable.s24, R.drawable.s25, R.drawable.s26,
            R.drawable.s27, R.drawable.s28, R.drawable.s29, R.drawable.s30,
            R.drawable.s31, R.drawable.s32, R.drawable.s33, R.drawable.s34,
            R.drawable.s35, R.drawable.s36, R.drawable.s37, R.drawable.s38,
            R.drawable.s39, R.drawable.s40, R.drawable.s41, R.drawable.s42,
            R.drawable.s43, R.drawable.s44, R.drawable.s45,};
    /**
     * Frame drawables for setFrame, 15 entries; frame option n uses entry n - 1.
     */
    int[] frameResIds = {R.drawable.f1, R.drawable.f2, R.drawable.f3,
            R.drawable.f4, R.drawable.f5, R.drawable.f6, R.drawable.f7,
            R.drawable.f8, R.drawable.f9, R.drawable.f10, R.drawable.f11,
            R.drawable.f12, R.drawable.f13, R.drawable.f14, R.drawable.f15};
    /**
     * Sticker that a press last hit; it stays set after a miss, and only this sticker's corner
     * icons are hit-tested.
     */
    Sticker selectedSticker;
    /**
     * True while the current gesture drags the selected sticker; ACTION_MOVE checks it before
     * resizeTouched.
     */
    boolean stickerTouched;
    /**
     * True when the press landed on the selected sticker's resize icon; cleared on release.
     */
    boolean resizeTouched;
    /**
     * Frame bitmap scaled to the composite's size and drawn over the stickers at 0,0; null means
     * no frame.
     */
    Bitmap overlayBitmap;
    String textInput;
    int textColor = Color.BLACK;
    /**
     * Active tool, one of the *_OPTION values; it selects the branches in drawing, touch handling
     * and applyChange.
     */
    int currentOption;

    /**
     * Wraps the passed bitmap as baseBitmap and draws into it directly, so it must be mutable for
     * new Canvas to accept it; originalBitmap starts as a separate mutable ARGB_8888 copy, so
     * filters and cancels can restore from it while base changes.
     */
    public EditorView(Context context, Bitmap bitmap, int screenWidth) {
        super(context);
        baseBitmap = bitmap;
        this.screenWidth = screenWidth;
        baseCanvas = new Canvas(baseBitmap);
        originalBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        originalCanvas = new Canvas(originalBitmap);
        editorState = new EditorState(bitmap, context);
        this.context = context;
        stickers = new ArrayList<Sticker>();
        // Both layers take their size from EditorState.image, read after the EditorState for this
        // bitmap is built, so they match the picture that composeLayers draws at 0,0.
        stickerLayerBitmap = Bitmap.createBitmap(
                EditorState.image.getWidth(),
                EditorState.image.getHeight(), Bitmap.Config.ARGB_8888);
        drawLayerBitmap = Bitmap.createBitmap(
                EditorState.image.getWidth(),
                EditorState.image.getHeight(), Bitmap.Config.ARGB_8888);

        drawLayerCanvas = new Canvas(drawLayerBitmap);

        stickerCanvas = new Canvas(stickerLayerBitmap);
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The view is its own touch listener, so every touch on it reaches onTouch.
        this.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleListener());
        strokes = new ArrayList<Stroke>();

        // The picker starts at editorState's centre; startColorPicking sets the position again
        // before each use.
        pickerX = editorState.centerX;
        pickerY = editorState.centerY;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Outside the orientation tool every frame first rebuilds the composite, so stickers,
        // frame and strokes show their latest state; while rotating, the last composite is drawn
        // as it is.
        if (currentOption != ORIENTATION_OPTION) {
            composeLayers();
        }

        // cx, cy is where the unscaled picture's top-left corner must go for its centre to sit on
        // centerX, centerY: an 800 by 600 picture centred at 540, 900 gives 140, 600.
        float cx = editorState.centerX
                - (EditorState.image
                .getWidth() * 0.5f);
        float cy = editorState.centerY
                - (EditorState.image
                .getHeight() * 0.5f);
        // Reads currentOption through the EditorScreen that hosts this view rather than through
        // this instance.
        if (((EditorScreen) editorState.context).editorView.currentOption != EditorView.ORIENTATION_OPTION) {
            Log.i("ondraw", " ORIENTATION_OPTION not visible");
            editorState.matrix.preRotate(editorState.angle, cx, cy);
            // setScale replaces the whole matrix. What gets drawn is a scale by editorState.scale
            // about the picture's centre, followed by the translate to (cx, cy), so the picture
            // stays centred on centerX, centerY with its left edge at editorState.offsetX(), where
            // touch input expects it.
            editorState.matrix.setScale(editorState.scale,
                    editorState.scale, EditorState.image.getWidth() * 0.5f,
                    EditorState.image.getHeight() * 0.5f);
            editorState.matrix.postTranslate(cx, cy);
            canvas.drawBitmap(EditorState.image,
                    editorState.matrix, null);
            // Extra layers held by editorState are painted over the picture in list order, each by
            // its own draw call.
            if (editorState.layers != null
                    && editorState.layers.size() > 0) {
                for (int i = 0; i < editorState.layers.size(); i++) {
                    editorState.layers.get(i).draw(canvas);
                }
            }
        } else {
            Log.i("ondraw", " ORIENTATION_OPTION  visible");
            // While rotating, the picture is drawn at natural size and turned by editorState.angle
            // about the screen centre; zoom and the extra layers are left out.
            editorState.matrix.setTranslate(cx, cy);
            editorState.matrix.postRotate(editorState.angle, editorState.centerX,
                    editorState.centerY);
            canvas.drawBitmap(EditorState.image,
                    editorState.matrix, null);
        }
        // The picker bitmap is centred on pickerX, pickerY, and above it a gray disc of radius
        // screenWidth * 0.08833 is overlaid by a picked-colour disc of radius screenWidth *
        // 0.08333, leaving a gray ring. On a 1080 pixel wide screen the radii are about 95.4 and
        // 90, and the ring's bottom touches the picker bitmap's top edge.
        if (colorPicking) {
            pickedColorPaint.setColor(pickedColor);
            borderPaint.setColor(Color.GRAY);
            canvas.drawBitmap(colorPickerBitmap, pickerX
                    - (colorPickerBitmap.getWidth() * 0.5f), pickerY
                    - (colorPickerBitmap.getHeight() * 0.5f), null);
            Log.i("tag", "ondraw screenwidth " + screenWidth);
            canvas.drawCircle(pickerX, pickerY
                            - ((screenWidth * 0.08833f) + (colorPickerBitmap.getHeight() * 0.5f)),
                    screenWidth * 0.08833f, borderPaint);
            canvas.drawCircle(pickerX, pickerY
                            - ((screenWidth * 0.0883f) + (colorPickerBitmap.getHeight() * 0.5f)),
                    screenWidth * 0.08333f, pickedColorPaint);
        }

    }

    /**
     * Takes each size from its spec, or keeps the view's current size when the spec reports 0; the
     * first call also places editorState's centre in the middle, e.g. specs of 1080 by 1600 give
     * 540, 800.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height;
        int width;
        if (MeasureSpec.getSize(widthMeasureSpec) == 0) {
            width = getWidth();
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (MeasureSpec.getSize(heightMeasureSpec) == 0) {
            height = getHeight();
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        if (measureCount == 0) {

            editorState.centerX = MeasureSpec
                    .getSize(widthMeasureSpec) == 0 ? getWidth() * 0.5f
                    : MeasureSpec.getSize(widthMeasureSpec) * 0.5f;
            editorState.centerY = MeasureSpec
                    .getSize(heightMeasureSpec) == 0 ? getHeight() * 0.5f
                    : MeasureSpec.getSize(heightMeasureSpec) * 0.5f;
            measureCount += 1;

        }

        setMeasuredDimension(width, height);

        Log.i("onmeas", "onmeasure called w" + width + " h " + height);

        // super.onMeasure runs after setMeasuredDimension and sets the measured size again from
        // the specs, so its values are the ones that stand.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Multiplies zoomScale by each gesture step and copies it into editorState.scale; two steps of
     * 1.1 from 1.0 give 1.21. No lower or upper limit is applied.
     */
    private final class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomScale *= detector.getScaleFactor();
            Log.i("tag", "sf for image " + EditorState.image + " " + zoomScale);
            editorState.scale = zoomScale;
            invalidate();
            return true;
        }
    }

    /**
     * Opens a colour dialog seeded with currentColor and passes the chosen colour to setColor;
     * cancelling changes nothing.
     */
    final void showLightColorPicker() {
        new AmbilWarnaDialog(context, getCurrentColor(),
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public final void onOk(AmbilWarnaDialog dialog, int color) {
                        setColor(color);
                    }

                    @Override
                    public final void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
    }

    private int getCurrentColor() {

        return currentColor;
    }

    /**
     * Tints a copy of originalBitmap on a background thread with LightingColorFilter, which gives
     * each channel times the colour's channel / 255 plus the add value, clamped to 255; the add
     * value 1 falls on blue only. A grey 200 pixel under colour 255, 128, 128 becomes about 200,
     * 100, 101. A progress dialog shows from start until the new baseBitmap is in place.
     */
    void setColor(int col) {
        colorFilterValue = col;
        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object... paramsVarArgs) {
                // The mutable copy is drawn onto itself through the filter, so originalBitmap is
                // left as it was.
                Bitmap bitmap = ((Bitmap[]) paramsVarArgs)[0].copy(Bitmap.Config.ARGB_8888, true);
                Paint paint = new Paint();
                paint.setColorFilter(new LightingColorFilter(colorFilterValue, 1));
                Canvas localCanvas = new Canvas(bitmap);
                localCanvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
                return bitmap;
            }

            @Override
            protected final void onPostExecute(Object result) {
                Bitmap resultBitmap = (Bitmap) result;
                progressDialog.dismiss();
                // Replacing baseBitmap needs a fresh baseCanvas, or later applyChange calls would
                // draw into the old bitmap; the other filter tasks do the same.
                baseBitmap = resultBitmap;
                baseCanvas = new Canvas(baseBitmap);
                invalidate();
            }

            @Override
            protected final void onPreExecute() {
                progressDialog = ProgressDialog.show(getContext(), "wait",
                        "Processing");
            }
        }.execute(new Bitmap[]{originalBitmap});

        // This redraw runs at once, before the task ends; the filtered picture appears with the
        // redraw in onPostExecute.
        invalidate();
    }

    /**
     * Runs sharpen(extent) off the UI thread behind a progress dialog, then swaps the result in as
     * baseBitmap the same way setColor does.
     */
    final void applySharpness(int extent) {
        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object... paramsVarArgs) {
                return sharpen(((Integer[]) paramsVarArgs)[0].intValue());
            }

            @Override
            protected final void onPostExecute(Object result) {
                Bitmap resultBitmap = (Bitmap) result;
                progressDialog.dismiss();
                baseBitmap = resultBitmap;
                baseCanvas = new Canvas(baseBitmap);
                invalidate();
            }

            @Override
            protected final void onPreExecute() {
                progressDialog = ProgressDialog.show(getContext(), "wait",
                        "Processing");
            }
        }.execute(new Integer[]{Integer.valueOf(extent)});
    }

    /**
     * Applies a 3 by 3 kernel, 9 times the centre minus the 8 neighbours, to each colour channel
     * of originalBitmap, then scales each sum by extent / 255 and clamps it to 0..255. A flat area
     * of 100 gives 900 - 800 = 100, kept at extent 255 and cut to 50 at extent 128, so extent also
     * sets the overall level.
     */
    public final Bitmap sharpen(int extent) {
        Bitmap sourceBitmap = Bitmap.createBitmap(originalBitmap);
        // The outer index j walks x and i walks y, so getPixel(j, i) and setPixel(j, i) stay in
        // range.
        int height = sourceBitmap.getHeight();
        int width = sourceBitmap.getWidth();
        Bitmap finalBitmap = Bitmap.createBitmap(width, height, sourceBitmap.getConfig());
        Canvas localCanvas = new Canvas(finalBitmap);
        // Copying the source in first leaves the one-pixel border, which the loops skip, at its
        // source pixels.
        localCanvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
        int j = 1;
        do {
            if (j >= width - 1) {
                break;
            }
            int i = 1;
            while (i < height - 1) {
                int pix1 = sourceBitmap.getPixel(j - 1, i - 1);
                int pix2 = sourceBitmap.getPixel(j - 1, i);
                int pix3 = sourceBitmap.getPixel(j - 1, i + 1);
                int pix4 = sourceBitmap.getPixel(j, i - 1);
                int pix5 = sourceBitmap.getPixel(j, i);
                int pix6 = sourceBitmap.getPixel(j, i + 1);
                int pix7 = sourceBitmap.getPixel(j + 1, i - 1);
                int pix8 = sourceBitmap.getPixel(j + 1, i);
                int pix9 = sourceBitmap.getPixel(j + 1, i + 1);

                // Before scaling each sum lies between -2040, a black centre with white
                // neighbours, and 2295, a white centre with black neighbours.
                int sumR = -1 * (Color.red(pix1) + Color.red(pix2) + Color.red(pix3) + Color.red(pix4) + Color.red(pix6) + Color.red(pix7) + Color.red(pix8) + Color.red(pix9)) + 9 * (Color.red(pix5));
                int sumG = -1 * (Color.green(pix1) + Color.green(pix2) + Color.green(pix3) + Color.green(pix4) + Color.green(pix6) + Color.green(pix7) + Color.green(pix8) + Color.green(pix9)) + 9 * (Color.green(pix5));
                int sumB = -1 * (Color.blue(pix1) + Color.blue(pix2) + Color.blue(pix3) + Color.blue(pix4) + Color.blue(pix6) + Color.blue(pix7) + Color.blue(pix8) + Color.blue(pix9)) + 9 * (Color.blue(pix5));

                // Extent 255 keeps the kernel sum unchanged and extent 0 makes every interior
                // pixel black.
                sumB = (int) (sumB * (extent / 255.0));
                sumR = (int) (sumR * (extent / 255.0));
                sumG = (int) (sumG * (extent / 255.0));

                // The clamp keeps 1..254 as it is, maps anything at or above 255 to 255 and
                // anything at or below 0 to 0.
                if ((sumR > 0) && (sumR < 255)) {
                    // setting the int values as is
                } else if (sumR > 0) {
                    sumR = 255;
                } else {
                    sumR = 0;
                }

                if ((sumG > 0) && (sumG < 255)) {
                    // setting the int values as is
                } else if (sumG > 0) {
                    sumG = 255;
                } else {
                    sumG = 0;
                }

                if ((sumB > 0) && (sumB < 255)) {
                    // setting the int values as is
                } else if (sumB > 0) {
                    sumB = 255;
                } else {
                    sumB = 0;
                }

                // Color.rgb makes each written pixel opaque, whatever the source alpha was.
                finalBitmap.setPixel(j, i, Color.rgb(sumR, sumG, sumB));

                ++i;
            }
            ++j;
        } while (true);

        System.gc();

        return finalBitmap;
    }

    /**
     * Same background pattern as applySharpness, running brighten(extent).
     */
    final void applyBrightness(int extent) {
        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object... paramsVarArgs) {
                return brighten(((Integer[]) paramsVarArgs)[0].intValue());
            }

            @Override
            protected final void onPostExecute(Object result) {
                Bitmap resultBitmap = (Bitmap) result;
                progressDialog.dismiss();

                baseBitmap = resultBitmap;
                baseCanvas = new Canvas(baseBitmap);
                invalidate();
            }

            @Override
            protected final void onPreExecute() {
                progressDialog = ProgressDialog.show(getContext(), "wait",
                        "Processing");
            }
        }.execute(new Integer[]{Integer.valueOf(extent)});
    }

    /**
     * Adds extent to red, green and blue of every originalBitmap pixel and clamps to 0..255,
     * keeping alpha: with extent 10 a red of 250 becomes 255, and with -20 a red of 10 becomes 0.
     * Each call starts from originalBitmap, so +20 followed by +30 gives +30, not +50.
     */
    public final Bitmap brighten(int extent) {
        Bitmap sourceBitmap = Bitmap.createBitmap(originalBitmap);
        int pix = 0x00000000;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap finalBitmap = Bitmap.createBitmap(width, height,
                sourceBitmap.getConfig());
        int A, R, G, B;
        int j = 0;
        while (j < width) {
            int i = 0;
            while (i < height) {

                pix = sourceBitmap.getPixel(j, i);
                A = Color.alpha(pix);
                R = Color.red(pix);
                G = Color.green(pix);
                B = Color.blue(pix);
                R += extent;
                G += extent;
                B += extent;

                if (R > 255) {
                    R = 255;
                } else if (R < 0) {
                    R = 0;
                }
                if (G > 255) {
                    G = 255;
                } else if (G < 0) {
                    G = 0;
                }
                if (B > 255) {
                    B = 255;
                } else if (B < 0) {
                    B = 0;
                }

                finalBitmap.setPixel(j, i, Color.argb(A, R, G, B));
                i++;
            }
            j++;
        }
        return finalBitmap;
    }

    /**
     * Same background pattern, running adjustContrast with the int extent widened to double.
     */
    final void applyContrast(int extent) {
        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object... paramsVarArgs) {
                return adjustContrast(((Integer[]) paramsVarArgs)[0].intValue());
            }

            @Override
            protected final void onPostExecute(Object result) {
                Bitmap resultBitmap = (Bitmap) result;
                progressDialog.dismiss();
                baseBitmap = resultBitmap;
                baseCanvas = new Canvas(baseBitmap);
                invalidate();
            }

            @Override
            protected final void onPreExecute() {
                progressDialog = ProgressDialog.show(getContext(), "wait",
                        "Processing");
            }
        }.execute(new Integer[]{Integer.valueOf(extent)});
    }

    /**
     * Stretches each channel about mid grey: value / 255 - 0.5 is multiplied by ((100 + extent) /
     * 100) squared, shifted back and rescaled, then clamped; alpha is kept. Extent 50 gives factor
     * 2.25 and turns a red of 200 into about 290, clamped to 255; extent -100 gives factor 0 and
     * sets every channel to 127. Below -100 the squared factor grows again: -200 gives 1.
     */
    public final Bitmap adjustContrast(double extent) {
        Bitmap sourceBitmap = Bitmap.createBitmap(originalBitmap);

        int pix = 0x00000000;
        int R, G, B;
        Bitmap bmp;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        bmp = Bitmap.createBitmap(width, height, sourceBitmap.getConfig());
        double contrast = Math.pow((100 + extent) / 100, 2);
        int A;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                pix = sourceBitmap.getPixel(x, y);
                A = Color.alpha(pix);
                R = Color.red(pix);
                R = (int) (((R / 255.0 - 0.5) * contrast + 0.5) * 255.0);
                if (R < 0) {
                    R = 0;
                } else if (R > 255) {
                    R = 255;
                }

                G = Color.green(pix);
                G = (int) (((G / 255.0 - 0.5) * contrast + 0.5) * 255.0);
                if (G < 0) {
                    G = 0;
                } else if (G > 255) {
                    G = 255;
                }

                B = Color.blue(pix);
                B = (int) (((B / 255.0 - 0.5) * contrast + 0.5) * 255.0);
                if (B < 0) {
                    B = 0;
                } else if (B > 255) {
                    B = 255;
                }
                bmp.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }
        return bmp;
    }

    /**
     * Steps editorState.angle by +90 and wraps 360 to 0, so from 0 it cycles 90, 180, 270, 0;
     * onDraw shows the turn while the orientation tool is active and applyChange bakes it into the
     * pixels.
     */
    public final void rotateRight() {

        float angle = editorState.angle;
        angle = angle + 90f;
        Log.i("tag", "angle " + angle);
        angle = angle >= 360f ? 0 : angle;
        Log.i("tag", "after angle " + angle);
        editorState.angle = angle;
        invalidate();

    }

    /**
     * Steps the angle by -90 and wraps -360 to 0, cycling -90, -180, -270, 0; mixed with
     * rotateRight it moves freely, e.g. 270 then left gives 180.
     */
    public final void rotateLeft() {

        float angle = editorState.angle;
        angle = angle - 90f;
        angle = angle <= -360f ? 0 : angle;
        editorState.angle = angle;
        invalidate();

    }

    /**
     * Bakes the pending rotation and a vertical mirror into a new EditorState.image: with preScale
     * after preRotate each point is mirrored first and then turned, and at 90 or 270 the result's
     * width and height swap. The angle goes back to 0 because the turn is now in the pixels, and
     * while the orientation tool is active onDraw does not recompose, so the flipped picture stays
     * on screen until applyChange.
     */
    final void flipVertical() {
        Matrix matrix = new Matrix();
        matrix.preRotate(editorState.angle);
        matrix.preScale(1, -1);

        EditorState.image = Bitmap.createBitmap(EditorState.image, 0, 0,
                EditorState.image.getWidth(), EditorState.image.getHeight(),
                matrix, true);

        editorState.angle = 0;

        invalidate();
    }

    /**
     * Same as flipVertical but with a horizontal mirror.
     */
    final void flipHorizontal() {
        Matrix matrix = new Matrix();
        matrix.preRotate(editorState.angle);
        matrix.preScale(-1, 1);
        EditorState.image = Bitmap.createBitmap(EditorState.image, 0, 0,
                EditorState.image.getWidth(), EditorState.image.getHeight(),
                matrix, true);
        editorState.angle = 0;
        invalidate();
    }

    /**
     * Asks for text in a popup; empty or blank input only shows a toast and leaves the popup open.
     * Accepted text closes the popup and opens a colour dialog, and only that dialog's OK renders
     * the text into a bitmap and adds it as a new sticker.
     */
    final void showTextDialog() {
        final Dialog popupDialog = new Dialog(context);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.popup_text);
        popupDialog.setCanceledOnTouchOutside(true);
        Button ok = (Button) popupDialog.findViewById(R.id.ok);
        final TextView textField = (TextView) popupDialog
                .findViewById(R.id.textField);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                textInput = textField.getText().toString();
                // Trimming makes whitespace-only input count as empty.
                textInput = textInput.trim();
                if (textInput == ""
                        || textInput == null || textInput.length() <= 0) {
                    Toast.makeText(getContext(), "error...No text entered",
                            Toast.LENGTH_SHORT).show();
                } else {
                    popupDialog.dismiss();

                    final AmbilWarnaDialog dialog = new AmbilWarnaDialog(context,
                            getCurrentColor(),
                            new AmbilWarnaDialog.OnAmbilWarnaListener() {
                                @Override
                                public final void onOk(AmbilWarnaDialog dialog,
                                        int color) {
                                    // The dialog opened with currentColor, so the last text colour
                                    // is not offered again.
                                    textColor = color;

                                    // render the entered text into a bitmap and add it as a sticker
                                    Bitmap textBitmap = Bitmap.createBitmap(
                                            (int) ((EditorState.image
                                                    .getWidth() * 0.1) * (textInput
                                                    .length() * 0.65f)),
                                            (int) (EditorState.image
                                                    .getWidth() * 0.125),
                                            Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(textBitmap);
                                    final Paint drawPaint = new Paint();
                                    drawPaint.setColor(textColor);
                                    drawPaint.setStyle(Paint.Style.FILL);
                                    // The text size is a tenth of the picture width W, matching
                                    // the bitmap sized above as W * 0.1 * n * 0.65 wide and W *
                                    // 0.125 high for n characters, with the baseline at 60 percent
                                    // of the height: W = 1000 and "Hello" give a 325 by 125
                                    // bitmap, text size 100, baseline 75.
                                    drawPaint.setTextSize((int) (EditorState.image
                                            .getWidth() * (0.1)));
                                    canvas.save();

                                    canvas.drawText(textInput, 0,
                                            (int) (textBitmap.getHeight() * 0.6f),
                                            drawPaint);
                                    canvas.restore();

                                    // The new sticker starts at half of editorState's centre and,
                                    // being appended, is drawn on top of the existing stickers.
                                    stickers.add(new Sticker(
                                            context,
                                            textBitmap,
                                            editorState.centerX * 0.5f,
                                            editorState.centerY * 0.5f,
                                            editorState));
                                    System.gc();
                                    invalidate();
                                }

                                @Override
                                public final void onCancel(AmbilWarnaDialog dialog) {
                                }
                            });

                    dialog.show();

                }

            }

        });

        popupDialog.show();

    }

    /**
     * Rebuilds the composite in a fixed order, each step covering the earlier ones: base picture,
     * stickers in list order, the selected sticker's corner icons, frame overlay, then splash
     * image and strokes. It ends by making stickerLayerBitmap the shared EditorState.image, which
     * onDraw, the colour picker and applyChange's commits all read.
     */
    final void composeLayers() {
        // Erasing first is needed because the layer still holds the previous composite; without
        // it, removed or moved stickers would linger wherever base pixels are not fully opaque.
        stickerCanvas.drawRect(0, 0, stickerLayerBitmap.getWidth(),
                stickerLayerBitmap.getHeight(), clearPaint);
        stickerCanvas.drawBitmap(baseBitmap, 0, 0, null);

        for (int i = 0; i < stickers.size(); i++) {
            Log.i("del", "called times " + i);
            // x, y is the top-left that puts the sticker bitmap's centre on its centerX, centerY;
            // the rotation and scale are then applied about that centre, in image pixels.
            int x = (int) (stickers.get(i).centerX
                    - ((stickers.get(i).width * 0.5f)));
            int y = (int) (stickers.get(i).centerY
                    - ((stickers.get(i).height * 0.5f)));
            int cx = (int) stickers.get(i).centerX;
            int cy = (int) stickers.get(i).centerY;
            stickerCanvas.save();
            stickerCanvas.rotate(stickers.get(i).angle,
                    cx, cy);
            stickerCanvas.scale(stickers.get(i).scale,
                    stickers.get(i).scale, cx, cy);
            Log.i("touch", " cx" + cx + " cy " + cy + " angle " + stickers.get(i).angle);
            stickerCanvas.drawBitmap(stickers.get(i).bitmap, x,
                    y, null);
            stickerCanvas.restore();
            // Icons are drawn only for the selected sticker, and only while its touched flag is
            // set.
            if (stickers.get(i) == selectedSticker
                    && stickers.get(i).touched) {
                stickerCanvas.save();
                Log.i("touch", "istoucjed true");
                // Corners are computed with sticker.scale times editorState.scale, then the canvas
                // is scaled by 1 / editorState.scale about the centre, which brings them back onto
                // the sticker's scaled corners and draws the icon bitmaps at 1 /
                // editorState.scale; onDraw's zoom undoes that, so icons keep one on-screen size.
                // At zoom 2 a 100 pixel wide sticker at scale 1 gets its left corner 50 image
                // pixels left of centre.
                int lx = (int) (stickers.get(i).centerX
                        - ((stickers.get(i).width * 0.5f) * stickers
                        .get(i).scale * editorState.scale));
                int ly = (int) (stickers.get(i).centerY
                        - ((stickers.get(i).height * 0.5f) * stickers
                        .get(i).scale * editorState.scale));
                int rx = (int) (stickers.get(i).centerX
                        + ((stickers.get(i).width * 0.5f) * stickers
                        .get(i).scale * editorState.scale));
                int ry = (int) (stickers.get(i).centerY
                        + ((stickers.get(i).height * 0.5f) * stickers
                        .get(i).scale * editorState.scale));

                stickerCanvas.scale(1.0f / editorState.scale,
                        1.0f / editorState.scale, stickers.get(i).centerX,
                        stickers.get(i).centerY);
                // Rotating about the same centre makes the icons follow the sticker's angle.
                stickerCanvas.rotate(stickers.get(i).angle,
                        stickers.get(i).centerX, stickers.get(i).centerY);

                stickerCanvas.drawBitmap(stickers.get(i).deleteIcon, lx
                        - (stickers.get(i).deleteIcon.getWidth() * 0.5f), ly
                        - (stickers.get(i).deleteIcon.getHeight() * 0.5f), null);
                stickerCanvas.drawBitmap(stickers.get(i).resizeIcon, rx
                        - (stickers.get(i).resizeIcon.getWidth() * 0.5f), ry
                        - (stickers.get(i).resizeIcon.getHeight() * 0.5f), null);

                stickerCanvas.restore();

            }

        }

        // The frame covers the stickers but not the strokes, which are drawn after it.
        if (overlayBitmap != null) {
            stickerCanvas.drawBitmap(overlayBitmap, 0, 0, null);
        }
        // The stroke layer is cleared and redrawn from the strokes list every time, so strokes
        // live as paths rather than pixels; the splash image is added only while the splash tool
        // is active.
        drawLayerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (currentOption == SPLASH_OPTION) {
            if (splashBitmap != null) {
                drawLayerCanvas.drawBitmap(splashBitmap, 0, 0, null);
            }
        }

        for (int i = 0; i < strokes.size(); i++) {
            strokes.get(i).draw(drawLayerCanvas);
        }

        // Strokes land on top of everything else in the composite.
        stickerCanvas.drawBitmap(drawLayerBitmap, 0, 0, null);

        // From the first compose on, EditorState.image refers to stickerLayerBitmap, so sampling
        // or copying EditorState.image reads the full composite.
        EditorState.image = stickerLayerBitmap;
        System.gc();
    }

    /**
     * Single-finger events drive the tools and return true when handled; with two or more fingers
     * the event goes only to the scale detector and false is returned.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getPointerCount() == 1) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    // A press outside the picture returns false before starting a stroke, a colour
                    // sample or a sticker touch.
                    if(!editorState.contains(event.getX(), event.getY())){
                        return false;
                    }

                    // The draw, splash and white tools share the stroke and picker handling.
                    if (currentOption == DRAW_OPTION || currentOption == SPLASH_OPTION || currentOption == WHITE_OPTION) {
                        // While picking, a press only samples the composite under the finger,
                        // mapped to image pixels by subtracting editorState's offset and dividing
                        // by its scale, and moves the picker there; no stroke starts.
                        if (colorPicking) {
                            if (editorState.contains(event.getX(), event.getY())) {
                                pickedColor = EditorState.image
                                        .getPixel(
                                                (int) ((event.getX() - editorState.offsetX()) / editorState.scale),
                                                (int) ((event.getY() - editorState.offsetY()) / editorState.scale));
                                pickerX = event.getX();
                                pickerY = event.getY();
                                invalidate();
                                return true;
                            }
                            break;
                        }
                        // Each press starts a new path and appends its Stroke at once, so the
                        // stroke is replayed by every compose while it grows.
                        currentPath = new Path();
                        currentPath.reset();
                        int strokeWidth = (int) (brushSize / zoomScale);
                        // The white tool forces Color.WHITE and other non-free strokes take
                        // drawColor's value at press time, so a later change of drawColor does not
                        // recolour existing strokes.
                        if (!freeDraw) {
                            if (currentOption == WHITE_OPTION) {
                                strokes.add(new Stroke(currentPath,
                                        strokeWidth,
                                        4));
                                strokes.get(strokes.size() - 1)
                                        .setColor(Color.WHITE);
                            } else {
                                strokes.add(new Stroke(currentPath,
                                        strokeWidth,
                                        5));
                                strokes.get(strokes.size() - 1)
                                        .setColor(drawColor);
                            }
                        } else {
                            strokes.add(new Stroke(currentPath,
                                    strokeWidth,
                                    1));
                        }
                        // Maps the touch to image pixels, with cx, cy as the zoomed picture's
                        // top-left on screen: with centre 540, width 800 and zoom 1, cx is 140, so
                        // a touch at x = 340 lands at image x = 200.
                        float cx = editorState.centerX
                                - (EditorState.image
                                .getWidth() * 0.5f) * zoomScale;
                        float cy = editorState.centerY
                                - (EditorState.image
                                .getHeight() * 0.5f) * zoomScale;
                        float px = (event.getX() - cx) / zoomScale;
                        float py = (event.getY() - cy) / zoomScale;
                        currentPath.moveTo(px, py);
                        // lastX, lastY hold image coordinates for the smoothing in ACTION_MOVE.
                        lastX = px;
                        lastY = py;
                        return true;
                    } else {
                        // The other tools: sticker hit testing, or panning when no sticker is hit.
                        touchActive = true;
                        // The corner icons show, and so answer this touch, only on a sticker that
                        // an earlier touch left selected.
                        Sticker shownSticker = selectedSticker != null && selectedSticker.touched ? selectedSticker : null;
                        // Each press first clears the previous sticker's selection flag; the loop
                        // below sets it again if the press lands on a sticker.
                        if (selectedSticker != null) {
                            stickerTouched = false;
                            selectedSticker.setSelected(false);
                        }
                        Log.i("tag ", "transimagetouched true");
                        // Screen coordinates of the press, used by every hit test below.
                        downX = event.getX();
                        downY = event.getY();
                        // A pan moves from here.
                        editorState.lastX = downX;
                        editorState.lastY = downY;
                        // Walks from the last, topmost sticker, so the one drawn on top wins where
                        // stickers overlap, and stops at the first hit.
                        for (int i = stickers.size() - 1; i >= 0; i--) {
                            Sticker sticker = stickers.get(i);
                            EditorState state = sticker.editorState;
                            // rotate the touch point back into the sticker's unrotated frame
                            double cos = Math.cos(-sticker.angle * Math.PI / 180.0);
                            double sin = Math.sin(-sticker.angle * Math.PI / 180.0);
                            // The box is the sticker's unrotated extent in screen-size pixels
                            // measured from the picture's top-left: centre times
                            // editorState.scale, plus or minus half the size times sticker.scale
                            // and editorState.scale.
                            double left = sticker.centerX * state.scale
                                    - sticker.width * 0.5 * sticker.scale * state.scale;
                            double right = sticker.centerX * state.scale
                                    + sticker.width * 0.5 * sticker.scale * state.scale;
                            double top = sticker.centerY * state.scale
                                    - sticker.height * 0.5 * sticker.scale * state.scale;
                            double bottom = sticker.centerY * state.scale
                                    + sticker.height * 0.5 * sticker.scale * state.scale;
                            // localX, localY is the touch relative to the picture's top-left;
                            // turning it by -angle about the sticker's scaled centre lets a plain
                            // box test stand in for a rotated one, so at angle 90 a touch 30
                            // pixels right of the centre maps to 30 pixels above it.
                            float localX = downX - state.offsetX();
                            float localY = downY - state.offsetY();
                            double rotatedX = sticker.centerX * state.scale
                                    + (localX - sticker.centerX * state.scale) * cos
                                    - (localY - sticker.centerY * state.scale) * sin;
                            double rotatedY = cos * (localY - sticker.centerY * state.scale)
                                    + (sin * (localX - sticker.centerX * state.scale)
                                    + sticker.centerY * state.scale);
                            if (left <= rotatedX && rotatedX <= right
                                    && top <= rotatedY && rotatedY <= bottom) {
                                Log.i("touch ", "stiker touch true x " + localX + " y " + localY
                                        + " leftx " + left + " rightx " + right
                                        + " topy " + top + " bottomy " + bottom);
                                sticker.lastTouchX = downX;
                                sticker.lastTouchY = downY;
                                sticker.touched = true;
                                stickerTouched = true;
                            } else {
                                Log.i("touch", "stiker touch false x " + localX + " y " + localY
                                        + " leftx " + left + " rightx " + right
                                        + " topy " + top + " bottomy " + bottom);
                                stickerTouched = false;
                            }
                            // A hit makes this sticker the selection, moves it to the end of the
                            // list so it draws on top and is tested first next time, resets its
                            // state to defaultState and recomposes at once.
                            if (stickerTouched) {
                                if (selectedSticker != null) {
                                    selectedSticker.setSelected(false);
                                }
                                selectedSticker = stickers.get(i);
                                selectedSticker.setSelected(true);
                                stickers.remove(selectedSticker);
                                stickers.add(selectedSticker);
                                selectedSticker.state = selectedSticker.defaultState;
                                composeLayers();
                                invalidate();
                                Log.i("see", " isFaceTouch " + stickerTouched);
                                break;
                            } else {
                                composeLayers();
                                invalidate();
                            }
                        }
                        // The selected sticker is checked even when the loop missed, because its
                        // icons sit on its corners and reach partly outside the box tested above.
                        if (selectedSticker != null && selectedSticker == shownSticker) {
                            // resizeTouched is what ACTION_MOVE reads to choose resizing over
                            // dragging or panning.
                            resizeTouched = selectedSticker.isResizeTouched(downX, downY);
                            if (resizeTouched) {
                                selectedSticker.setSelected(true);
                            }
                        }
                        if (selectedSticker != null && selectedSticker == shownSticker) {
                            Sticker sticker = selectedSticker;
                            EditorState state = sticker.editorState;
                            // hit test against the delete icon at the sticker's top-left corner
                            double cos = Math.cos(-sticker.angle * Math.PI / 180.0);
                            double sin = Math.sin(-sticker.angle * Math.PI / 180.0);
                            // The delete icon's hit box is the icon's own size in screen pixels,
                            // centred on the sticker's scaled top-left corner, tested in the same
                            // rotated frame as the sticker box.
                            double left = sticker.centerX * state.scale
                                    - sticker.width * sticker.scale * 0.5 * state.scale
                                    - sticker.deleteIcon.getWidth() * 0.5F;
                            double right = sticker.centerX * state.scale
                                    - sticker.width * sticker.scale * 0.5 * state.scale
                                    + sticker.deleteIcon.getWidth() * 0.5F;
                            double top = sticker.centerY * state.scale
                                    - sticker.height * sticker.scale * 0.5 * state.scale
                                    - sticker.deleteIcon.getHeight() * 0.5F;
                            double bottom = sticker.centerY * state.scale
                                    - sticker.height * sticker.scale * 0.5 * state.scale
                                    + sticker.deleteIcon.getHeight() * 0.5F;
                            float localX = downX - state.offsetX();
                            float localY = downY - state.offsetY();
                            double rotatedX = sticker.centerX * state.scale
                                    + (localX - sticker.centerX * state.scale) * cos
                                    - (localY - sticker.centerY * state.scale) * sin;
                            double rotatedY = cos * (localY - sticker.centerY * state.scale)
                                    + (sin * (localX - sticker.centerX * state.scale)
                                    + sticker.centerY * state.scale);
                            boolean deleteTouched;
                            if (left <= rotatedX && rotatedX <= right
                                    && top <= rotatedY && rotatedY <= bottom) {
                                sticker.deleteTouchX = downX;
                                sticker.deleteTouchY = downY;
                                Log.i("touch", "set cancel touch true");
                                deleteTouched = true;
                            } else {
                                Log.i("touch", "cancle  false x " + rotatedX + " y " + rotatedY
                                        + " leftx " + left + " rightx " + right
                                        + " topy " + top + " bottomy " + bottom);
                                deleteTouched = false;
                            }
                            // A hit on the delete icon removes the sticker from the list, so the
                            // next compose no longer draws it; selectedSticker still refers to it.
                            if (deleteTouched) {
                                stickers.remove(selectedSticker);
                                selectedSticker.setSelected(true);
                            }
                        }
                        return true;
                    }

                // Release ends the press; when picking, the swatch colour becomes drawColor.
                // pickedColorPaint is set only in onDraw, so this takes the colour last drawn in
                // the swatch.
                case MotionEvent.ACTION_UP:
                    touchActive = false;
                    resizeTouched = false;

                    if (colorPicking) {
                        Log.i("tag", "on touchup color picked " + pickedColorPaint.getColor());
                        colorPicking = false;
                        drawColor = pickedColorPaint.getColor();
                        invalidate();
                    }

                    break;
                case MotionEvent.ACTION_MOVE:

                    touchActive = false;
                    // While picking, a move tracks the finger inside the picture and resamples,
                    // without touching the path.
                    if (currentOption == DRAW_OPTION || currentOption == SPLASH_OPTION || currentOption == WHITE_OPTION) {
                        if (colorPicking) {
                            if (editorState.contains(event.getX(), event.getY())) {
                                pickedColor = EditorState.image
                                        .getPixel(
                                                (int) ((event.getX() - editorState.offsetX()) / editorState.scale),
                                                (int) ((event.getY() - editorState.offsetY()) / editorState.scale));
                                pickerX = event.getX();
                                pickerY = event.getY();

                                invalidate();
                            }
                            break;
                        }
                        // Same screen-to-image mapping as on press.
                        float cx = editorState.centerX
                                - (EditorState.image
                                .getWidth() * 0.5f) * zoomScale;
                        float cy = editorState.centerY
                                - (EditorState.image
                                .getHeight() * 0.5f) * zoomScale;
                        float mx = (event.getX() - cx) / zoomScale;
                        float my = (event.getY() - cy) / zoomScale;

                        // Only moves of at least TOUCH_TOLERANCE image pixels on either axis
                        // extend the path, each by a quadratic curve controlled by the previous
                        // point and ending halfway to the new one: from 200,200 to 203,206, dy = 6
                        // passes and the curve ends at 201.5, 203.
                        float dx = Math.abs(mx - lastX);
                        float dy = Math.abs(my - lastY);
                        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                            currentPath.quadTo(lastX, lastY, (mx + lastX) / 2,
                                    (my + lastY) / 2);
                            lastX = mx;
                            lastY = my;
                        }
                        invalidate();
                        return true;
                    } else {
                        // Move branches are chosen in order: dragging a hit sticker, resizing by
                        // the corner icon, otherwise panning the picture.
                        if (stickerTouched) {
                            Log.i("tag ", "stickertouched " + stickerTouched);
                            // drag the sticker, clamped to the image bounds
                            Sticker sticker = selectedSticker;
                            float x = event.getX();
                            float y = event.getY();
                            float moveX = sticker.lastTouchX - x;
                            float moveY = sticker.lastTouchY - y;
                            // The screen delta is divided by editorState.scale to get image
                            // pixels, so at zoom 2 a 20 pixel drag moves the centre by 10; the
                            // centre is then clamped to 0..maxX and 0..maxY.
                            sticker.centerX -= moveX / sticker.editorState.scale;
                            sticker.centerY -= moveY / sticker.editorState.scale;
                            sticker.centerX = sticker.centerX > 0.0F && sticker.centerX < sticker.editorState.maxX
                                    ? sticker.centerX
                                    : sticker.centerX <= 0.0F ? 0 : sticker.editorState.maxX;
                            sticker.centerY = sticker.centerY > 0.0F && sticker.centerY < sticker.editorState.maxY
                                    ? sticker.centerY
                                    : sticker.centerY <= 0.0F ? 0 : sticker.editorState.maxY;
                            // Storing the current point makes each move relative to the previous
                            // event rather than to the press.
                            sticker.lastTouchX = x;
                            sticker.lastTouchY = y;
                            composeLayers();
                        } else if (resizeTouched) {
                            // updateAngle gets the raw screen point and runs before the new scale
                            // is set.
                            selectedSticker.updateAngle(event.getX(),
                                    event.getY());
                            // scale by the ratio of the touch distance to the sticker's half diagonal
                            Sticker sticker = selectedSticker;
                            float x = event.getX();
                            float y = event.getY();
                            float distX = x - sticker.editorState.offsetX()
                                    - sticker.centerX * sticker.editorState.scale;
                            float distY = y - sticker.editorState.offsetY()
                                    - sticker.centerY * sticker.editorState.scale;
                            double touchDistance = Math.sqrt(Math.pow(distY, 2.0) + Math.pow(distX, 2.0));
                            float halfHeight = sticker.height * 0.5F * sticker.editorState.scale;
                            float halfWidth = sticker.width * 0.5F * sticker.editorState.scale;
                            // A 100 by 60 sticker at zoom 1 has a half diagonal of about 58.3, so
                            // a touch 116.6 pixels from its centre gives scale 2 and one 29.2
                            // pixels away gives 0.5.
                            sticker.scale = (float) (touchDistance / Math.sqrt(Math.pow(halfWidth, 2.0) + Math.pow(halfHeight, 2.0)));
                            composeLayers();
                        } else {
                            // Panning moves the picture centre by the finger's raw screen delta,
                            // with no zoom factor, and keeps the last point for the next move.
                            editorState.deltaX = (editorState.lastX - event
                                    .getX());
                            editorState.centerX -= editorState.deltaX;
                            editorState.lastX = event.getX();
                            editorState.deltaY = (editorState.lastY - event
                                    .getY());
                            editorState.centerY -= editorState.deltaY;
                            editorState.lastY = event.getY();
                        }
                        invalidate();
                        return true;
                    }

            }
        } else {
            // Two or more fingers only feed the pinch detector, whose listener updates zoomScale
            // and editorState.scale.
            scaleDetector.onTouchEvent(event);

        }

        return false;

    }

    /**
     * Ends the active tool. For most tools isChanged true commits by drawing the current composite
     * EditorState.image into both baseBitmap and originalBitmap, so stickers, frame and strokes
     * become pixels and later filters start from them; false discards, by redrawing base from
     * originalBitmap or by dropping the tool's temporary data.
     */
    final void applyChange(boolean isChanged) {
        Log.i("tag", "setChange  " + isChanged);
        switch (currentOption) {
            case EditorView.MAIN_OPTION:
                break;
            case EditorView.LIGHT_OPTION:
                if (isChanged) {
                    // Clearing first matters when EditorState.image has transparent pixels;
                    // otherwise old base pixels would show through the new ones.
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // The commit uses the composite from the last compose, which onDraw makes
                    // before each frame outside the orientation tool.
                    baseCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                    originalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    originalCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                } else {
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    baseCanvas.drawBitmap(originalBitmap, 0, 0, null);
                    invalidate();
                }

                break;
            case EditorView.FRAME_OPTION:
                if (isChanged) {
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    baseCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                    originalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    originalCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                    // After a committed frame the overlay is dropped because the frame is now in
                    // base; keeping it would draw it a second time.
                    overlayBitmap = null;
                } else {
                    overlayBitmap = null;
                    invalidate();
                }
                break;
            // Committing stickers flattens them into base, so the list is cleared, since kept
            // stickers would be drawn again over their own pixels; a cancel clears the list
            // without touching base.
            case EditorView.STICKER_OPTION:
                if (isChanged) {
                    if (selectedSticker != null) {

                        stickerTouched = false;
                        selectedSticker.setSelected(false);
                    }
                    invalidate();
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    baseCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                    originalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    originalCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);

                    stickers.clear();

                } else {

                    stickers.clear();
                    invalidate();
                }
                break;
            // A crop commit swaps every layer for copies of cropView.croppedBitmap and new empty
            // layers of its size; either way the view is then re-attached as the only child of
            // editorContainer.
            case EditorView.CROP_OPTION:

                // With no croppedBitmap, the branch below restores cropView.sourceImage instead,
                // even when isChanged is true.
                if (isChanged && ((EditorScreen) context).cropView.croppedBitmap != null) {
                    Log.i("tag", "crop change ");
                    // The old bitmaps are recycled before the replacements exist, so nothing may
                    // draw with them or their canvases until all four are rebuilt below.
                    baseBitmap.recycle();
                    originalBitmap.recycle();
                    stickerLayerBitmap.recycle();
                    drawLayerBitmap.recycle();
                    baseBitmap = ((EditorScreen) context).cropView.croppedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    originalBitmap = ((EditorScreen) context).cropView.croppedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    stickerLayerBitmap = Bitmap.createBitmap(
                            originalBitmap.getWidth(),
                            originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    // The draw layer is a copy of the still-empty sticker layer, giving a blank
                    // bitmap of the same size.
                    drawLayerBitmap = stickerLayerBitmap
                            .copy(Bitmap.Config.ARGB_8888, true);
                    baseCanvas = new Canvas(baseBitmap);
                    originalCanvas = new Canvas(originalBitmap);
                    stickerCanvas = new Canvas(stickerLayerBitmap);
                    drawLayerCanvas = new Canvas(drawLayerBitmap);
                    for (int i = 0; i < 10; i++) {
                        System.gc();
                    }

                } else {
                    Log.i("tag", "crop change false "
                            + ((EditorScreen) context).cropView.croppedBitmap);
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // cropView.sourceImage is drawn at 0,0 on the existing canvases, so it is
                    // expected to match their size.
                    baseCanvas.drawBitmap(
                            ((EditorScreen) context).cropView.sourceImage,
                            0, 0, null);
                    originalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    originalCanvas.drawBitmap(
                            ((EditorScreen) context).cropView.sourceImage,
                            0, 0, null);
                }
                ((EditorScreen) context).editorContainer.removeAllViews();
                ((EditorScreen) context).editorContainer.addView(this);
                invalidate();

                break;
            // An orientation commit turns the current EditorState.image by editorState.angle into
            // a new originalBitmap; createBitmap sizes the result to the turned bounds, so at 90
            // or 270 an 800 by 600 picture becomes 600 by 800. All other layers are rebuilt at
            // that size and base becomes a copy of the new original.
            case EditorView.ORIENTATION_OPTION:
                if (isChanged) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(
                            editorState.angle,
                            baseBitmap.getWidth() * 0.5f,
                            baseBitmap.getHeight() * 0.5f);
                    originalBitmap.recycle();
                    drawLayerBitmap.recycle();
                    originalBitmap = Bitmap.createBitmap(EditorState.image,
                            0,
                            0,
                            EditorState.image.getWidth(),
                            EditorState.image.getHeight(), matrix, true);
                    // Without a flip, EditorState.image is this layer, so it is freed only after
                    // the read above.
                    stickerLayerBitmap.recycle();
                    originalCanvas = new Canvas(originalBitmap);

                    stickerLayerBitmap = Bitmap.createBitmap(
                            originalBitmap.getWidth(),
                            originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    stickerCanvas = new Canvas(stickerLayerBitmap);
                    drawLayerBitmap = Bitmap.createBitmap(
                            originalBitmap.getWidth(),
                            originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    drawLayerCanvas = new Canvas(drawLayerBitmap);
                    // The old base was still needed for the rotation centre above, so it is freed
                    // only now.
                    baseBitmap.recycle();
                    baseBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                            originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    baseCanvas = new Canvas(baseBitmap);
                    baseCanvas.drawBitmap(originalBitmap, 0, 0, null);
                    Log.i("after", "onchange originalBitmap w"
                            + originalBitmap.getWidth() + "h "
                            + originalBitmap.getHeight() + "transbit w "
                            + stickerLayerBitmap.getWidth() + "transbit h "
                            + stickerLayerBitmap.getHeight() + "transdraw w "
                            + drawLayerBitmap.getWidth() + "trandraw h"
                            + drawLayerBitmap.getHeight());
                    for (int i = 0; i < 10; i++) {
                        System.gc();
                    }

                    // The turn is now in the pixels, so the pending angle goes back to 0; a cancel
                    // also drops it and restores base from original.
                    editorState.angle = 0;
                } else {
                    editorState.angle = 0;
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    baseCanvas.drawBitmap(originalBitmap, 0, 0, null);
                }
                editorState.mode = 5;
                // Any frame overlay is dropped, as it was scaled to the size before the turn.
                overlayBitmap = null;
                invalidate();

                break;
            case EditorView.TEXT_OPTION:
                if (isChanged) {
                    if (selectedSticker != null) {
                        stickerTouched = false;
                        selectedSticker.setSelected(false);
                    }
                    invalidate();
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    baseCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                    originalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    originalCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);

                    stickers.clear();

                } else {

                    stickers.clear();
                    invalidate();
                }
                break;
            // A drawing commit flattens the strokes into base and original through the composite;
            // either way the strokes, picker and free-draw mode are reset, and a cancel does not
            // redraw base, as strokes never touched it.
            case EditorView.DRAW_OPTION:
                if (isChanged) {
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    baseCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                    originalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    originalCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                    strokes.clear();
                    colorPicking = false;
                    freeDraw = false;
                } else {
                    strokes.clear();
                    colorPicking = false;
                    freeDraw = false;
                }
                break;
            // Splash commits the same way; either way the strokes and splashBitmap are discarded,
            // and because splashBitmap is recycled unconditionally this case needs it non-null.
            case EditorView.SPLASH_OPTION:
                if (isChanged) {
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    baseCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                    originalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    originalCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                }
                strokes.clear();
                freeDraw = false;
                splashBitmap.recycle();
                splashBitmap = null;
                System.gc();
                break;

            // Contrast, brightness and sharpness share one shape: a commit copies the filtered
            // composite into base and original, a cancel restores base from original, undoing any
            // result the background task swapped in.
            case EditorView.CONTRAST_OPTION:
                if (isChanged) {
                    Log.i("tag", "contrast change true ");
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    baseCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                    originalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    originalCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                } else {
                    Log.i("tag", "contrast change false ");
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    baseCanvas.drawBitmap(originalBitmap, 0, 0, null);
                }
                invalidate();

                break;
            case EditorView.BRIGHT_OPTION:
                if (isChanged) {
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    baseCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                    originalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    originalCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                } else {
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    baseCanvas.drawBitmap(originalBitmap, 0, 0, null);
                }
                invalidate();

                break;
            case EditorView.SHARP_OPTION:
                if (isChanged) {
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    baseCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                    originalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    originalCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                } else {
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    baseCanvas.drawBitmap(originalBitmap, 0, 0, null);
                }
                invalidate();
                break;
            // White strokes commit like drawing; the stroke list is cleared in both cases and a
            // cancel leaves base untouched.
            case EditorView.WHITE_OPTION:
                if (isChanged) {
                    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    baseCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                    originalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    originalCanvas.drawBitmap(EditorState.image, 0, 0,
                            null);
                }
                strokes.clear();
                break;
            default:
                break;
        }
        // Every case ends here with a redraw, the picker and free draw off and the tool back to
        // MAIN_OPTION, so a second call falls into the empty MAIN_OPTION case.
        invalidate();
        freeDraw = false;
        colorPicking = false;
        currentOption = MAIN_OPTION;

    }

    /**
     * Opens a colour dialog seeded with currentColor; OK sets drawColor for the strokes started
     * after it.
     */
    void getColor() {
        new AmbilWarnaDialog(context, getCurrentColor(),
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public final void onOk(AmbilWarnaDialog dialog, int color) {
                        drawColor = color;
                    }

                    @Override
                    public final void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
    }

    /**
     * Turns on picking for the drawing tools: onDraw shows the picker and onTouch samples under
     * the finger until release copies the colour into drawColor. The picker bitmap is decoded anew
     * on each call.
     */
    public final void startColorPicking() {
        Toast.makeText(context, "Touch-up to select color", Toast.LENGTH_LONG)
                .show();
        colorPicking = true;
        pickerX = editorState.centerX;
        pickerY = editorState.centerY;
        colorPickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_color_detector);
        // The picker starts on the picture's centre, which centerX and centerY give on screen.
        pickedColor = EditorState.image.getPixel(
                EditorState.image.getWidth() / 2, EditorState.image.getHeight() / 2);
        invalidate();
    }

    /**
     * Option 0 removes the frame; options 1 to 15 load frameResIds[option - 1] and scale it to the
     * composite's width and height so it lines up when drawn at 0,0. Any previous overlay is
     * recycled first.
     */
    final void setFrame(int option) {
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
            System.gc();
        }
        int w = EditorState.image.getWidth();
        int h = EditorState.image.getHeight();
        Log.i("tag", "width " + w + " height " + h);
        if (option == 0) {
            if (overlayBitmap != null) {
                overlayBitmap.recycle();
                overlayBitmap = null;
                System.gc();
            }
        } else {
            overlayBitmap = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(), frameResIds[option - 1]),
                    w, h, true);
        }
        invalidate();
    }

    /**
     * Decodes the chosen drawable and appends it as the topmost sticker, placed at half of
     * editorState's centre like text stickers.
     */
    final void addSticker(int index) {
        // index points into stickerResIds directly, from 0 to 29; index 0 is R.drawable.s16.
        stickers.add(new Sticker(context, BitmapFactory.decodeResource(
                getResources(), stickerResIds[index]),
                editorState.centerX * 0.5f, editorState.centerY * 0.5f, editorState));

        invalidate();
    }

}
