/*
 * requestAd calls onAdAvailable once the ad can be shown, and onExpiring if its validity lapses
 * before it is shown.
 */
package ir.tapsell.sdk;

import ir.tapsell.sdk.network.remote.RemoteFunction;

/**
 * Hears the outcome of TapsellXamarin.requestAd, on the main thread.
 */
public interface TapsellAdRequestListener extends RemoteFunction.AdRequestCallback {
    void onAdAvailable(TapsellAd ad);

    void onExpiring(TapsellAd ad);
}
