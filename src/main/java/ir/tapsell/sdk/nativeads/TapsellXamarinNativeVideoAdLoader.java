/*
 * Binds a natively loaded video ad to views supplied by the host app, and drives playback and VAST
 * tracking. requestNativeVideoAd asks TapsellNativeManager for an ad, wraps it in a
 * NativeVideoAdWrapper and stores it in the static cachedAds map under the ad id, then passes that
 * id to the listener. fillNativeVideoAd later looks the wrapper up by that id, builds a loader,
 * calls fillAd and drops the map entry. fillAd records the impression, then on the main thread
 * fills the text and image views, installs a click handler, adds a video player and watches
 * scrolling to pause or auto-start it. Player callbacks send VAST start, quartile, progress,
 * fullscreen, replay and complete URLs, and flags stored on the ad data keep most of them to one
 * send.
 */
package ir.tapsell.sdk.nativeads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.logger.TapsellLogger;
import ir.tapsell.sdk.cache.ImageLoader;
import ir.tapsell.sdk.cache.ImageOptions;
import ir.tapsell.sdk.network.model.response.NativeAdData;
import ir.tapsell.sdk.network.model.response.OffsetUrl;
import ir.tapsell.sdk.network.model.response.VastAdData;
import ir.tapsell.sdk.network.remote.TrackingSender;
import ir.tapsell.sdk.network.remote.VastReporter;
import ir.tapsell.sdk.nativeads.views.videoplayer.TapsellNativeVideoPlayer;
import ir.tapsell.sdk.nativeads.views.videoplayer.TapsellNativeVideoPlayerCallback;
import ir.tapsell.sdk.nativeads.views.videoplayer.VideoContainer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each instance holds the playback state for one filled ad, while the static map is shared by
 * every request and fill. Instances are built by fillNativeVideoAd or directly with a wrapper and
 * options.
 */
public class TapsellXamarinNativeVideoAdLoader implements NoProguard {

    /**
     * Bound to the main looper, so that the view work in fillAd runs on the UI thread even when
     * fillAd is called from another thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled by requestNativeVideoAd and emptied by fillNativeVideoAd. A second fill with the same
     * id gets null here, so the loader has no wrapper and fillAd's posted task throws
     * IllegalArgumentException.
     */
    public static final Map<String, NativeVideoAdWrapper> cachedAds = Collections.synchronizedMap(new HashMap<>());
    /**
     * Read once from the options in the constructor; the scroll listener and fillAd use it to
     * decide whether playback starts without a tap.
     */
    private final boolean autoStartVideo;
    /**
     * Checked only by the TapsellNativeVideoPlayer play/pause callback; the VideoView tap handler
     * opens full screen whether or not this is set.
     */
    private final boolean fullScreenOnClick;
    private final NativeVideoAdWrapper adWrapper;
    private final Context context;
    private final ImageLoader imageLoader;
    /**
     * The view whose position on screen gates playback. fillAd picks the ad label first, then the
     * ad container, then the title.
     */
    private View referenceView = null;
    /**
     * Set only when the scroll listener pauses a playing video because the reference view left the
     * screen. This lets auto-start resume it when the view comes back.
     */
    private boolean paused = false;
    /**
     * Marks that auto-start has already started the video once. After that, the scroll listener
     * restarts playback only when paused is set.
     */
    private boolean videoStarted = false;
    /**
     * Set when playback completes, by the callbacks of either player type.
     */
    private boolean shownOnce = false;
    /**
     * Null until the player reports a duration on prepare or progress. Until then
     * getVideoPlayerDuration returns its fallback.
     */
    private Integer videoDuration = null;
    /**
     * Screen size used by onScreen. It is filled on the first call that finds a zero value and
     * reused after that.
     */
    private int screenW = 0;
    private int screenH = 0;
    /**
     * The VideoContainer that fillAd creates inside the host's container view. The player view is
     * added to it.
     */
    private VideoContainer videoContainer;
    /**
     * Either a TapsellNativeVideoPlayer or a VideoView, chosen by API level in
     * loadVideoPlayerInVideoContainer. Every player helper checks which type it holds.
     */
    private View videoPlayer;

    /**
     * The ad may be null when the id was not cached. The options object must be non-null, because
     * both flags are read from it here.
     */
    public TapsellXamarinNativeVideoAdLoader(Context context, NativeVideoAdWrapper ad, NativeVideoOptions nativeVideoOptions) {
        this.autoStartVideo = nativeVideoOptions.isAutoStartVideo();
        this.fullScreenOnClick = nativeVideoOptions.isFullScreenOnClick();
        this.adWrapper = ad;
        this.context = context;
        this.imageLoader = new ImageLoader(context);
    }

    /**
     * The entry point used with an id returned by requestNativeVideoAd. Any of the views may be
     * null except the title, and either the call-to-action or adView; fillAd checks these rules.
     */
    public static void fillNativeVideoAd(Context context,
                                         String adId,
                                         boolean autoStartVideo,
                                         boolean fullScreenOnClick,
                                         TextView titleView,
                                         TextView descriptionView,
                                         ViewGroup videoContainer,
                                         ImageView imageView,
                                         TextView ctaButton,
                                         TextView adLabel,
                                         ViewGroup adView) {
        NativeVideoOptions nativeVideoOptions = new NativeVideoOptions();
        nativeVideoOptions.setAutoStartVideo(autoStartVideo);
        nativeVideoOptions.setFullScreenOnClick(fullScreenOnClick);
        TapsellLogger.log("fill native ad, video container class: " + (videoContainer == null ? "null" : videoContainer.getClass()));
        // If the id is missing from cachedAds, the loader gets a null wrapper and the posted fill
        // task throws.
        TapsellXamarinNativeVideoAdLoader tapsellXamarinNativeVideoAdLoader = new TapsellXamarinNativeVideoAdLoader(context, cachedAds.get(adId), nativeVideoOptions);
        tapsellXamarinNativeVideoAdLoader.fillAd(titleView, descriptionView, videoContainer, imageView, ctaButton, adLabel, adView);
        // Removed right after fillAd returns, usually before its posted task runs. The loader
        // already holds the wrapper reference, so the task still sees the ad.
        cachedAds.remove(adId);
    }

    /**
     * Returns the known duration, or 35 when no player has reported one yet.
     */
    private int getVideoPlayerDuration() {
        if (videoDuration == null) {
            return 35;
        }
        return videoDuration;
    }

    /**
     * Dispatches to whichever player type was created. It returns false when there is no player
     * yet.
     */
    private boolean isPlayingVideo() {
        if (videoPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && videoPlayer instanceof TapsellNativeVideoPlayer)
                return ((TapsellNativeVideoPlayer) videoPlayer).isPlaying();
            else if (videoPlayer instanceof VideoView)
                return ((VideoView) videoPlayer).isPlaying();
        }
        return false;
    }

    /**
     * Needs the videoContainer field set first, which fillAd does just before calling this. On API
     * 14 and up it creates TapsellNativeVideoPlayer, otherwise a VideoView, and both fill the
     * container and are centered.
     */
    private void loadVideoPlayerInVideoContainer() {
        if (context == null || videoContainer == null)
            return;
        FrameLayout.LayoutParams layoutParams;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            videoPlayer = new TapsellNativeVideoPlayer(context);
            TapsellNativeVideoPlayer tapsellNativeVideoPlayer = (TapsellNativeVideoPlayer) videoPlayer;
            // The player is initialised before it is added to the container and before
            // setVideoPlayerVideoURI gives it a source.
            tapsellNativeVideoPlayer.initPlayer();
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            videoPlayer = new VideoView(context);
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        layoutParams.gravity = Gravity.CENTER;
        videoContainer.addView(videoPlayer, layoutParams);
    }

    /**
     * Runs on TapsellNativeVideoPlayer completion. It sends the complete URLs at most once per
     * VastAdData, then performs the ad action unless a click already did.
     */
    private void onAdWasDone() {
        if (adWrapper != null &&
                adWrapper.getWrappedAd() != null &&
                adWrapper.getWrappedAd().getAdContent() != null &&
                adWrapper.getWrappedAd().getAdContent().getVastAdData() != null) {
            VastAdData vastAdData = adWrapper.getWrappedAd().getAdContent().getVastAdData();
            // The completeSent flag is set only when at least one URL existed and was sent. An
            // empty or null list leaves it false.
            if (!vastAdData.isCompleteSent() && vastAdData.getCompleteUrls() != null && vastAdData.getCompleteUrls().size() > 0) {
                sendCompleteVastReports(vastAdData.getCompleteUrls());
                adWrapper.getWrappedAd().getAdContent().getVastAdData().setCompleteSent(true);
            }
        }
        // Shares clickHandled with the click listener in fillAd, so performAction runs once
        // whether the video completes or the user clicks first.
        if (adWrapper != null && !adWrapper.isClickHandled() && adWrapper.getWrappedAd() != null) {
            adWrapper.setClickHandled(true);
            adWrapper.getWrappedAd().performAction(context, null);
        }
    }

    /**
     * Returns true when the view is shown and its top-left corner lies within the screen, with at
     * least part of it right of and below the origin. For example, on a 1080-wide screen, x = -300
     * with width 200 gives -100 and returns false, and x = 1200 is past 1080 and also returns
     * false.
     */
    private boolean onScreen(View view) {
        if (!view.isShown()) {
            return false;
        }

        // getLocationOnScreen overwrites both entries, so the -1 start values are only
        // placeholders.
        int[] loc = {-1, -1};
        view.getLocationOnScreen(loc);
        if (loc[0] + view.getWidth() < 0)
            return false;
        if (loc[1] + view.getHeight() < 0)
            return false;
        // The size is computed once and reused for later calls. If there is no context, the view
        // counts as off screen.
        if (screenW == 0 || screenH == 0) {
            if (context == null)
                return false;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Display.getSize is used above API 13, and the older getWidth and getHeight below
            // that.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                screenW = size.x;
                screenH = size.y;
            } else {
                screenW = display.getWidth();
                screenH = display.getHeight();
            }
        }
        return loc[0] <= screenW && loc[1] <= screenH;
    }

    /**
     * Pauses whichever player type exists. Callers set the paused flag themselves when they need
     * it.
     */
    private void pauseVideoPlayer() {
        if (videoPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && videoPlayer instanceof TapsellNativeVideoPlayer)
                ((TapsellNativeVideoPlayer) videoPlayer).pause();
            else if (videoPlayer instanceof VideoView)
                ((VideoView) videoPlayer).pause();
        }
    }

    /**
     * Relays the manager's outcome to the Xamarin-facing listener. On success it passes the ad id
     * string, not the ad itself, and the caller must later pass that string to fillNativeVideoAd.
     */
    public static void requestNativeVideoAd(Context context, String zoneId, final TapsellXamarinNativeVideoAdLoadListener loadListener) {
        TapsellNativeManager.getNativeVideoAd(context, zoneId, new TapsellNativeVideoAdRequestListener() {
            @Override
            public void onAdAvailable(NativeAdData nativeAd) {
                NativeVideoAdWrapper adWrapper = new NativeVideoAdWrapper();
                adWrapper.setAdData(nativeAd);
                // The map key is the id's string form, the same string given to onRequestFilled.
                cachedAds.put(nativeAd.getId().toString(), adWrapper);
                loadListener.onRequestFilled(nativeAd.getId().toString());
            }

            @Override
            public void onError(String error) {
                loadListener.onError(error);
            }

            @Override
            public void onNoAdAvailable() {
                loadListener.onNoAdAvailable();
            }

            @Override
            public void onNoNetwork() {
                loadListener.onNoNetwork();
            }
        });
    }

    /**
     * Sends each URL through VastReporter with the application context; a null list sends nothing.
     * The other list-based send helpers below work the same way.
     */
    private void sendCompleteVastReports(List<String> urls) {
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++)
                VastReporter.send(context.getApplicationContext(), urls.get(i));
        }
    }

    private void sendFirstQuartileVastReports(List<String> urls) {
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++)
                VastReporter.send(context.getApplicationContext(), urls.get(i));
        }
    }

    private void sendFullscreenVastReports(List<String> urls) {
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++)
                VastReporter.send(context.getApplicationContext(), urls.get(i));
        }
    }

    private void sendMidpointVastReports(List<String> urls) {
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++)
                VastReporter.send(context.getApplicationContext(), urls.get(i));
        }
    }

    /**
     * Takes a single URL, because progress entries are matched and sent one at a time by
     * onProgress.
     */
    private void sendProgressVastReports(String url) {
        if (url != null) {
            VastReporter.send(context.getApplicationContext(), url);
        }
    }

    private void sendReplayVastReports(List<String> urls) {
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++)
                VastReporter.send(context.getApplicationContext(), urls.get(i));
        }
    }

    private void sendStartVastReports(List<String> urls) {
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++)
                VastReporter.send(context.getApplicationContext(), urls.get(i));
        }
    }

    private void sendThirdQuartileVastReports(List<String> urls) {
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++)
                VastReporter.send(context.getApplicationContext(), urls.get(i));
        }
    }

    /**
     * Must run after loadVideoPlayerInVideoContainer, because it wires listeners onto the player
     * that exists at that moment.
     */
    private void setVideoOnClickAndCompletion() {
        if (videoPlayer != null) {
            // For the custom player, all behaviour goes through one callback object. The error,
            // start, pause and resume hooks do nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && videoPlayer instanceof TapsellNativeVideoPlayer) {
                TapsellNativeVideoPlayer tapsellNativeVideoPlayer = (TapsellNativeVideoPlayer) videoPlayer;
                tapsellNativeVideoPlayer.setCallback(new TapsellNativeVideoPlayerCallback() {
                    @Override
                    public void onError(TapsellNativeVideoPlayer player, Exception error) {

                    }

                    @Override
                    public void onStart(TapsellNativeVideoPlayer player) {

                    }

                    @Override
                    public void onPause(TapsellNativeVideoPlayer player) {

                    }

                    @Override
                    public void onResume(TapsellNativeVideoPlayer player) {

                    }

                    // progress is a percentage: it is compared with 25, 50 and 75 and with "%"
                    // offsets, and scales the duration by progress/100. Each of start and the
                    // three quartiles is sent once, guarded by its sent flag.
                    @Override
                    public void onProgress(TapsellNativeVideoPlayer player, int progress) {
                        videoDuration = player.getDuration();

                        if (adWrapper.getWrappedAd() != null &&
                                adWrapper.getWrappedAd().getAdContent() != null &&
                                adWrapper.getWrappedAd().getAdContent().getVastAdData() != null) {
                            VastAdData vastAdData = adWrapper.getWrappedAd().getAdContent().getVastAdData();
                            // The checks are independent. A first report of 80 therefore sends
                            // start and all three quartiles in the same call.
                            if (progress >= 0 && !vastAdData.isStartSent() && vastAdData.getStartUrls() != null && vastAdData.getStartUrls().size() > 0) {
                                sendStartVastReports(vastAdData.getStartUrls());
                                adWrapper.getWrappedAd().getAdContent().getVastAdData().setStartSent(true);
                            }

                            if (progress >= 25 && !vastAdData.isFirstQuartileSent() && vastAdData.getFirstQuartileUrls() != null && vastAdData.getFirstQuartileUrls().size() > 0) {
                                sendFirstQuartileVastReports(vastAdData.getFirstQuartileUrls());
                                adWrapper.getWrappedAd().getAdContent().getVastAdData().setFirstQuartileSent(true);
                            }

                            if (progress >= 50 && !vastAdData.isMidpointSent() && vastAdData.getMidpointUrls() != null && vastAdData.getMidpointUrls().size() > 0) {
                                sendMidpointVastReports(vastAdData.getMidpointUrls());
                                adWrapper.getWrappedAd().getAdContent().getVastAdData().setMidpointSent(true);
                            }

                            if (progress >= 75 && !vastAdData.isThirdQuartileSent() && vastAdData.getThirdQuartileUrls() != null && vastAdData.getThirdQuartileUrls().size() > 0) {
                                sendThirdQuartileVastReports(vastAdData.getThirdQuartileUrls());
                                adWrapper.getWrappedAd().getAdContent().getVastAdData().setThirdQuartileSent(true);
                            }

                            // Converts the percentage to milliseconds. For example, a duration of
                            // 30000 ms at progress 40 gives 12000.
                            int progressMillis = (player.getDuration() * progress) / 100;

                            // A progress entry is removed from the VastAdData list once it is
                            // sent, so each offset fires once. Entries that don't match yet stay
                            // and are checked again on later progress reports.
                            if (vastAdData.getProgressUrls() != null && vastAdData.getProgressUrls().size() > 0) {
                                Iterator<OffsetUrl<String, String>> iterator = vastAdData.getProgressUrls().iterator();
                                while (iterator.hasNext()) {
                                    OffsetUrl<String, String> progressUrl = iterator.next();
                                    // Null entries and entries with no offset are skipped and stay
                                    // in the list.
                                    if (progressUrl != null && progressUrl.getOffset() != null) {
                                        // Offset form hh:mm:ss.mmm. For example, "00:00:10.500"
                                        // becomes 10500 ms, and the URL is sent once
                                        // progressMillis exceeds it, so 12000 sends it. Equal or
                                        // lower values skip it with continue.
                                        if (progressUrl.getOffset().matches("[0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{3}")) {
                                            String[] offsetAndMillis = progressUrl.getOffset().split("\\.");
                                            String[] hourMinuteSeconds = offsetAndMillis[0].split(":");
                                            int millis = Integer.parseInt(offsetAndMillis[1]);
                                            int hours = Integer.parseInt(hourMinuteSeconds[0]);
                                            int minutes = Integer.parseInt(hourMinuteSeconds[1]);
                                            int seconds = Integer.parseInt(hourMinuteSeconds[2]);
                                            if (progressMillis <= hours * 60 * 60 * 1000 + minutes * 60 * 1000 + seconds * 1000 + millis)
                                                continue;
                                        } else if (progressUrl.getOffset().matches("[0-9]{2}:[0-9]{2}:[0-9]{2}")) {
                                            String[] hourMinuteSeconds = progressUrl.getOffset().split(":");
                                            int hours = Integer.parseInt(hourMinuteSeconds[0]);
                                            int minutes = Integer.parseInt(hourMinuteSeconds[1]);
                                            int seconds = Integer.parseInt(hourMinuteSeconds[2]);
                                            if (progressMillis <= hours * 60 * 60 * 1000 + minutes * 60 * 1000 + seconds * 1000)
                                                continue;
                                        } else if (progressUrl.getOffset().matches("[0-9]+%")) {
                                            int offset = Integer.parseInt(progressUrl.getOffset().replace("%", ""));
                                            if (progress < offset)
                                                continue;
                                        } else {
                                            continue;
                                        }
                                        sendProgressVastReports(progressUrl.getUrl());
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }

                    // Records the duration as soon as the source is ready, before any progress
                    // report.
                    @Override
                    public void onPrepared(TapsellNativeVideoPlayer player) {
                        videoDuration = player.getDuration();
                    }

                    // Clears paused so the scroll listener does not treat the finished video as
                    // one to resume. It then reports completion and runs the ad action.
                    @Override
                    public void onComplete(TapsellNativeVideoPlayer player) {
                        paused = false;
                        shownOnce = true;
                        onAdWasDone();
                    }

                    // While playing with fullScreenOnClick set, the video pauses and a full-screen
                    // dialog opens. The framework dialog is used above API 11 for any Activity,
                    // and the support dialog is used for a FragmentActivity otherwise. Without
                    // fullScreenOnClick it just pauses.
                    @Override
                    public void onPlayPauseClick(TapsellNativeVideoPlayer player) {
                        if (isPlayingVideo()) {
                            if (fullScreenOnClick) {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && context instanceof Activity) {
                                    pauseVideoPlayer();
                                    FullScreenVideoDialog fullScreenVideoDialog = FullScreenVideoDialog.newInstance(adWrapper.getWrappedAd());
                                    fullScreenVideoDialog.show(((Activity) context).getFragmentManager(), "fullScreenVideoDialog");
                                } else if (context instanceof FragmentActivity) {
                                    pauseVideoPlayer();
                                    FullScreenVideoSupportDialog fullScreenVideoSupportDialog = FullScreenVideoSupportDialog.newInstance(adWrapper.getWrappedAd());
                                    fullScreenVideoSupportDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "fullScreenVideoDialog");
                                }
                                // Fullscreen URLs have no sent flag. They go out every time this
                                // branch runs, whether or not a dialog was shown.
                                if (adWrapper != null &&
                                        adWrapper.getWrappedAd() != null &&
                                        adWrapper.getWrappedAd().getAdContent() != null &&
                                        adWrapper.getWrappedAd().getAdContent().getVastAdData() != null) {
                                    VastAdData vastAdData = adWrapper.getWrappedAd().getAdContent().getVastAdData();
                                    if (vastAdData.getFullscreenUrls() != null && vastAdData.getFullscreenUrls().size() > 0)
                                        sendFullscreenVastReports(vastAdData.getFullscreenUrls());
                                }
                            } else {
                                pauseVideoPlayer();
                            }
                        } else {
                            startVideoPlayer();
                            if (adWrapper != null &&
                                    adWrapper.getWrappedAd() != null &&
                                    adWrapper.getWrappedAd().getAdContent() != null &&
                                    adWrapper.getWrappedAd().getAdContent().getVastAdData() != null) {
                                VastAdData vastAdData = adWrapper.getWrappedAd().getAdContent().getVastAdData();
                                if (vastAdData.getReplayUrls() != null && vastAdData.getReplayUrls().size() > 0) {
                                    sendReplayVastReports(vastAdData.getReplayUrls());
                                }
                            }
                        }
                    }
                });
            } else if (videoPlayer instanceof VideoView) {
                ((VideoView) videoPlayer).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        paused = false;
                        shownOnce = true;
                    }
                });

                ((VideoView) videoPlayer).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        videoDuration = mediaPlayer.getDuration();
                    }
                });

                // VideoView has no play/pause hook, so taps are detected by hand. A tap is a
                // down/up pair that moves no more than 200 on either axis.
                videoPlayer.setOnTouchListener(new View.OnTouchListener() {
                    private float downX;
                    private float downY;
                    private int touchSlop = 200;

                    private boolean isTap(float downX, float upX, float downY, float upY) {
                        return !(Math.abs(downX - upX) > touchSlop || Math.abs(downY - upY) > touchSlop);
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                downX = event.getX();
                                downY = event.getY();
                                // Returning true on ACTION_DOWN is needed to receive the matching
                                // ACTION_UP.
                                return true;
                            }
                            case MotionEvent.ACTION_UP: {
                                float upX = event.getX();
                                float upY = event.getY();

                                if (isTap(downX, upX, downY, upY)) {
                                    if (isPlayingVideo()) {


                                        // A tap while playing always opens full screen here, with
                                        // the same Activity and FragmentActivity choice as the
                                        // custom player. With neither kind of context the touch is
                                        // not consumed.
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && context instanceof Activity) {
                                            pauseVideoPlayer();
                                            FullScreenVideoDialog fullScreenVideoDialog = FullScreenVideoDialog.newInstance(adWrapper.getWrappedAd());
                                            fullScreenVideoDialog.show(((Activity) context).getFragmentManager(), "fullScreenVideoDialog");
                                        } else if (context instanceof FragmentActivity) {
                                            pauseVideoPlayer();
                                            FullScreenVideoSupportDialog fullScreenVideoSupportDialog = FullScreenVideoSupportDialog.newInstance(adWrapper.getWrappedAd());
                                            fullScreenVideoSupportDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "fullScreenVideoDialog");
                                        } else {
                                            return false;
                                        }
                                    } else {
                                        // A tap while stopped starts playback, and no replay URLs
                                        // are sent on this path.
                                        startVideoPlayer();
                                    }
                                    return true;
                                }
                                return false;
                            }
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Gives the source to whichever player type exists, and does nothing if there is none.
     */
    private void setVideoPlayerVideoURI(Uri uri) {
        if (videoPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && videoPlayer instanceof TapsellNativeVideoPlayer) {
                ((TapsellNativeVideoPlayer) videoPlayer).setSource(uri);
            } else if (videoPlayer instanceof VideoView) {
                ((VideoView) videoPlayer).setVideoURI(uri);
            }
        }
    }

    /**
     * Sends video-start tracking once per wrapper, and only when the ad has video data. Playback
     * still starts on every call.
     */
    private void startVideoPlayer() {
        if (adWrapper != null &&
                !adWrapper.isStartReported() &&
                adWrapper.getWrappedAd() != null &&
                adWrapper.getWrappedAd().getVideoData() != null) {

            adWrapper.setStartReported(true);
            if (adWrapper.getWrappedAd() != null)
                adWrapper.getWrappedAd().trackVideoStart(context);
        }

        if (videoPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && videoPlayer instanceof TapsellNativeVideoPlayer) {
                ((TapsellNativeVideoPlayer) videoPlayer).start();
            } else if (videoPlayer instanceof VideoView) {
                ((VideoView) videoPlayer).start();
            }
        }
    }

    /**
     * The impression is tracked once per wrapper, on the calling thread. All view work is posted
     * to the main handler, so its argument checks throw on the main thread rather than to the
     * caller.
     */
    public void fillAd(final TextView title,
                       final TextView description,
                       final ViewGroup videoContainer,
                       final ImageView image,
                       final TextView callToAction, final TextView adLabel, final ViewGroup adView) {
        if (adWrapper != null)
            if (adWrapper.getWrappedAd() != null && !adWrapper.isImpressionSent()) {
                adWrapper.setImpressionSent(true);
                adWrapper.getWrappedAd().trackImpression(context);
            }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The title is required. A missing ad or title stops the fill before any view is
                // changed.
                if (adWrapper == null || adWrapper.getWrappedAd() == null) {
                    throw new IllegalArgumentException("Null ad passed to show as native video.");
                } else if (title == null) {
                    throw new IllegalArgumentException("Video ad must contain a Label as title.");
                } else {

                    if (adLabel != null) {
                        referenceView = adLabel;
                    } else if (adView != null) {
                        referenceView = adView;
                    } else {
                        referenceView = title;
                    }

                    // When the reference view is off screen, a playing video is paused and marked
                    // paused. When it is on screen and auto-start is on, the first event starts
                    // the video and a later one resumes it only if the scroll handler paused it.
                    // Otherwise the listener does nothing.
                    final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            if (referenceView == null || !onScreen(referenceView)) {
                                if (isPlayingVideo()) {
                                    pauseVideoPlayer();
                                    paused = true;
                                }
                                return;
                            }
                            if (autoStartVideo) {
                                if (!videoStarted) {
                                    videoStarted = true;
                                } else if (paused) {
                                    paused = false;
                                } else {
                                    return;
                                }
                                startVideoPlayer();
                            }
                        }
                    };
                    // Registered on the root view's tree observer, so scrolling anywhere in the
                    // window triggers the check.
                    referenceView.getRootView().getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
                    // The listener is taken off the window when the reference view leaves it and
                    // put back, once, when the view returns.
                    referenceView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            v.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
                            v.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            v.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
                        }
                    });

                    if (adLabel != null) {
                        adLabel.setVisibility(View.VISIBLE);
                        // Makes the label visible and sets a fixed text, replacing whatever the
                        // host set.
                        adLabel.setText("آگهی");
                    }

                    // Setting onClick listener if there is call to action button or adView.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        // Every click sends all click trackers and then opens the click URL. The
                        // ad action runs only on the first click, or not at all if completion
                        // already ran it.
                        @Override
                        public void onClick(View v) {
                            if (adWrapper.getWrappedAd() != null) {
                                if (adWrapper.getWrappedAd().getAdContent() != null && adWrapper.getWrappedAd().getAdContent().getClickTrackers() != null) {
                                    for (int i = 0; i < adWrapper.getWrappedAd().getAdContent().getClickTrackers().size(); i++) {
                                        TrackingSender.send(context,
                                                adWrapper.getWrappedAd().getAdContent().getClickTrackers().get(i));
                                    }
                                }
                                if (!adWrapper.isClickHandled()) {
                                    adWrapper.setClickHandled(true);
                                    adWrapper.getWrappedAd().performAction(context, null);
                                }
                                String clickUrl = adWrapper.getWrappedAd().getAdContent().getClickUrl();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                                context.startActivity(intent);
                            }
                        }
                    };

                    // At least one of callToAction and adView must be given. The listener goes on
                    // the button when there is one, otherwise on the container.
                    if (callToAction == null) {
                        if (adView == null) {
                            throw new IllegalArgumentException("Video ad view must contain a TextView/Button as call-to-action button " +
                                    "or a Panel as ad container for handling clicks.");
                        } else {
                            adView.setOnClickListener(onClickListener);
                        }
                    } else {
                        callToAction.setText(adWrapper.getWrappedAd().getAdContent().getCtaText());
                        callToAction.setOnClickListener(onClickListener);
                    }
                    // Filled after the click wiring, so a fill that throws for a missing click
                    // target leaves the title unset.
                    title.setText(adWrapper.getWrappedAd().getTitle());

                    // The image is loaded with default ImageOptions and no callbacks.
                    if (image != null) {
                        ImageOptions imageOptions = new ImageOptions();
                        imageLoader.loadImage(adWrapper.getWrappedAd().getImageUrl(), image, null, null, imageOptions);
                    }

                    // Video is set up only when the host gives a container. The order is: create
                    // the VideoContainer, add the player, set the source, wire the callbacks, then
                    // possibly start.
                    if (videoContainer != null) {
                        // The qualified this is needed because the videoContainer parameter has
                        // the same name as the field.
                        TapsellXamarinNativeVideoAdLoader.this.videoContainer = new VideoContainer(context);
                        videoContainer.addView(TapsellXamarinNativeVideoAdLoader.this.videoContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        loadVideoPlayerInVideoContainer();
                        setVideoPlayerVideoURI(Uri.parse(adWrapper.getWrappedAd().getAdContent().getVideoUrl()));
                        setVideoOnClickAndCompletion();

                        // Starts right away when the reference view is already on screen and
                        // auto-start is on. Otherwise videoStarted stays false and the scroll
                        // listener starts playback later.
                        if (referenceView != null) {
                            if (onScreen(referenceView) && autoStartVideo) {
                                videoStarted = true;
                                startVideoPlayer();
                            } else {
                                videoStarted = false;
                            }
                        } else {
                            videoStarted = false;
                        }
                    }

                    // The description is parsed as HTML before display, and it is skipped when no
                    // description view was given.
                    if (description != null) {
                        description.setText(Html.fromHtml(adWrapper.getWrappedAd().getDescription()));
                    }
                }
            }
        });
    }
}
