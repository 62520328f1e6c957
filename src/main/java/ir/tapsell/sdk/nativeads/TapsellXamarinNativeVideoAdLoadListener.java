/*
 * Video counterpart of the banner id listener: the shared outcomes plus a fill given only as a
 * string id.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.network.remote.RemoteFunction;

/**
 * Hears a native video request on behalf of the Xamarin listener; a filled request gives the id
 * the ad is kept under.
 */
public interface TapsellXamarinNativeVideoAdLoadListener extends RemoteFunction.AdRequestCallback {
    void onRequestFilled(String adId);
}
