/*
 * Queues every hit on one shared background thread, so hits from any caller go out one at a time
 * in the order they were submitted. A slow URL delays the hits queued after it. The callback form
 * lets a caller act after a hit has been tried, whether or not it succeeded.
 */
package ir.tapsell.sdk.network.remote;

import android.content.Context;

import ir.tapsell.sdk.logging.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends tracking hits: a GET of each URL off the main thread, in the order given. A failure is
 * logged and not retried.
 */
public class TrackingSender {
    /**
     * One static worker serves the whole process, and its single thread runs the queued hits one
     * after another.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void send(Context context, String url) {
        send(context, url, null);
    }

    /**
     * onSent, when given, runs on the sending thread once the hit has been tried.
     */
    public static void send(Context context, final String url, final Runnable onSent) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Reading the status code makes the request go out and the response come back.
                    // The body is never read.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Throwable e) {
                    // Catching Throwable keeps a malformed URL or network error from skipping
                    // onSent.
                    Logger.logException(e);
                }
                if (onSent != null)
                    onSent.run();
            }
        });
    }

    public static void sendAll(Context context, List<String> urls) {
        // A null list sends nothing.
        if (urls != null)
            for (String url : urls)
                send(context, url);
    }
}
