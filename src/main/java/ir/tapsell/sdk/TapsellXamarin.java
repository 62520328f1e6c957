/*
 * Static entry points that fetch ads through RemoteFunction and show them on the main thread.
 * initialize stores the app key and creates the cache folders that requests and shows rely on.
 * requestAd turns the service's JSON into a TapsellAd, keeps it in the ads map under its id, arms
 * an expiry timer, and may download the video before announcing the ad. showAd later takes the ad
 * out of that map and plays it in a full-screen dialog, preferring the cached file. Dismissing the
 * dialog reports the reward and the close. Banners skip the map entirely and are placed over the
 * activity's content as soon as they arrive.
 */
package ir.tapsell.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerViewEventListener;
import ir.tapsell.sdk.cache.CacheStore;
import ir.tapsell.sdk.cache.FileDownloader;
import ir.tapsell.sdk.cache.ImageLoader;
import ir.tapsell.sdk.cache.ImageOptions;
import ir.tapsell.sdk.cache.NetworkStatus;
import ir.tapsell.sdk.logging.Logger;
import ir.tapsell.sdk.nativeads.FullScreenVideoDialog;
import ir.tapsell.sdk.nativeads.views.videoplayer.TapsellNativeVideoPlayer;
import ir.tapsell.sdk.nativeads.views.videoplayer.TapsellNativeVideoPlayerCallback;
import ir.tapsell.sdk.network.remote.RemoteFunction;
import ir.tapsell.sdk.network.remote.TrackingSender;

import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's entry point for the Xamarin bridge: set-up, settings, and full-screen and banner ads.
 */
public class TapsellXamarin implements NoProguard {
    /**
     * Bound to the main looper, so posted outcomes, expiry checks and the back-button re-enable
     * all run on the main thread, whichever thread posts them.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Requested ads by id, until they are shown or expire.
     */
    private static final Map<String, TapsellAd> ads = Collections.synchronizedMap(new HashMap<String, TapsellAd>());

    /**
     * Kept as given to initialize, with its permission handler mode.
     */
    private static TapsellConfiguration configuration;
    /**
     * Null until setRewardListener is called. While it is null, dismissal skips the reward
     * callback and only onClosed fires.
     */
    private static TapsellRewardListener rewardListener;

    /**
     * Keeps the key for ad requests and sets up the cache folders.
     */
    public static void initialize(Context context, String appKey) {
        RemoteFunction.getInstance().setAppKey(appKey);
        CacheStore.setUp(context);
    }

    /**
     * A non-positive limit makes no setLimit call, so any limit set earlier stays in force. For
     * example, limits of 0 and 50 apply only the 50 percent limit. The key and the cache folders
     * are set last.
     */
    public static void initialize(Context context, TapsellConfiguration configuration, String appKey) {
        TapsellXamarin.configuration = configuration;
        setDebugMode(context, configuration.isDebugMode());
        if (configuration.getMaxAllowedBandwidthUsage() > 0)
            setMaxAllowedBandwidthUsage(context, configuration.getMaxAllowedBandwidthUsage());
        if (configuration.getMaxAllowedBandwidthUsagePercentage() > 0)
            setMaxAllowedBandwidthUsagePercentage(context, configuration.getMaxAllowedBandwidthUsagePercentage());
        initialize(context, appKey);
    }

    /**
     * The ad is kept by id for showAd until its validity runs out, which onExpiring tells. A cached
     * ad is announced once its video is in the videos folder.
     */
    public static void requestAd(final Context context, final String zoneId, final TapsellAdRequestOptions options, final TapsellAdRequestListener listener) {
        // RemoteFunction receives the listener as its AdRequestCallback and calls onAd with the
        // ad's JSON when the zone has an ad.
        RemoteFunction.getInstance().requestAd(context, zoneId, listener, new RemoteFunction.AdHandler() {
            @Override
            public void onAd(JSONObject json) {
                final TapsellAd ad = new TapsellAd(zoneId, json);
                // Stored before anything is announced, so showAd can find the ad as soon as
                // onAdAvailable fires.
                ads.put(ad.getId(), ad);
                // A validity of 0 arms no timer, so such an ad stays in the map until it is shown.
                // For example, 30000 ms posts the removal 30 seconds later.
                if (ad.getValidityMillis() > 0)
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // remove returns null when show has already taken the ad, so
                            // onExpiring fires only for ads that were never shown.
                            if (ads.remove(ad.getId()) != null)
                                listener.onExpiring(ad);
                        }
                    }, ad.getValidityMillis());
                // Any cache type other than 1 announces the ad at once, leaving its video to be
                // streamed from the URL at show time.
                if (options.getCacheType() != TapsellAdRequestOptions.CACHE_TYPE_CACHED) {
                    listener.onAdAvailable(ad);
                    return;
                }
                // Saves the video under fileName(url) in the videos folder. show looks up the same
                // name, so a finished download is played from disk.
                FileDownloader.getInstance().download(context, ad.getVideoUrl(), CacheStore.Location.VIDEOS, CacheStore.fileName(ad.getVideoUrl()), new FileDownloader.DownloadListener() {
                    @Override
                    public void onError(final String url) {
                        // Posted so that each download outcome reaches the listener on the main
                        // thread, as the listener's contract says.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError("Could not download the ad's video: " + url);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String url, File file) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdAvailable(ad);
                            }
                        });
                    }

                    @Override
                    public void onSkipped(String url) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onNoNetwork();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows the ad requested under adId full screen, once; an unknown or spent id is logged and
     * shows nothing.
     */
    public static void showAd(final Context context, final String adId, boolean showDialogBeforeShow, final boolean replaceDownloadScreen, final int backDisabledAmount, final boolean rotationEnabled, final TapsellAdShowListener listener) {
        // Both checks must pass. An unknown id, or a context that is not an Activity, logs an
        // exception and returns without calling any listener.
        if (!ads.containsKey(adId) || !(context instanceof Activity)) {
            Logger.logException(new IllegalArgumentException("No ad to show in this context under id " + adId));
            return;
        }
        // When no prompt is asked for, the ad is shown at once. Otherwise a Yes/No dialog asks
        // first; "No" just closes it and leaves the ad in the map, where it can still expire.
        if (!showDialogBeforeShow) {
            show((Activity) context, adId, replaceDownloadScreen, backDisabledAmount, rotationEnabled, listener);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("Watch the ad?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The ad may have expired while the prompt was open, so show checks the
                        // map again through its remove.
                        show((Activity) context, adId, replaceDownloadScreen, backDisabledAmount, rotationEnabled, listener);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    private static void show(final Activity activity, String adId, final boolean replaceDownloadScreen, int backDisabledAmount, final boolean rotationEnabled, final TapsellAdShowListener listener) {
        // Removing the ad makes the show one-time only: a second showAd with the same id fails its
        // containsKey check, and the expiry runnable finds nothing to report.
        final TapsellAd ad = ads.remove(adId);
        if (ad == null) {
            Logger.logException(new IllegalArgumentException("No ad to show under id " + adId));
            return;
        }
        // When the path is null, the dialog plays the video URL instead of a local file URI.
        String cachedPath = FileDownloader.getFilePath(activity, CacheStore.Location.VIDEOS, CacheStore.fileName(ad.getVideoUrl()));
        final TapsellNativeVideoPlayer player = new TapsellNativeVideoPlayer(activity);
        final Dialog dialog = FullScreenVideoDialog.createDialog(activity, player, cachedPath != null ? Uri.fromFile(new File(cachedPath)).toString() : ad.getVideoUrl());
        // A one-element array, so the anonymous callback can set it. It stays false when the
        // dialog is dismissed by back or by Open before the video ends.
        final boolean[] completed = {false};
        player.setCallback(new TapsellNativeVideoPlayerCallback() {
            @Override
            public void onComplete(TapsellNativeVideoPlayer player) {
                completed[0] = true;
                dialog.dismiss();
            }
        });
        Button open = new Button(activity);
        open.setText("Open");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click trackers are sent on every tap. With replaceDownloadScreen set, the
                // tap also ends the show through dismissal.
                openClick(activity, ad.getClickTrackers(), ad.getClickUrl());
                if (replaceDownloadScreen)
                    dialog.dismiss();
            }
        });
        player.addView(open, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        // Back closes the ad only after its first backDisabledAmount seconds.
        dialog.setCancelable(backDisabledAmount <= 0);
        // Re-enables back after backDisabledAmount × 1000 ms; for example, 5 gives 5000 ms. The
        // long multiply keeps large second counts from overflowing an int.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.setCancelable(true);
            }
        }, backDisabledAmount * 1000L);
        // Saved before locking, so dismissal can restore the activity's own requested orientation.
        final int orientation = activity.getRequestedOrientation();
        if (!rotationEnabled)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                listener.onOpened(ad);
            }
        });
        // Runs for every way the dialog ends: completion, Open, or back. It pauses the player,
        // restores the orientation, then reports the reward before onClosed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                player.pause();
                if (!rotationEnabled)
                    activity.setRequestedOrientation(orientation);
                if (rewardListener != null)
                    rewardListener.onAdShowFinished(ad, completed[0]);
                listener.onClosed(ad);
            }
        });
        dialog.show();
    }

    public static void setRewardListener(TapsellRewardListener rewardListener) {
        TapsellXamarin.rewardListener = rewardListener;
    }

    public static void setDebugMode(Context context, boolean debugMode) {
        Logger.setDebugMode(debugMode);
    }

    public static void setMaxAllowedBandwidthUsage(Context context, int maxSize) {
        // The size is in megabytes per day.
        NetworkStatus.setLimit(context, NetworkStatus.LIMIT_MEGABYTES_DAILY, maxSize);
    }

    public static void setMaxAllowedBandwidthUsagePercentage(Context context, int percentage) {
        NetworkStatus.setLimit(context, NetworkStatus.LIMIT_PERCENTAGE, percentage);
    }

    public static void clearBandwidthUsageConstrains(Context context) {
        NetworkStatus.setLimit(context, NetworkStatus.NO_LIMIT, 0);
    }

    /**
     * Shows the zone's banner image over the activity's content, at the size that bannerSize
     * names and at gravity gravityHorizontal | gravityVertical, with a control that closes it.
     */
    public static void requestBannerAd(Context context, String zoneId, final int bannerSize, final int gravityHorizontal, final int gravityVertical, final TapsellBannerViewEventListener listener) {
        // A non-Activity context fails at once through onError, without making any request.
        if (!(context instanceof Activity)) {
            listener.onError("A banner needs an Activity to show in.");
            return;
        }
        final Activity activity = (Activity) context;
        RemoteFunction.getInstance().requestAd(context, zoneId, listener, new RemoteFunction.AdHandler() {
            @Override
            public void onAd(final JSONObject ad) {
                // An unknown bannerSize throws here, inside onAd, after the request has already
                // been made.
                int[] sizeInDp = TapsellBannerType.getSizeInDp(bannerSize);
                float density = activity.getResources().getDisplayMetrics().density;
                // The banner goes into the activity's content frame, so it overlays the app's
                // views at the requested gravity.
                final ViewGroup content = activity.findViewById(android.R.id.content);
                final FrameLayout banner = new FrameLayout(activity);
                ImageView image = new ImageView(activity);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                banner.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // No placeholder or error image is passed, so the banner shows nothing while the
                // image loads or if loading fails.
                new ImageLoader(activity).loadImage(ad.optString("image"), image, null, null, new ImageOptions());
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trackers are read from the JSON on every click, so each tap sends
                        // them again.
                        openClick(activity, RemoteFunction.toList(ad.optJSONArray("clickTrackers")), ad.optString("clickUrl"));
                    }
                });
                TextView close = new TextView(activity);
                close.setText("Close");
                close.setTextColor(Color.WHITE);
                close.setBackgroundColor(Color.argb(160, 0, 0, 0));
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the banner view is removed; no new request follows.
                        content.removeView(banner);
                        listener.onHideBannerView();
                    }
                });
                banner.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                // Pixels are round(dp × density); for example, a 320×50 banner at density 2.0 is
                // 640×100 pixels.
                content.addView(banner, new FrameLayout.LayoutParams(Math.round(sizeInDp[0] * density), Math.round(sizeInDp[1] * density), gravityHorizontal | gravityVertical));
                // Called as soon as the banner is attached, while its image may still be loading.
                listener.onRequestFilled();
            }
        });
    }

    /**
     * Sends the click trackers and opens the click URL.
     */
    private static void openClick(Context context, List<String> clickTrackers, String clickUrl) {
        // The trackers are handed off before the click URL is opened.
        TrackingSender.sendAll(context, clickTrackers);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
    }
}
