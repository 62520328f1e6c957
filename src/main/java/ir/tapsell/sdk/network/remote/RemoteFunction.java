/*
 * One shared instance holds a cached thread pool for requests, a main-looper handler for answers,
 * and the app key. requestAd checks connectivity on the caller's thread and reads the whole HTTP
 * answer on a pool thread, turning any failure into an error JSON. It then posts the text to the
 * main thread, where it is parsed and routed to exactly one callback.
 */
package ir.tapsell.sdk.network.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.logger.TapsellLogger;
import ir.tapsell.sdk.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the ad service, whose address is the system property {@value #SERVER_PROPERTY}. A
 * request sends the zone and the app key off the main thread and answers on the main thread.
 */
public class RemoteFunction {
    public static final String SERVER_PROPERTY = "tapsell.server";

    private static final RemoteFunction instance = new RemoteFunction();

    /**
     * A cached pool makes a thread for each concurrent request and reuses idle ones, so requests
     * do not queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * volatile, so a key set on one thread is seen by request threads; a null key leaves the key
     * parameter out of the query.
     */
    private volatile String appKey;

    public static RemoteFunction getInstance() {
        return instance;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Asks for the zone's ad. No network gives onNoNetwork before anything is sent; an answer
     * without an ad gives onNoAdAvailable; an error answer, or a failure of the request or of
     * onAd, gives onError with its message.
     */
    public void requestAd(Context context, final String zoneId, final AdRequestCallback callback, final AdHandler onAd) {
        if (!isNetworkAvailable(context)) {
            callback.onNoNetwork();
            return;
        }
        TapsellLogger.log("request ad, zone: " + zoneId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    // Both values are URL-encoded as UTF-8; zone abc with key k1 gives
                    // /ad?zone=abc&key=k1.
                    String query = "/ad?zone=" + URLEncoder.encode(zoneId, "UTF-8") + (appKey == null ? "" : "&key=" + URLEncoder.encode(appKey, "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(SERVER_PROPERTY) + query).openConnection();
                    // A status of 400 or above reads the error stream, so an error body from the
                    // server is parsed like any other answer.
                    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[2048];
                    for (int count; (count = in.read(buffer)) >= 0; )
                        body.write(buffer, 0, count);
                    in.close();
                    answer = body.toString("UTF-8");
                } catch (Throwable e) {
                    Logger.logException(e);
                    // A failure becomes the same error-key shape the server can send, so the
                    // main-thread step handles both alike.
                    answer = new JSONObject(Collections.singletonMap("error", String.valueOf(e.getMessage()))).toString();
                }
                final String result = answer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Checked in order: an error key wins, then a missing or null ad gives
                            // onNoAdAvailable, then the ad is handed over. A body that is not a
                            // JSON object, or an ad that is not an object, throws into the catch.
                            if (json.has("error"))
                                callback.onError(json.getString("error"));
                            else if (json.isNull("ad"))
                                callback.onNoAdAvailable();
                            else
                                onAd.onAd(json.getJSONObject("ad"));
                        } catch (Throwable e) {
                            Logger.logException(e);
                            // An exception thrown by onAd, including one from a listener, is also
                            // reported here as onError.
                            callback.onError(String.valueOf(e.getMessage()));
                        }
                    }
                });
            }
        });
    }

    /**
     * The strings of a JSON array; an empty list for null.
     */
    public static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(array.optString(i));
        return list;
    }

    /**
     * The outcomes every ad request shares.
     */
    public interface AdRequestCallback {
        void onNoAdAvailable();

        void onNoNetwork();

        void onError(String error);
    }

    /**
     * onAd may throw; requestAd catches the exception on the main thread and passes its message to
     * onError.
     */
    public interface AdHandler {
        void onAd(JSONObject ad) throws Exception;
    }
}
