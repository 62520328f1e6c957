/*
 * Mutable record of one NativeAdData with three flags that start false. It has no logic, so the
 * code that sends the impression and video-start reports and handles a click must set each flag
 * itself.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.network.model.response.NativeAdData;

/**
 * A requested native video ad and what has been reported of it.
 */
public class NativeVideoAdWrapper {
    private NativeAdData adData;
    private boolean impressionSent;
    private boolean startReported;
    private boolean clickHandled;

    /**
     * Returns the ad given to setAdData, or null before that.
     */
    public NativeAdData getWrappedAd() {
        return adData;
    }

    public void setAdData(NativeAdData adData) {
        this.adData = adData;
    }

    public boolean isImpressionSent() {
        return impressionSent;
    }

    public void setImpressionSent(boolean impressionSent) {
        this.impressionSent = impressionSent;
    }

    public boolean isStartReported() {
        return startReported;
    }

    public void setStartReported(boolean startReported) {
        this.startReported = startReported;
    }

    public boolean isClickHandled() {
        return clickHandled;
    }

    public void setClickHandled(boolean clickHandled) {
        this.clickHandled = clickHandled;
    }
}
