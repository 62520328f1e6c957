/*
 * Registered through setRewardListener. show calls it on dismissal, before onClosed.
 */
package ir.tapsell.sdk;

/**
 * Hears once per show how the ad ended: completed is true when its video played to the end.
 */
public interface TapsellRewardListener {
    void onAdShowFinished(TapsellAd ad, boolean completed);
}
