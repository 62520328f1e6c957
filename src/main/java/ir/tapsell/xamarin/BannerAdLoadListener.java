/*
 * Declares banner request callbacks. onHideBannerView follows the close control removing the
 * banner.
 */
package ir.tapsell.xamarin;

/**
 * Implemented by the app: hears the outcome of a standard banner request and its closing.
 */
public interface BannerAdLoadListener {
    void onError(String error);

    void onHideBannerView();

    void onNoAdAvailable();

    void onNoNetwork();

    void onRequestFilled();
}
