/*
 * Parses one ad JSON object into fixed fields, plus a ClickableAdData built from the same object.
 * Each report passes its stored URL to TrackingSender. FullScreenVideoDialog reads the video URL
 * through getAdContent, and getVideoData returns the same value. No flag here records a sent
 * report, so the caller must track repeats, and NativeVideoAdWrapper holds flags for that.
 */
package ir.tapsell.sdk.network.model.response;

import android.content.Context;

import ir.tapsell.sdk.network.remote.TrackingSender;

import org.json.JSONObject;

/**
 * A native video ad as the ad service gave it, with its impression, video-start and action
 * reports.
 */
public class NativeAdData {
    private final String id;
    private final String title;
    private final String description;
    private final String imageUrl;
    private final String impressionUrl;
    private final String videoStartUrl;
    private final String actionUrl;
    private final ClickableAdData adContent;

    public NativeAdData(JSONObject ad) {
        this.id = ad.optString("id");
        this.title = ad.optString("title");
        this.description = ad.optString("description");
        // image defaults to null, while the three report URLs default to an empty string when
        // absent.
        this.imageUrl = ad.optString("image", null);
        this.impressionUrl = ad.optString("impression");
        this.videoStartUrl = ad.optString("videoStart");
        this.actionUrl = ad.optString("action");
        this.adContent = new ClickableAdData(ad);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ClickableAdData getAdContent() {
        return adContent;
    }

    /**
     * The video's URL, or null when the ad has no video.
     */
    public String getVideoData() {
        // Delegates to the content, where the video key was read once at construction.
        return adContent.getVideoUrl();
    }

    public void trackImpression(Context context) {
        TrackingSender.send(context, impressionUrl);
    }

    public void trackVideoStart(Context context) {
        TrackingSender.send(context, videoStartUrl);
    }

    /**
     * Reports the ad's action: a click or a completed video. onReported, when given, runs once
     * the report has been sent.
     */
    public void performAction(Context context, Runnable onReported) {
        TrackingSender.send(context, actionUrl, onReported);
    }
}
