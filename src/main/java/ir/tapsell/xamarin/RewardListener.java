/*
 * Declares one callback per shown ad, with its id, zone and two outcome flags.
 */
package ir.tapsell.xamarin;

/**
 * Implemented by the app: hears how each shown ad ended.
 */
public interface RewardListener {
    void onAdShowFinished(String adId, String zoneId, boolean rewarded, boolean completed);
}
