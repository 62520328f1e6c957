/*
 * Plain holder with no logic of its own. Its fields start at null, 0 and false and change only
 * through their setters, so whatever counts screen time or sends the fill, visible and impression
 * reports must keep them up to date.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.network.model.nativead.NativeAd;

/**
 * A requested native banner ad and what has been reported of it.
 */
public class NativeBannerAdWrapper {
    private NativeAd ad;
    /**
     * Accumulated on-screen time in milliseconds; it stays 0 until setMillisecondsOnScreen is
     * called.
     */
    private long millisecondsOnScreen;
    /**
     * Whether on-screen time is being counted now; nothing here starts or stops a clock.
     */
    private boolean counting;
    /**
     * fillReported, visibleReported and impressionReported match NativeAd's reportFill,
     * reportVisible and reportImpression.
     */
    private boolean fillReported;
    private boolean visibleReported;
    private boolean impressionReported;

    public NativeAd getAd() {
        return ad;
    }

    public void setAd(NativeAd ad) {
        this.ad = ad;
    }

    public long getMillisecondsOnScreen() {
        return millisecondsOnScreen;
    }

    public void setMillisecondsOnScreen(long millisecondsOnScreen) {
        this.millisecondsOnScreen = millisecondsOnScreen;
    }

    public boolean isCounting() {
        return counting;
    }

    public void setCounting(boolean counting) {
        this.counting = counting;
    }

    public boolean isFillReported() {
        return fillReported;
    }

    public void setFillReported(boolean fillReported) {
        this.fillReported = fillReported;
    }

    public boolean isVisibleReported() {
        return visibleReported;
    }

    public void setVisibleReported(boolean visibleReported) {
        this.visibleReported = visibleReported;
    }

    public boolean isImpressionReported() {
        return impressionReported;
    }

    public void setImpressionReported(boolean impressionReported) {
        this.impressionReported = impressionReported;
    }
}
