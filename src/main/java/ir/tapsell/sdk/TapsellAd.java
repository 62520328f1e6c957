/*
 * Holds one ad's fields, read once from the service's JSON and never changed afterwards, so the
 * ads map, show and the expiry timer all see the same values.
 */
package ir.tapsell.sdk;

import ir.tapsell.sdk.network.remote.RemoteFunction;

import org.json.JSONObject;

import java.util.List;

/**
 * A full-screen video ad as the ad service gave it for a zone.
 */
public class TapsellAd implements NoProguard {
    private final String id;
    private final String zoneId;
    private final boolean rewardedAd;
    private final String videoUrl;
    private final String clickUrl;
    private final List<String> clickTrackers;
    private final long validityMillis;

    public TapsellAd(String zoneId, JSONObject ad) {
        // Missing keys leave "" for the strings, false for rewarded, and 0 for validity, which
        // requestAd treats as never expiring.
        this.id = ad.optString("id");
        this.zoneId = zoneId;
        this.rewardedAd = ad.optBoolean("rewarded");
        this.videoUrl = ad.optString("video");
        this.clickUrl = ad.optString("clickUrl");
        this.clickTrackers = RemoteFunction.toList(ad.optJSONArray("clickTrackers"));
        // Converts seconds to milliseconds: validitySeconds 30 gives 30000.
        this.validityMillis = ad.optLong("validitySeconds") * 1000L;
    }

    public String getId() {
        return id;
    }

    public String getZoneId() {
        return zoneId;
    }

    public boolean isRewardedAd() {
        return rewardedAd;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    public long getValidityMillis() {
        return validityMillis;
    }
}
