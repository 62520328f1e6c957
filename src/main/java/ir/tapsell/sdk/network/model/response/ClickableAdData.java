/*
 * Reads the click and video part of one native video ad JSON object into fixed fields. The nested
 * vast object, when present, is parsed into VastAdData, which carries the ad's playback event
 * URLs.
 */
package ir.tapsell.sdk.network.model.response;

import ir.tapsell.sdk.network.remote.RemoteFunction;

import org.json.JSONObject;

import java.util.List;

/**
 * The content of a native video ad: its video, call to action, click URL and trackers, and VAST
 * events.
 */
public class ClickableAdData {
    private final String clickUrl;
    private final List<String> clickTrackers;
    private final String ctaText;
    private final String videoUrl;
    private final VastAdData vastAdData;

    public ClickableAdData(JSONObject ad) {
        this.clickUrl = ad.optString("clickUrl");
        this.clickTrackers = RemoteFunction.toList(ad.optJSONArray("clickTrackers"));
        this.ctaText = ad.optString("cta");
        // video defaults to null, so a missing video gives a null URL rather than an empty string.
        this.videoUrl = ad.optString("video", null);
        JSONObject vast = ad.optJSONObject("vast");
        // Without a vast object, getVastAdData returns null.
        this.vastAdData = vast == null ? null : new VastAdData(vast);
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public VastAdData getVastAdData() {
        return vastAdData;
    }
}
