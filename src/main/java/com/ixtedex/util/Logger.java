/*
 * Wraps android.util.Log with printf-style formatting and a thread-name prefix. Each level method
 * formats only when arguments are given, so a message containing a percent sign but no arguments
 * is logged as is.
 */
package com.ixtedex.util;

import android.util.Log;

public final class Logger {
    public static int v (final String tag, final String format, final Object... args) {
        return println (Log.VERBOSE, tag, args.length > 0 ? String.format (format, args) : format);
    }

    public static int d (final String tag, final String format, final Object... args) {
        return println (Log.DEBUG, tag, args.length > 0 ? String.format (format, args) : format);
    }

    public static int i (final String tag, final String format, final Object... args) {
        return println (Log.INFO, tag, args.length > 0 ? String.format (format, args) : format);
    }

    public static int w (final String tag, final String format, final Object... args) {
        return println (Log.WARN, tag, args.length > 0 ? String.format (format, args) : format);
    }

    public static int e (final String tag, final String format, final Object... args) {
        return println (Log.ERROR, tag, args.length > 0 ? String.format (format, args) : format);
    }

    /**
     * Prefixes the calling thread's name, so Logger.d("Tag", "%d items", 3) on the main thread
     * logs "[main] 3 items"; the return value is Log.println's.
     */
    private static int println (final int priority, final String tag, final String msg) {
        return Log.println (priority, tag, String.format ("[%s] %s", Thread.currentThread ().getName (), msg));
    }
}
