/*
 * Built from the same ad JSON object as NativeAd, it reads the click target, the click tracker
 * list and the display strings once and keeps them unchanged.
 */
package ir.tapsell.sdk.network.model.nativead;

import ir.tapsell.sdk.network.remote.RemoteFunction;

import org.json.JSONObject;

import java.util.List;

/**
 * The creative of a native banner ad: where a click goes and what it shows.
 */
public class NativeAdDetails {
    private final String clickUrl;
    private final List<String> clickTrackingUrls;
    private final String callToActionText;
    private final String logoUrl;
    private final String iconUrl;

    public NativeAdDetails(JSONObject ad) {
        this.clickUrl = ad.optString("clickUrl");
        // A missing clickTrackers array becomes an empty list, never null.
        this.clickTrackingUrls = RemoteFunction.toList(ad.optJSONArray("clickTrackers"));
        this.callToActionText = ad.optString("cta");
        // Logo and icon default to null when absent, while clickUrl and cta default to an empty
        // string.
        this.logoUrl = ad.optString("logo", null);
        this.iconUrl = ad.optString("icon", null);
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public List<String> getClickTrackingUrls() {
        return clickTrackingUrls;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
