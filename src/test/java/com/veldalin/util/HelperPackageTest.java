/*
 * Robolectric tests for helper classes. They cover FlipLog's formatting and its log levels under
 * one tag, AndroidUtils' main-thread check and null-tolerant bitmap recycling, and BufferUtils'
 * direct float buffers and its check that a FlipItem still has a live bitmap. Logs are read back
 * through ShadowLog, which starts empty in each test.
 */
package com.veldalin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Log;

import com.veldalin.flip.FlipItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelperPackageTest {

    /**
     * A tiny ARGB bitmap is enough, since only recycled state and presence matter here.
     */
    static Bitmap picture() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void flipLogFormatsEachCallOnItsOwnAndLogs() throws InterruptedException {
        assertEquals("a 1", FlipLog.format("a %d", 1));
        assertEquals("b 2", FlipLog.format("b %d", 2));
        // The one-element array lets the lambda hand its result back; join makes sure it is
        // written before the check.
        final String[] other = new String[1];
        Thread thread = new Thread(() -> other[0] = FlipLog.format("c %s", "x"));
        thread.start();
        thread.join();
        assertEquals("c x", other[0]);

        FlipLog.warn("w");
        FlipLog.error("e");
        FlipLog.errorFormat("f %d", 3);
        // Entries appear in call order: warn at WARN, error at ERROR, then the formatted "f 3".
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(FlipLog.TAG);
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("f 3", logs.get(2).msg);
    }

    @Test
    public void androidUtilsChecksTheThreadAndRecycles() throws InterruptedException {
        // The test runs on the main looper thread, so this passes, while the same call on a new
        // thread must throw.
        AndroidUtils.assertMainThread();
        final boolean[] thrown = new boolean[1];
        Thread thread = new Thread(() -> {
            try {
                AndroidUtils.assertMainThread();
            } catch (RuntimeException e) {
                thrown[0] = true;
            }
        });
        thread.start();
        thread.join();
        assertTrue(thrown[0]);

        Bitmap bitmap = picture();
        AndroidUtils.recycleBitmap(bitmap);
        assertTrue(bitmap.isRecycled());
        // Null is ignored, and a second recycle only logs: the first entry under the tag is that
        // warning, so the first recycle and the null call logged nothing there.
        AndroidUtils.recycleBitmap(null);
        AndroidUtils.recycleBitmap(bitmap);
        assertEquals("Bitmap is recycled already?", ShadowLog.getLogsForTag(FlipLog.TAG).get(0).msg);
    }

    @Test
    public void bufferUtilsMakesDirectBuffersAndChecksItems() {
        FloatBuffer buffer = BufferUtils.createFloatBuffer(new float[]{1f, 2f, 3f});
        assertTrue(buffer.isDirect());
        assertEquals(ByteOrder.nativeOrder(), buffer.order());
        // The buffer is rewound after filling, so readers start at 0; the absolute get(2) returns
        // the third value, 3.
        assertEquals(0, buffer.position());
        assertEquals(3f, buffer.get(2), 0f);

        assertFalse(BufferUtils.isValid(null));
        // An item without a bitmap, and later one whose bitmap is recycled, counts as invalid.
        assertFalse(BufferUtils.isValid(new FlipItem(null)));
        Bitmap bitmap = picture();
        FlipItem item = new FlipItem(bitmap);
        assertTrue(BufferUtils.isValid(item));
        bitmap.recycle();
        assertFalse(BufferUtils.isValid(item));
    }
}
