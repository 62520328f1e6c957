/*
 * Reads one ad JSON object into immutable fields at construction and gives the same object to
 * NativeAdDetails for the click part. Each report passes its stored URL to TrackingSender. Nothing
 * here remembers whether a report has already gone.
 */
package ir.tapsell.sdk.network.model.nativead;

import android.content.Context;

import ir.tapsell.sdk.network.remote.TrackingSender;

import org.json.JSONObject;

/**
 * A native banner ad as the ad service gave it, with its fill, visible and impression reports.
 */
public class NativeAd {
    private final String id;
    private final String title;
    private final String description;
    private final String bannerUrl;
    private final String fillUrl;
    private final String visibleUrl;
    private final String impressionUrl;
    private final NativeAdDetails creative;

    /**
     * optString gives an empty string for a missing key, but banner is read with a null default,
     * so getBannerUrl returns null when the ad has no banner.
     */
    public NativeAd(JSONObject ad) {
        this.id = ad.optString("id");
        this.title = ad.optString("title");
        this.description = ad.optString("description");
        this.bannerUrl = ad.optString("banner", null);
        this.fillUrl = ad.optString("fill");
        this.visibleUrl = ad.optString("visible");
        this.impressionUrl = ad.optString("impression");
        this.creative = new NativeAdDetails(ad);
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

    public String getBannerUrl() {
        return bannerUrl;
    }

    public NativeAdDetails getCreative() {
        return creative;
    }

    /**
     * The fill URL is an empty string when the ad has none, and it is passed on as it is.
     */
    public void reportFill(Context context) {
        TrackingSender.send(context, fillUrl);
    }

    public void reportVisible(Context context) {
        TrackingSender.send(context, visibleUrl);
    }

    /**
     * onReported, when given, runs once the impression has been sent.
     */
    public void reportImpression(Context context, Runnable onReported) {
        TrackingSender.send(context, impressionUrl, onReported);
    }
}
