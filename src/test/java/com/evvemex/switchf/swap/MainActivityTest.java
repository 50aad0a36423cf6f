/*
 * Drives MainActivity under Robolectric: each test opens a slot's chooser dialog and presses
 * gallery, camera or social. It then feeds the resulting request back through the shadow activity
 * with a picture the test made and encoded as PNG. Decoded pictures land in CoordinatesView
 * editors held in MainActivity's static femaleCoordinatesView for the top slot and
 * maleCoordinatesView for the bottom slot, and the editor shown is read from setView's first
 * child. touch builds events with any number of pointers, and EditorScreenTest's pinch uses it
 * too. MediaStoreProvider is registered only for the camera test.
 */
package com.evvemex.switchf.swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Built fresh for each test, since JUnit makes a new instance of the class for each test
     * method.
     */
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    static Bitmap picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so decoding gives back the exact colours the tests check.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static Bitmap screenshot(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Draws the whole laid-out window into a bitmap of the decor's size.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        return shot;
    }

    static int centerPixel(Bitmap shot, View view) {
        int[] at = new int[2];
        // Window coordinates: the view's place in the window plus half its size.
        view.getLocationInWindow(at);
        return shot.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    /**
     * Opens the chooser on a slot and presses one of its buttons.
     */
    IntentForResult choose(int slot, int button) {
        activity.findViewById(slot).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The chooser is reached through the activity's field, and the next started-for-result
        // intent is returned so the caller can answer it.
        activity.chooserDialog.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    CoordinatesView pickFromGallery(int slot, Bitmap bitmap) {
        final byte[] bytes = png(bitmap);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver serves these bytes for the Uri, which the activity opens through its
        // content resolver when decoding.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        IntentForResult pick = choose(slot, R.id.gallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The answer carries the Uri as data, as a gallery app's would; idling lets posted work
        // finish before the slot's editor is read.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
        return (CoordinatesView) activity.setView.getChildAt(0);
    }

    static void touch(View view, int action, float... xy) {
        // Coordinates come in x, y pairs, one pair per pointer, with pointer ids counting up from
        // 0.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The action may carry a pointer index in its index bits; precision is 1 on both axes and
        // every other field is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startShowsBothSlotsAndWritesTheScreen() throws Exception {
        ShadowLooper.idleMainLooper();
        Bitmap shot = screenshot(activity);
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The face of each placeholder photo shows in the middle of its slot's frame.
        assertEquals(Color.rgb(240, 170, 190), centerPixel(shot, activity.topSelectionView));
        assertEquals(Color.rgb(205, 150, 100), centerPixel(shot, activity.bottomSelectionView));
        // The top slot's editor picture is as wide as the display.
        assertEquals(activity.displayWidth, MainActivity.femaleCoordinatesView.getImage().getWidth());
    }

    @Test
    public void galleryPutsTheDecodedPictureInANewEditor() {
        Bitmap photo = picture(600, 800, Color.GREEN);
        // Red where, at 270 x 360, the face is taken to be when none is found: x 180, y 160.
        Canvas face = new Canvas(photo);
        // Scaled by 360 / 800 = 0.45, the red patch at x 380..420, y 320..390 becomes x 171..189,
        // y 144..175.5, which covers the point 180, 160.
        face.clipRect(380, 320, 420, 390);
        face.drawColor(Color.RED);
        CoordinatesView editor = pickFromGallery(R.id.top_image, photo);
        // The top slot fills femaleCoordinatesView.
        assertSame(MainActivity.femaleCoordinatesView, editor);
        // Scaled so that its longer side fits the display width of 360.
        assertEquals(270, editor.originalBitmap.getWidth());
        assertEquals(360, editor.originalBitmap.getHeight());
        // That place shows under the marker's centre.
        assertEquals(Color.RED, editor.getBitmapFromView().getPixel((int) editor.marker.getCenterX(), (int) editor.marker.centerY));
        // The editor frame shows, and the upper layout with the slots hides.
        assertEquals(View.VISIBLE, activity.coordinatesFrame.getVisibility());
        assertEquals(View.GONE, activity.upperLayout.getVisibility());

        IntentForResult pick = choose(R.id.bottom_image, R.id.gallery);
        // A cancelled pick leaves the shown editor as it was.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertSame(editor, activity.setView.getChildAt(0));
    }

    /**
     * The device's media store, which scans the camera's output file; here it hands back the
     * file's own Uri.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Returns the file Uri of the path it is given under Intent.EXTRA_STREAM; every other
         * method does nothing.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraResultDecodesTheReservedFile() throws Exception {
        // Registered under the media store's authority, so calls to that authority reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        IntentForResult capture = choose(R.id.bottom_image, R.id.camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(output.getPath());
        // The camera is asked to write into a reserved file in the .temp folder of external
        // storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), ".temp").getAbsolutePath(), file.getParent());
        // The test acts as the camera and writes a 200 x 100 blue PNG into that file before
        // answering.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(picture(200, 100, Color.BLUE)));
        }
        // A null result intent still leads to the reserved file being decoded into the bottom
        // slot's editor, whose middle pixel at 100, 50 is blue.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        CoordinatesView editor = MainActivity.maleCoordinatesView;
        assertSame(editor, activity.setView.getChildAt(0));
        assertEquals(Color.BLUE, editor.originalBitmap.getPixel(100, 50));
        // A camera app that answers with an empty intent has still written the reserved file.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // An empty intent also decodes the file, into a new editor that replaces the one shown.
        assertNotSame(editor, activity.setView.getChildAt(0));
    }

    @Test
    public void socialResultIsHandledLikeAGalleryResult() {
        final byte[] bytes = png(picture(300, 200, Color.RED));
        Uri uri = Uri.parse("content://social/picture/1");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        IntentForResult pick = choose(R.id.bottom_image, R.id.social);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The social request has its own request code, but its result goes down the gallery path,
        // into the bottom slot.
        assertEquals(MainActivity.PICK_FROM_SOCIAL, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The middle pixel, 150, 100, of the 300 x 200 red picture.
        assertEquals(Color.RED, MainActivity.maleCoordinatesView.originalBitmap.getPixel(150, 100));
        assertSame(MainActivity.maleCoordinatesView, activity.setView.getChildAt(0));
    }

    @Test
    public void dragPinchAndTurnLineUpThePictureAndSetUpdatesTheSlot() {
        CoordinatesView editor = pickFromGallery(R.id.top_image, picture(360, 480, Color.GREEN));
        float x = editor.imageCenterX;
        float y = editor.imageCenterY;
        // One finger dragged by +30, +20 moves the picture's centre by the same amount.
        touch(editor, MotionEvent.ACTION_DOWN, 150, 250);
        touch(editor, MotionEvent.ACTION_MOVE, 180, 270);
        assertEquals(x + 30, editor.imageCenterX, 0.01f);
        assertEquals(y + 20, editor.imageCenterY, 0.01f);

        // A second finger lands 200 px from the first, on the same row.
        touch(editor, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 280, 250, 80, 250);
        touch(editor, MotionEvent.ACTION_MOVE, 300, 240, 60, 250);
        // The gap grows to about 330.6 px, a ratio of about 1.65, and the line between the fingers
        // tilts by atan(20 / 330), about 3.5 degrees the negative way.
        touch(editor, MotionEvent.ACTION_MOVE, 345, 230, 15, 250);
        assertTrue(editor.scaleFactor > 1.3f);
        assertTrue(editor.rotationAngle < -3f);

        // Kept to show that set gives the slot a new picture object.
        Bitmap thumbnail = activity.topSelectionView.getImage();
        // Set returns to the upper layout and renders the lined-up editor into a picture as wide
        // as the editor.
        activity.findViewById(R.id.set).performClick();
        assertEquals(View.VISIBLE, activity.upperLayout.getVisibility());
        Bitmap lined = editor.getImage();
        assertEquals(editor.getWidth(), lined.getWidth());
        // The editor's picture shows the green photo, without the marker, on white.
        assertEquals(Color.GREEN, lined.getPixel(editor.getWidth() / 2, (int) editor.marker.centerY));
        assertEquals(Color.WHITE, lined.getPixel(2, 2));
        assertNotSame(thumbnail, activity.topSelectionView.getImage());
        Bitmap slot = activity.topSelectionView.getImage();
        assertEquals(Color.GREEN, slot.getPixel(slot.getWidth() / 2, slot.getHeight() / 2));
    }

    @Test
    public void swapExchangesTheSlots() {
        ImageSelectionView top = activity.topSelectionView;
        CoordinatesView female = MainActivity.femaleCoordinatesView;
        // The first swap button moves the top selection view into the bottom container and
        // exchanges the static editors; the second swap button puts the view back.
        activity.findViewById(R.id.swapbutton).performClick();
        assertSame(top, activity.bottomContainer.getChildAt(0));
        assertSame(female, MainActivity.maleCoordinatesView);
        activity.findViewById(R.id.swapbutton2).performClick();
        assertSame(top, activity.topContainer.getChildAt(0));
    }

    @Test
    public void startOpensTheSwitchScreen() {
        activity.findViewById(R.id.start).performClick();
        // Start only launches SwitchScreen, which reads both static editors.
        assertEquals(SwitchScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFinishesThroughTheExitAd() {
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuInflates() {
        // A PopupMenu supplies a Menu instance to pass in, and the activity has to return true for
        // it.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.start)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
    }
}
