/*
 * show calls onOpened when its dialog appears and onClosed after the dialog is dismissed.
 */
package ir.tapsell.sdk;

/**
 * Hears when a shown ad opens and closes.
 */
public interface TapsellAdShowListener {
    void onOpened(TapsellAd ad);

    void onClosed(TapsellAd ad);
}
