/*
 * Declares the four outcomes of a native banner request. Only the filled outcome carries an id,
 * and the loader keeps the ad under that id.
 */
package ir.tapsell.xamarin;

/**
 * Implemented by the app: hears the outcome of a native banner request. A filled request gives the
 * ad id that fillNativeBannerAd takes.
 */
public interface NativeBannerAdLoadListener {
    void onNativeError(String error);

    void onNativeNoAdAvailable();

    void onNativeNoNetwork();

    void onNativeRequestFilled(String adId);
}
