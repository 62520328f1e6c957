/*
 * Forwards a message to Logger.logDebug, so the message is dropped unless debug mode is on.
 */
package ir.tapsell.sdk.logger;

import ir.tapsell.sdk.logging.Logger;

/**
 * Debug lines of the native ad code; they go to the one Logger.
 */
public class TapsellLogger {
    public static void log(String message) {
        Logger.logDebug(message);
    }
}
