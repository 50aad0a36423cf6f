/*
 * Drives EditorScreen under Robolectric on a 240 x 320 picture split into four coloured quadrants.
 * The picture is handed in through SwitchScreen.editorSource before each test, and results are
 * checked by reading pixels of the static EditorState.image. Clicks, single-finger events, the
 * colour dialog and seek bars go through small helpers. frame idles the main looper and then draws
 * the whole window, and tests call it before reading pixels that a redraw produces. Filter bars
 * run behind a progress dialog, so seek polls until that dialog closes.
 */
package com.evvemex.switchf.swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorScreenTest {

    // The picture's quadrants: A top-left, B top-right, C bottom-left, D bottom-right.
    static final int A = Color.rgb(200, 100, 50);
    static final int B = Color.rgb(50, 100, 200);
    static final int C = Color.rgb(60, 180, 60);
    static final int D = Color.rgb(230, 230, 40);

    /**
     * Both are replaced in open before each test; view is the EditorView the screen holds, through
     * which tests reach editorState, strokes, stickers and the picked colours.
     */
    EditorScreen editor;
    EditorView view;

    @Before
    public void open() {
        Bitmap source = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        int[] colors = {A, B, C, D};
        Paint paint = new Paint();
        // Column is i % 2 and row is i / 2, so i = 3 paints x 120..240, y 160..320, the
        // bottom-right quadrant D.
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i % 2 * 120, i / 2 * 160, i % 2 * 120 + 120, i / 2 * 160 + 160, paint);
        }
        // EditorScreen opens on this static field, so it has to be set before the activity is
        // built.
        SwitchScreen.editorSource = source;
        editor = Robolectric.setupActivity(EditorScreen.class);
        view = editor.editorView;
        // Draws once so the picture has been through a redraw before any test touches it or reads
        // it.
        frame();
    }

    /**
     * Draws the screen, as the display does after each change.
     */
    void frame() {
        // Idling first runs work posted by the last change, so the draw that follows sees it; this
        // bitmap is thrown away, and tests check the editor's own picture afterwards.
        ShadowLooper.idleMainLooper();
        View decor = editor.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    void click(int id) {
        editor.findViewById(id).performClick();
        frame();
    }

    static int at(int x, int y) {
        // Reads the static field at call time, so after a crop or turn has replaced the picture it
        // reads the new one.
        return EditorState.image.getPixel(x, y);
    }

    void touch(View target, int action, float x, float y) {
        // One pointer with down and event time 0 and no meta state; multi-finger gestures use
        // MainActivityTest.touch instead.
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A finger stroke through screen points given in picture pixels.
     */
    void stroke(float... xy) {
        // Offsets are taken once at the start and the given coordinates are added unscaled, so
        // they match picture pixels only at scale 1; that is why the zoomed test works out its
        // screen points itself.
        float left = view.editorState.offsetX();
        float top = view.editorState.offsetY();
        touch(view, MotionEvent.ACTION_DOWN, left + xy[0], top + xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, left + xy[i], top + xy[i + 1]);
        }
        // The finger lifts at the last pair, so a call needs at least one x, y pair, and a
        // one-pair call is a tap.
        touch(view, MotionEvent.ACTION_UP, left + xy[xy.length - 2], top + xy[xy.length - 1]);
        frame();
    }

    /**
     * Touches the colour dialog's hue bar and saturation-value square at the given hue (degrees),
     * saturation and value (percent), and presses OK.
     */
    void chooseColour(int... hsv) {
        // Idle so the dialog the click asked for is shown before it is looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View hue = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // Hue runs down the bar as the formula gives: hue 0 gives (360 - 0) % 360 = 0, the top
        // edge, and hue 120 gives 240 / 360, two thirds of the way down.
        touch(hue, MotionEvent.ACTION_DOWN, 0, hue.getMeasuredHeight() * ((360 - hsv[0]) % 360) / 360f);
        // Saturation grows to the right and value grows upward, so (0, 100, 100) touches the
        // square's top-right corner, which the tests expect to give pure red.
        touch(square, MotionEvent.ACTION_DOWN, square.getMeasuredWidth() * hsv[1] / 100f,
                square.getMeasuredHeight() * (100 - hsv[2]) / 100f);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Releases a bar at a value and waits for the filter's AsyncTask.
     */
    void seek(int id, int progress) throws InterruptedException {
        SeekBar bar = (SeekBar) editor.findViewById(id);
        bar.setProgress(progress);
        // setProgress does not call onStopTrackingTouch, so the screen's listener is called
        // directly, as when a finger lets go of the bar.
        editor.seekListener.onStopTrackingTouch(bar);
        waitForTask();
    }

    void waitForTask() throws InterruptedException {
        // Polls up to 3000 times at 10 ms, about 30 s, idling the main looper each time so the
        // dialog can be dismissed; if it still shows, the assertion fails the test.
        for (int i = 0; i < 3000 && view.progressDialog.isShowing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(view.progressDialog.isShowing());
        frame();
    }

    void lastPage() {
        // Jumps to the third of the three tool pages without animation; the contrast, brightness,
        // sharpness and whiten buttons are looked up only after this.
        editor.viewPager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensOnThePictureWithThreeToolPages() {
        // At start the editor view is the container's first child; the crop test checks that
        // CropView takes this place and then gives it back.
        assertSame(view, editor.editorContainer.getChildAt(0));
        assertEquals(3, editor.viewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.light).getVisibility());
        assertEquals(A, at(10, 10));
        assertEquals(D, at(230, 310));

        // Recreated, as after a turn of the device, the pages come back and work.
        ActivityController<EditorScreen> again = Robolectric.buildActivity(EditorScreen.class).setup();
        again.recreate();
        editor = again.get();
        click(R.id.frame);
        assertEquals(View.VISIBLE, editor.frameOptions.getVisibility());
    }

    /**
     * A pinch about the view's centre, the fingers moving apart from 180 px to 360 px.
     */
    void zoom() {
        // The centre is read before the gesture; each step widens the gap between the fingers by
        // 30 px, from 180 to 360.
        float x = view.editorState.centerX;
        float y = view.editorState.centerY;
        MainActivityTest.touch(view, MotionEvent.ACTION_DOWN, x - 90, y);
        // Pointer index 1 in the index bits marks the second finger as the one going down;
        // MainActivityTest.touch gives the two pointers ids 0 and 1.
        MainActivityTest.touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 90, y, x + 90, y);
        for (int d = 105; d <= 180; d += 15) {
            MainActivityTest.touch(view, MotionEvent.ACTION_MOVE, x - d, y, x + d, y);
        }
        MainActivityTest.touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 180, y, x + 180, y);
        MainActivityTest.touch(view, MotionEvent.ACTION_UP, x - 180, y);
        frame();
    }

    @Test
    public void zoomedStrokesAndPickedColoursStayUnderTheFinger() {
        zoom();
        float scale = view.editorState.scale;
        // Only a clear zoom is required, not the exact ratio of 2 that the finger gap suggests.
        assertTrue(scale > 1.4f);
        click(R.id.draw);
        // A stroke across quadrant A, given on screen.
        float left = view.editorState.offsetX();
        float top = view.editorState.offsetY();
        // A screen point is the offset plus picture pixels times scale, so this is picture row 64,
        // and the stroke spans picture x 20 to 100.
        float y = top + 64 * scale;
        touch(view, MotionEvent.ACTION_DOWN, left + 20 * scale, y);
        touch(view, MotionEvent.ACTION_MOVE, left + 60 * scale, y);
        touch(view, MotionEvent.ACTION_MOVE, left + 100 * scale, y);
        touch(view, MotionEvent.ACTION_UP, left + 100 * scale, y);
        frame();
        // Picture x 50 lies on that stroke, and red is the colour a fresh draw tool paints with.
        assertEquals(Color.RED, at(50, 64));
        Bitmap shot = MainActivityTest.screenshot(editor);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A window position is the view's place in the window plus the point inside the view, so
        // this checks that the drawn screen shows the stroke where the finger went.
        assertEquals(Color.RED, shot.getPixel(at[0] + (int) (left + 50 * scale), at[1] + (int) y));

        click(R.id.piccolor);
        // Picture point 200, 300 lies in D, which needs x of at least 120 and y of at least 160.
        touch(view, MotionEvent.ACTION_DOWN, left + 200 * scale, top + 300 * scale);
        touch(view, MotionEvent.ACTION_UP, left + 200 * scale, top + 300 * scale);
        assertEquals(D, view.drawColor);
    }

    @Test
    public void panMovesThePictureByTheFingersTravel() {
        float x = view.editorState.centerX;
        float y = view.editorState.centerY;
        touch(view, MotionEvent.ACTION_DOWN, x + 50, y + 50);
        // The move is checked before any lift: a shift of +15, -10 moves the centre by exactly the
        // same amount.
        touch(view, MotionEvent.ACTION_MOVE, x + 65, y + 40);
        assertEquals(x + 15, view.editorState.centerX, 0.01f);
        assertEquals(y - 10, view.editorState.centerY, 0.01f);
    }

    @Test
    public void lightTintsThePicture() throws InterruptedException {
        click(R.id.light);
        chooseColour(0, 100, 100);
        // The tint is applied while the progress dialog shows, so the test waits for it before
        // reading A's pixel.
        waitForTask();
        assertEquals(Color.rgb(200, 0, 1), at(10, 10));
    }

    @Test
    public void frameStripOverlaysAFrameAndZeroRemovesIt() {
        click(R.id.frame);
        LinearLayout strip = (LinearLayout) editor.findViewById(R.id.frameLinear);
        // The strip holds 16 items; item 1 sets a frame and item 0 takes it off.
        assertEquals(16, strip.getChildCount());
        strip.getChildAt(1).performClick();
        frame();
        // Near the corner the picture now shows the frame art's corner pixel, while the middle of
        // A stays uncovered.
        assertEquals(BitmapFactory.decodeResource(editor.getResources(), R.drawable.f1).getPixel(0, 0), at(2, 2));
        assertEquals(A, at(60, 60));
        strip.getChildAt(0).performClick();
        frame();
        assertEquals(A, at(2, 2));
    }

    @Test
    public void stickerIsAddedDraggedTurnedAndDeleted() {
        click(R.id.sticker);
        LinearLayout strip = (LinearLayout) editor.findViewById(R.id.stickerLinear);
        // 30 items; item 0 adds a sticker at index 0 of the view's stickers.
        assertEquals(30, strip.getChildCount());
        strip.getChildAt(0).performClick();
        Sticker sticker = view.stickers.get(0);
        float left = view.editorState.offsetX();
        float top = view.editorState.offsetY();
        // The sticker's centre is in picture pixels and is added unscaled because the scale is
        // still 1.
        float x = left + sticker.centerX;
        float y = top + sticker.centerY;

        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 20, y + 10);
        touch(view, MotionEvent.ACTION_UP, x + 20, y + 10);
        frame();
        int color = BitmapFactory.decodeResource(editor.getResources(), R.drawable.s16).getPixel(30, 30);
        // After the drag, the picture's pixel under the sticker's centre is the middle pixel, (30,
        // 30), of the 60 px sticker art.
        assertEquals(color, at((int) sticker.centerX, (int) sticker.centerY));
        assertEquals(x + 20, left + sticker.centerX, 0.01f);

        // The resize corner, just outside the bottom-right of the 60 px sticker, dragged straight
        // below the centre: twice the size, turned by 45 degrees.
        x += 20;
        y += 10;
        // The unturned corner sits at +30, +30 from the centre; +35 still falls inside the resize
        // icon, which isResizeTouched accepts within half the icon's size of that corner.
        touch(view, MotionEvent.ACTION_DOWN, x + 35, y + 35);
        // Straight below the centre at 60 x sqrt(2), twice the corner's distance of 30 x sqrt(2),
        // so the scale is 2; updateAngle gives atan2(y, 0) = 90 degrees minus atan2(60, 60) = 45
        // degrees, leaving 45.
        touch(view, MotionEvent.ACTION_MOVE, x, y + 30 * (float) Math.sqrt(2) * 2);
        // The lift at 85 differs from 84.85 by less than the tolerance of the checks.
        touch(view, MotionEvent.ACTION_UP, x, y + 85);
        assertEquals(2f, sticker.scale, 0.01f);
        assertEquals(45f, sticker.angle, 0.1f);

        // The delete corner has turned to straight above the centre. Once a tap elsewhere has
        // hidden the icons, it deletes nothing until the sticker is selected again.
        touch(view, MotionEvent.ACTION_DOWN, left + 230, top + 310);
        touch(view, MotionEvent.ACTION_UP, left + 230, top + 310);
        // The top-left corner (-30, -30), scaled by 2 and turned by 45 degrees, lands at about (0,
        // -84.9), so y - 90 is where the delete icon would be.
        touch(view, MotionEvent.ACTION_DOWN, x, y - 90);
        touch(view, MotionEvent.ACTION_UP, x, y - 90);
        assertEquals(1, view.stickers.size());
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Once the sticker is selected again, the press alone deletes it; no lift is sent.
        touch(view, MotionEvent.ACTION_DOWN, x, y - 90);
        assertTrue(view.stickers.isEmpty());
        frame();
        assertEquals(A, at((int) sticker.centerX, (int) sticker.centerY));
    }

    @Test
    public void cropCutsResetsAppliesAndCropsTheResultAgain() {
        click(R.id.crop);
        CropView crop = editor.cropView;
        // Choosing crop swaps CropView into the container in place of the editor view.
        assertSame(crop, editor.editorContainer.getChildAt(0));
        // Right handle 20 px in, then the frame 20 px left: view x 100..200 of the image at 60.
        touch(crop, MotionEvent.ACTION_DOWN, crop.cropRect.right, crop.cropRect.centerY());
        touch(crop, MotionEvent.ACTION_MOVE, crop.cropRect.right - 20, crop.cropRect.centerY());
        touch(crop, MotionEvent.ACTION_UP, crop.cropRect.right - 20, crop.cropRect.centerY());
        frame();
        // A press inside the frame and a move of -20 shift the whole frame and keep its width.
        touch(crop, MotionEvent.ACTION_DOWN, 175, 300);
        touch(crop, MotionEvent.ACTION_MOVE, 155, 300);
        touch(crop, MotionEvent.ACTION_UP, 155, 300);
        frame();
        assertEquals(100, crop.cropRect.left);
        assertEquals(200, crop.cropRect.right);
        // Dragged up to 5 px from the image's left and 10 px from its top, the frame keeps its
        // size, and it comes back.
        int top = crop.cropRect.top;
        touch(crop, MotionEvent.ACTION_DOWN, 150, 300);
        // Left by 35, and up by the distance that leaves 10 px between the frame's top and the
        // image's top; no lift yet.
        touch(crop, MotionEvent.ACTION_MOVE, 115, 300 - (top - crop.imageTop - 10));
        frame();
        // 100 - 35 = 65 and 200 - 35 = 165, with the height unchanged at 160.
        assertEquals(65, crop.cropRect.left);
        assertEquals(165, crop.cropRect.right);
        assertEquals(crop.imageTop + 10, crop.cropRect.top);
        assertEquals(160, crop.cropRect.height());
        // Moving back to the press point puts the frame back where it started.
        touch(crop, MotionEvent.ACTION_MOVE, 150, 300);
        touch(crop, MotionEvent.ACTION_UP, 150, 300);
        frame();
        assertEquals(100, crop.cropRect.left);
        assertEquals(top, crop.cropRect.top);
        click(R.id.crop_image);
        click(R.id.reset_image);
        // After crop_image, reset_image turns cropping off.
        assertFalse(crop.cropping);
        click(R.id.crop_image);
        // Apply makes the cut the editor's picture and puts the editor view back in the container.
        click(R.id.apply);

        Bitmap cut = crop.croppedBitmap;
        assertSame(view, editor.editorContainer.getChildAt(0));
        assertEquals(cut.getWidth(), EditorState.image.getWidth());
        assertEquals(A, at(5, 5));
        // The cut reaches past both of the picture's middle lines, so its corners show A, B and C.
        assertEquals(B, at(cut.getWidth() - 3, 5));
        assertEquals(C, at(5, cut.getHeight() - 3));

        click(R.id.crop);
        click(R.id.crop_image);
        click(R.id.apply);
        // The middle half of the first cut holds no B.
        assertEquals(A, at(EditorState.image.getWidth() - 3, 5));
        assertEquals(C, at(5, EditorState.image.getHeight() - 3));
    }

    @Test
    public void orientationRotatesAndFlips() {
        click(R.id.orientation);
        // Clockwise, back, then clockwise again make one net clockwise quarter turn, so the
        // 240-wide picture becomes 320 wide.
        click(R.id.rotate_clock);
        click(R.id.rotate_anticlock);
        click(R.id.rotate_clock);
        click(R.id.apply);
        assertEquals(320, EditorState.image.getWidth());
        // After a clockwise turn, the old bottom-left C is at the top-left, the old top-left A at
        // the top-right and the old bottom-right D at the bottom-left.
        assertEquals(C, at(5, 5));
        assertEquals(A, at(315, 5));
        assertEquals(D, at(5, 235));

        click(R.id.orientation);
        // Both flips together equal a half turn, so the corners C, A and D checked above become B,
        // D and A.
        click(R.id.flip_horiz);
        click(R.id.flip_vert);
        click(R.id.apply);
        assertEquals(B, at(5, 5));
        assertEquals(D, at(315, 5));
        assertEquals(A, at(5, 235));
    }

    @Test
    public void textBecomesAStickerAndEmptyTextIsRefused() {
        click(R.id.text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView field = (TextView) dialog.findViewById(R.id.textField);
        // Two spaces are refused like empty text, with a toast.
        field.setText("  ");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("error...No text entered", ShadowToast.getTextOfLatestToast());

        field.setText("Hi");
        dialog.findViewById(R.id.ok).performClick();
        // Hue 0 at full saturation and value makes the text red.
        chooseColour(0, 100, 100);
        Bitmap text = view.stickers.get(0).bitmap;
        // The text becomes the first sticker's bitmap, 31 px wide for "Hi", and at least one of
        // its pixels must be exactly red.
        assertEquals(31, text.getWidth());
        boolean red = false;
        for (int x = 0; x < text.getWidth(); x++) {
            for (int y = 0; y < text.getHeight(); y++) {
                red |= text.getPixel(x, y) == Color.RED;
            }
        }
        assertTrue(red);
    }

    @Test
    public void drawPaintsErasesClearsAndTakesColours() {
        // Panned so that the picture's centre lies right of x 240.
        float x = view.editorState.centerX;
        float y = view.editorState.centerY;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 70, y);
        touch(view, MotionEvent.ACTION_UP, x + 70, y);
        click(R.id.draw);
        // Row 64, picture x 40 to 140; the offsets read inside stroke already include the pan.
        stroke(40, 64, 90, 64, 140, 64);
        assertEquals(Color.RED, at(70, 64));

        click(R.id.drawbrush);
        SeekBar size = (SeekBar) editor.findViewById(R.id.brush_size);
        // The size bar shows once the brush button is pressed and hides once the bar is let go.
        assertEquals(View.VISIBLE, size.getVisibility());
        size.setProgress(10);
        editor.seekListener.onStopTrackingTouch(size);
        assertEquals(View.GONE, size.getVisibility());

        click(R.id.eraser);
        stroke(40, 64, 90, 64, 140, 64);
        // The eraser line is the second stroke, and it took the chosen width of 10.
        assertEquals(10f, view.strokes.get(1).paint.getStrokeWidth(), 0f);
        assertEquals(A, at(70, 64));
        // Row 64 is erased back to A, but row 56, 8 px above, is still red: half of width 10 does
        // not reach it, while the red stroke was wide enough to cover it.
        assertEquals(Color.RED, at(70, 56));
        click(R.id.clear);
        assertEquals(A, at(70, 56));

        click(R.id.getcolor);
        chooseColour(120, 100, 100);
        // Hue 120 at full saturation and value gives pure green.
        assertEquals(Color.GREEN, view.drawColor);

        click(R.id.piccolor);
        // The picker starts on the picture's centre, in D.
        assertEquals(D, view.pickedColor);
        touch(view, MotionEvent.ACTION_DOWN, view.editorState.offsetX() + 200, view.editorState.offsetY() + 300);
        frame();
        touch(view, MotionEvent.ACTION_UP, view.editorState.offsetX() + 200, view.editorState.offsetY() + 300);
        // Lifting on picture point 200, 300, inside D, makes D the draw colour.
        assertEquals(D, view.drawColor);
    }

    @Test
    public void splashShowsColourWhereStrokesEraseTheGrey() {
        click(R.id.splash);
        // The splash tool turns the picture grey: the sample differs from A and has equal red and
        // blue.
        int grey = at(70, 64);
        assertNotEquals(A, grey);
        assertEquals(Color.red(grey), Color.blue(grey));
        stroke(40, 64, 90, 64, 140, 64);
        // A splash stroke erases the grey where it passes and shows A.
        assertEquals(A, at(70, 64));
        click(R.id.clear_splash);
        assertEquals(grey, at(70, 64));
    }

    @Test
    public void contrastBarStretchesTheColours() throws InterruptedException {
        // Contrast, brightness and sharpness sit on the last page, so that page is opened first.
        lastPage();
        click(R.id.contrast);
        seek(R.id.contrast_seek, 50);
        assertEquals(Color.rgb(255, 65, 0), at(10, 10));
    }

    @Test
    public void brightnessBarAddsToEachChannel() throws InterruptedException {
        lastPage();
        click(R.id.brightness);
        seek(R.id.brightness_seek, 40);
        // 40 is added to each of A's channels: 200 + 40, 100 + 40, 50 + 40.
        assertEquals(Color.rgb(240, 140, 90), at(10, 10));
    }

    @Test
    public void sharpenBarScalesTheSharpenedPicture() throws InterruptedException {
        lastPage();
        click(R.id.sharpness);
        seek(R.id.sharpen_seek, 0);
        assertEquals(Color.rgb(117, 58, 29), at(10, 10));
    }

    @Test
    public void whitenPaintsWhite() {
        lastPage();
        click(R.id.whiten);
        click(R.id.draw_whiten);
        stroke(40, 64, 90, 64, 140, 64);
        // Whiten paints pure white along the stroke, and clear_whiten removes it.
        assertEquals(Color.WHITE, at(70, 64));
        click(R.id.clear_whiten);
        assertEquals(A, at(70, 64));
    }

    @Test
    public void applyKeepsTheChangeAndBackDropsIt() {
        click(R.id.draw);
        stroke(40, 64, 90, 64, 140, 64);
        // Apply draws the strokes into the picture and empties the list.
        click(R.id.apply);
        assertTrue(view.strokes.isEmpty());
        assertEquals(Color.RED, at(70, 64));

        click(R.id.draw);
        stroke(40, 114, 90, 114, 140, 114);
        // Back with an unapplied stroke asks first.
        editor.onBackPressed();
        assertTrue(editor.backDialog.isShowing());
        ((CheckBox) editor.backDialog.findViewById(R.id.check_for_alert)).setChecked(true);
        // OK with the box ticked drops the unapplied stroke on row 114, keeps the applied one on
        // row 64, and stores true under SHOW_BACKPRESSED_DIALOG in the setting preferences.
        editor.backDialog.findViewById(R.id.ok).performClick();
        frame();
        assertEquals(A, at(70, 114));
        assertEquals(Color.RED, at(70, 64));
        assertTrue(editor.getSharedPreferences("setting", 0).getBoolean(EditorScreen.SHOW_BACKPRESSED_DIALOG, false));

        // With the box ticked, back leaves a tool without asking.
        click(R.id.draw);
        stroke(40, 114, 90, 114, 140, 114);
        // With that preference true, back drops the stroke without the dialog and returns to the
        // main options; a second back finishes the screen.
        editor.onBackPressed();
        frame();
        assertFalse(editor.backDialog.isShowing());
        assertEquals(A, at(70, 114));
        assertEquals(View.VISIBLE, editor.mainOptions.getVisibility());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveHandsTheEditedPictureToTheResultScreen() {
        click(R.id.draw);
        stroke(40, 64, 90, 64, 140, 64);
        click(R.id.apply);
        click(R.id.save);
        // Save starts ResultScreen, leaves the edited picture with the applied red stroke in
        // EditorState.resultBitmap, and finishes the editor.
        assertEquals(ResultScreen.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Color.RED, EditorState.resultBitmap.getPixel(70, 64));
        assertTrue(editor.isFinishing());
    }
}
