/*
 * Declares the callbacks for one ad request.
 */
package ir.tapsell.xamarin;

/**
 * Implemented by the app: hears the outcome of TapsellXamarinSdk.requestAd with plain string ids.
 */
public interface AdRequestListener {
    void onError(String error);

    void onAdAvailable(String adId, String zoneId);

    void onNoAdAvailable();

    void onNoNetwork();

    /**
     * Comes after onAdAvailable, with the same ad id and zone, when that ad expires.
     */
    void onExpiring(String adId, String zoneId);
}
