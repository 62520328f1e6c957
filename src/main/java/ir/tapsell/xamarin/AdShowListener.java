/*
 * Declares the two callbacks around an ad's display, each keyed by ad id.
 */
package ir.tapsell.xamarin;

/**
 * Implemented by the app: hears when a shown ad opens and closes.
 */
public interface AdShowListener {
    void onOpened(String adId);

    void onClosed(String adId);
}
