/*
 * Logging helpers that write every message under one fixed tag, with printf-style formatting.
 */
package com.veldalin.util;

import android.util.Log;

import java.util.Formatter;

public final class FlipLog {

    public static final String TAG = "FlipView";

    public static final boolean ENABLE_DEBUG = false;

    /**
     * Each thread keeps its own Formatter and StringBuilder, so format can reuse them without
     * sharing them across threads.
     */
    private static final ThreadLocal<ThreadFormatter> formatters = new ThreadLocal<ThreadFormatter>() {
        @Override
        protected ThreadFormatter initialValue() {
            return new ThreadFormatter();
        }
    };

    public static String format(String format, Object... args) {
        return formatters.get().format(format, args);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void errorFormat(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    private static final class ThreadFormatter {
        private StringBuilder buffer = new StringBuilder();
        private Formatter formatter = new Formatter(buffer);

        public ThreadFormatter() {
        }

        public String format(String format, Object... args) {
            // The formatter writes into buffer, which is read and then emptied so the next call
            // starts from a blank string.
            formatter.format(format, args);
            String result = buffer.toString();
            buffer.setLength(0);
            return result;
        }
    }
}
