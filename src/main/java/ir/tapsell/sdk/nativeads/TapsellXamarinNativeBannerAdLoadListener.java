/*
 * Shares the request outcomes of the other listeners, but a fill arrives as a string id, not a
 * model.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.network.remote.RemoteFunction;

/**
 * Hears a native banner request on behalf of the Xamarin listener; a filled request gives the id
 * the ad is kept under.
 */
public interface TapsellXamarinNativeBannerAdLoadListener extends RemoteFunction.AdRequestCallback {
    void onRequestFilled(String adId);
}
