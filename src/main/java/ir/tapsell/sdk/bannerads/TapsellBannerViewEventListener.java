/*
 * requestBannerAd calls onRequestFilled once the banner is attached, and onHideBannerView when its
 * close control removes it.
 */
package ir.tapsell.sdk.bannerads;

import ir.tapsell.sdk.network.remote.RemoteFunction;

/**
 * Hears the outcome of TapsellXamarin.requestBannerAd, and when the shown banner is closed.
 */
public interface TapsellBannerViewEventListener extends RemoteFunction.AdRequestCallback {
    void onRequestFilled();

    void onHideBannerView();
}
