/*
 * Collects every callback the library makes into one ordered list of strings, which the host
 * counts and parses. Each method funnels into record, so every event has the form the host's adId
 * expects: the method name first, then the arguments in order.
 */
package example;

import ir.tapsell.xamarin.AdRequestListener;
import ir.tapsell.xamarin.AdShowListener;
import ir.tapsell.xamarin.BannerAdLoadListener;
import ir.tapsell.xamarin.NativeBannerAdLoadListener;
import ir.tapsell.xamarin.NativeVideoAdLoadListener;
import ir.tapsell.xamarin.RewardListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's side of every listener: it prints each callback with its arguments and keeps it as a
 * line in events.
 */
public class PrintingListener implements AdRequestListener, AdShowListener, RewardListener, BannerAdLoadListener, NativeVideoAdLoadListener, NativeBannerAdLoadListener {
    /**
     * Synchronized so that adds and the host's size and get calls don't interleave when a callback
     * arrives on another thread.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private void record(Object... call) {
        // Arrays.toString turns ("onAdShowFinished", "a1", "z", true, false) into
        // "[onAdShowFinished, a1, z, true, false]". Null arguments print as "null".
        String event = Arrays.toString(call);
        System.out.println("callback " + event);
        events.add(event);
    }

    public void onError(String error) { record("onError", error); }
    public void onAdAvailable(String adId, String zoneId) { record("onAdAvailable", adId, zoneId); }
    public void onNoAdAvailable() { record("onNoAdAvailable"); }
    public void onNoNetwork() { record("onNoNetwork"); }
    public void onExpiring(String adId, String zoneId) { record("onExpiring", adId, zoneId); }
    public void onOpened(String adId) { record("onOpened", adId); }
    public void onClosed(String adId) { record("onClosed", adId); }
    public void onAdShowFinished(String adId, String zoneId, boolean rewarded, boolean completed) { record("onAdShowFinished", adId, zoneId, rewarded, completed); }
    public void onHideBannerView() { record("onHideBannerView"); }
    public void onRequestFilled() { record("onRequestFilled"); }
    public void onNativeError(String error) { record("onNativeError", error); }
    public void onNativeNoAdAvailable() { record("onNativeNoAdAvailable"); }
    public void onNativeNoNetwork() { record("onNativeNoNetwork"); }
    public void onNativeRequestFilled(String adId) { record("onNativeRequestFilled", adId); }
}
