/*
 * Forwards each VAST event URL to TrackingSender, so it joins the same ordered queue as other
 * hits.
 */
package ir.tapsell.sdk.network.remote;

import android.content.Context;

/**
 * Sends a VAST event URL; a VAST report is a tracking hit.
 */
public class VastReporter {
    public static void send(Context context, String url) {
        TrackingSender.send(context, url);
    }
}
