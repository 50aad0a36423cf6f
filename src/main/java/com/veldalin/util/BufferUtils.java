/*
 * Helpers for item checks and for building float buffers outside the Java heap.
 */
package com.veldalin.util;

import com.veldalin.flip.FlipItem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class BufferUtils {
    public static boolean isValid(FlipItem item) {
        return item != null && !item.isEmpty();
    }

    public static FloatBuffer createFloatBuffer(float[] array) {
        // Four bytes per float in a direct buffer, in the platform's native byte order.
        ByteBuffer buffer = ByteBuffer.allocateDirect(4 * array.length);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = buffer.asFloatBuffer();
        floatBuffer.put(array);
        // Rewinds after the put so readers start at the first element.
        floatBuffer.position(0);

        return floatBuffer;
    }
}
