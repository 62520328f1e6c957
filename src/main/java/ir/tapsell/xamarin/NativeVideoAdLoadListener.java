/*
 * Declares the four outcomes of a native video request. Only the filled outcome carries an id, and
 * the loader keeps the ad under that id.
 */
package ir.tapsell.xamarin;

/**
 * Implemented by the app: hears the outcome of a native video request. A filled request gives the
 * ad id that fillNativeVideoAd takes.
 */
public interface NativeVideoAdLoadListener {
    void onNativeError(String error);

    void onNativeNoAdAvailable();

    void onNativeNoNetwork();

    void onNativeRequestFilled(String adId);
}
