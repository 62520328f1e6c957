/*
 * Adds the filled case for video ads; requestAd delivers it with the ad JSON already wrapped in a
 * NativeAdData.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.network.model.response.NativeAdData;
import ir.tapsell.sdk.network.remote.RemoteFunction;

/**
 * Hears the outcome of TapsellNativeManager.getNativeVideoAd, on the main thread.
 */
public interface TapsellNativeVideoAdRequestListener extends RemoteFunction.AdRequestCallback {
    void onAdAvailable(NativeAdData nativeAd);
}
