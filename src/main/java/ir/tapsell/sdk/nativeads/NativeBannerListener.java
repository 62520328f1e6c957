/*
 * Adds the filled case to the shared request outcomes; requestAd delivers it with the ad JSON
 * already wrapped in a NativeAd.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.network.model.nativead.NativeAd;
import ir.tapsell.sdk.network.remote.RemoteFunction;

/**
 * Hears the outcome of TapsellNativeManager.getNativeBannerAd, on the main thread.
 */
public interface NativeBannerListener extends RemoteFunction.AdRequestCallback {
    void onRequestFilled(NativeAd nativeAd);
}
