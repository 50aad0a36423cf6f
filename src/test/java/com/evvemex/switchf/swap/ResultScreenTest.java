/*
 * Robolectric tests for ResultScreen. Before each test a solid magenta 120×80 bitmap is placed in
 * the shared EditorState.resultBitmap, external storage is marked mounted, and a fresh
 * ResultScreen is launched. Each test then clicks one button, or presses back, and checks the
 * outcome: the shown image, the visit counter kept in preferences, the PNG written under "Photo
 * Swap", the share and store intents, and whether the screen finishes. With no ad ever ready, the
 * more-apps and back paths end without starting another activity.
 */
package com.evvemex.switchf.swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    Bitmap result = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
    ResultScreen screen;

    @Before
    public void open() {
        // A single opaque colour comes back unchanged from lossless PNG encoding, so sameAs can
        // compare the saved file with this bitmap exactly.
        result.eraseColor(Color.MAGENTA);
        EditorState.resultBitmap = result;
        // Storage must read as mounted before launch, because share writes the file and the save
        // test changes this state only at click time.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen = Robolectric.setupActivity(ResultScreen.class);
    }

    /**
     * The expected path joins the external storage directory, the "Photo Swap" folder and whatever
     * name the screen picked, so it stays correct whatever naming scheme is used.
     */
    File savedFile() {
        return new File(Environment.getExternalStorageDirectory(), "Photo Swap/" + screen.fileName);
    }

    @Test
    public void showsTheResultCountsVisitsAndFinishesWithoutOne() {
        ImageView shown = (ImageView) screen.findViewById(R.id.fatimage);
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(result));
        // The counter persists in the "rate" preferences across activity instances in one test:
        // the first launch stores 1, a second launch reads it and stores 2.
        assertEquals(1, screen.resultCount);
        assertEquals(2, Robolectric.setupActivity(ResultScreen.class).resultCount);
        assertEquals(2, screen.getSharedPreferences("rate", 0).getInt("resultcount", 0));
        // With no result bitmap the screen finishes during setup instead of showing an empty view.
        EditorState.resultBitmap = null;
        assertTrue(Robolectric.setupActivity(ResultScreen.class).isFinishing());
    }

    @Test
    public void saveWritesThePngOrAsksForTheCard() throws Exception {
        // The card state is read when save is clicked, not at launch, so removing it now must
        // produce the toast and write no file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        screen.findViewById(R.id.save).performClick();
        assertEquals("Please insert SD Card", ShadowToast.getTextOfLatestToast());
        assertFalse(savedFile().exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.findViewById(R.id.save).performClick();
        try (FileInputStream in = new FileInputStream(savedFile())) {
            assertTrue(BitmapFactory.decodeStream(in).sameAs(result));
        }
    }

    @Test
    public void shareSavesAndSendsTheFile() {
        screen.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share sends the same file that save would write, and the file must already exist when
        // the chooser is started.
        assertEquals(Uri.fromFile(savedFile()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(savedFile().exists());
    }

    @Test
    public void rateOpensTheStorePage() {
        screen.findViewById(R.id.rate_app).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.evvemex.switchf.swap", view.getDataString());
    }

    @Test
    public void moreAppsFallsBackToTheInterstitialAndStays() {
        screen.findViewById(R.id.moreapp).performClick();
        // No fullscreen ad is ever ready and the interstitial only reports a failed load, so
        // nothing is started and the screen must stay open.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backFinishesThroughTheExitAd() {
        // isFinishing is checked straight after the call, so the exit path has to finish
        // synchronously rather than after a posted callback.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
