/*
 * Static switch and two log calls under one tag; the flag is volatile, so a change made on one
 * thread is seen by later logDebug calls on any thread.
 */
package ir.tapsell.sdk.logging;

import android.util.Log;

/**
 * The library's one log. Exceptions are always logged; debug lines only while debug mode is on.
 */
public class Logger {
    public static final String TAG = "Tapsell";
    private static volatile boolean debugMode = false;

    public static void setDebugMode(boolean debugMode) {
        Logger.debugMode = debugMode;
    }

    public static void logException(Throwable e) {
        // String.valueOf turns a null exception message into the text "null".
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logDebug(String message) {
        if (debugMode)
            Log.d(TAG, message);
    }
}
