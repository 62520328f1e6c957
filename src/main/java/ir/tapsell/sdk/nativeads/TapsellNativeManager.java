/*
 * Each method passes the zone and listener to RemoteFunction.requestAd with a handler that wraps
 * the returned ad JSON in the matching model and hands it to the listener. No-network, no-ad and
 * error outcomes go straight to the listener's shared callbacks.
 */
package ir.tapsell.sdk.nativeads;

import android.content.Context;

import ir.tapsell.sdk.network.model.nativead.NativeAd;
import ir.tapsell.sdk.network.model.response.NativeAdData;
import ir.tapsell.sdk.network.remote.RemoteFunction;

import org.json.JSONObject;

/**
 * Requests native ads from the ad service.
 */
public class TapsellNativeManager {
    public static void getNativeBannerAd(Context context, String zoneId, final NativeBannerListener listener) {
        RemoteFunction.getInstance().requestAd(context, zoneId, listener, new RemoteFunction.AdHandler() {
            @Override
            public void onAd(JSONObject ad) {
                // Runs on the main thread; anything thrown here, by parsing or by the listener,
                // reaches the listener's onError.
                listener.onRequestFilled(new NativeAd(ad));
            }
        });
    }

    public static void getNativeVideoAd(Context context, String zoneId, final TapsellNativeVideoAdRequestListener listener) {
        RemoteFunction.getInstance().requestAd(context, zoneId, listener, new RemoteFunction.AdHandler() {
            @Override
            public void onAd(JSONObject ad) {
                listener.onAdAvailable(new NativeAdData(ad));
            }
        });
    }
}
