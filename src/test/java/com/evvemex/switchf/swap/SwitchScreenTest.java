/*
 * Drives the full pick-and-switch flow: MainActivity's start button builds the intent that
 * launches SwitchScreen, and the resulting image is checked pixel by pixel against the two source
 * pictures held in MainActivity's static coordinate views. The edit button must then open
 * EditorScreen with a mutable copy of that image.
 */
package com.evvemex.switchf.swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchScreenTest {

    @Test
    public void topFaceIsDrawnOverTheBottomPictureAndEditOpensTheEditor() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.start).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        // Launching SwitchScreen with the very intent MainActivity started keeps any extras it
        // carries.
        SwitchScreen screen = Robolectric.buildActivity(SwitchScreen.class, start).setup().get();

        Bitmap top = MainActivity.femaleCoordinatesView.getImage();
        Bitmap bottom = MainActivity.maleCoordinatesView.getImage();
        Bitmap switched = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.switched_image)).getDrawable()).getBitmap();
        // The bottom picture's marker gives the face point; the float centre is truncated to whole
        // pixel coordinates.
        Marker marker = MainActivity.maleCoordinatesView.marker;
        int faceX = (int) marker.getCenterX();
        int faceY = (int) marker.centerY;
        // Inside the oval: the top picture's face; beside it: the bottom picture's background.
        assertNotEquals(bottom.getPixel(faceX, faceY), top.getPixel(faceX, faceY));
        // The two pictures differ at this point, so a match here shows the pixel was taken from
        // the top picture.
        assertEquals(top.getPixel(faceX, faceY), switched.getPixel(faceX, faceY));
        // Column 10 is assumed to lie outside the oval, where the bottom picture must show through
        // unchanged.
        assertEquals(bottom.getPixel(10, faceY), switched.getPixel(10, faceY));
        assertNotEquals(top.getPixel(10, faceY), switched.getPixel(10, faceY));

        screen.findViewById(R.id.edit).performClick();
        assertEquals(EditorScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The editor gets a separate mutable bitmap with the same pixels, so its edits can draw on
        // it.
        assertTrue(SwitchScreen.editorSource.isMutable());
        assertTrue(SwitchScreen.editorSource.sameAs(switched));
    }
}
