/*
 * Adapts the ad SDK's static TapsellXamarin entry points and native-ad loaders to this package's
 * listener interfaces. Each request method wraps the caller's listener in an anonymous SDK
 * listener and forwards each event. TapsellAd objects are reduced to ids, zone ids and flags, so
 * the caller's listeners receive only strings and primitives. The ids these callbacks report are
 * what showAd and the fill methods take as adId. The class keeps no state of its own: settings and
 * listeners live in the SDK.
 */
package ir.tapsell.xamarin;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellConfiguration;
import ir.tapsell.sdk.TapsellRewardListener;
import ir.tapsell.sdk.TapsellXamarin;
import ir.tapsell.sdk.bannerads.TapsellBannerViewEventListener;
import ir.tapsell.sdk.nativeads.TapsellXamarinNativeBannerAdLoadListener;
import ir.tapsell.sdk.nativeads.TapsellXamarinNativeBannerAdLoader;
import ir.tapsell.sdk.nativeads.TapsellXamarinNativeVideoAdLoadListener;
import ir.tapsell.sdk.nativeads.TapsellXamarinNativeVideoAdLoader;

public class TapsellXamarinSdk {

    /**
     * Uses the SDK's default configuration; only the context and app key are given.
     */
    public static void initialize(Context context, String appKey) {
        TapsellXamarin.initialize(context, appKey);
    }

    /**
     * Builds a TapsellConfiguration before calling initialize, so these five settings go in with
     * the key in one call. Each value is passed through unchanged, with no range or sign check
     * here.
     */
    public static void initialize(Context context, String key, int permissionHandlerMode, boolean debugMode, int maxReportBandwidthDataInMBytesDaily, int maxReportBandwidthDataInPercentageOfUserPlanDaily) {
        TapsellConfiguration configuration = new TapsellConfiguration(context);
        configuration.setPermissionHandlerMode(permissionHandlerMode);
        configuration.setDebugMode(debugMode);
        configuration.setMaxAllowedBandwidthUsage(maxReportBandwidthDataInMBytesDaily);
        configuration.setMaxAllowedBandwidthUsagePercentage(maxReportBandwidthDataInPercentageOfUserPlanDaily);
        TapsellXamarin.initialize(context, configuration, key);
    }

    /**
     * The listener is final because the anonymous wrapper captures it. It is not null-checked, so
     * a null listener throws NullPointerException only when the first callback fires, not at
     * request time.
     */
    public static void requestAd(Context context, String zoneId, boolean cacheAd, final AdRequestListener adRequestListener) {
        int cacheType;
        // Maps the flag to the code TapsellAdRequestOptions takes: true gives CACHE_TYPE_CACHED and
        // false gives 2.
        if (cacheAd)
            cacheType = TapsellAdRequestOptions.CACHE_TYPE_CACHED;
        else
            cacheType = 2;
        // A fresh options object is built on every call, carrying only the cache type chosen
        // above.
        TapsellXamarin.requestAd(context, zoneId, new TapsellAdRequestOptions(cacheType), new TapsellAdRequestListener() {
            @Override
            public void onError(String error) {
                adRequestListener.onError(error);
            }

            @Override
            public void onAdAvailable(TapsellAd ad) {
                // Only the id and zone id reach the caller; the TapsellAd object itself is
                // dropped. A later showAd needs this id.
                adRequestListener.onAdAvailable(ad.getId(), ad.getZoneId());
            }

            @Override
            public void onNoAdAvailable() {
                adRequestListener.onNoAdAvailable();
            }

            @Override
            public void onNoNetwork() {
                adRequestListener.onNoNetwork();
            }

            @Override
            public void onExpiring(TapsellAd ad) {
                // An expiring ad is reported the same way as an available one, by id and zone id.
                // This lets the caller match it to an earlier onAdAvailable.
                adRequestListener.onExpiring(ad.getId(), ad.getZoneId());
            }
        });
    }

    /**
     * The display flags and backDisabledAmount are handed to the SDK unchanged. The wrapper
     * reports only the ad id on open and close, not its zone id.
     */
    public static void showAd(Context context, final String adId, boolean showDialogBeforeShow, boolean replaceDownloadScreen, int backDisabledAmount, boolean rotationEnabled, final AdShowListener adShowListener) {
        TapsellXamarin.showAd(context, adId, showDialogBeforeShow, replaceDownloadScreen, backDisabledAmount, rotationEnabled, new TapsellAdShowListener() {
            @Override
            public void onOpened(TapsellAd tapsellAd) {
                adShowListener.onOpened(tapsellAd.getId());
            }

            @Override
            public void onClosed(TapsellAd tapsellAd) {
                adShowListener.onClosed(tapsellAd.getId());
            }
        });
    }

    /**
     * Reward results come through this listener, separate from the AdShowListener passed to
     * showAd. The wrapper flattens the ad to id, zone id and its rewarded flag, and adds the
     * completed flag the SDK supplies.
     */
    public static void setRewardListener(final RewardListener rewardListener) {
        TapsellXamarin.setRewardListener(new TapsellRewardListener() {

            @Override
            public void onAdShowFinished(TapsellAd ad, boolean completed) {
                rewardListener.onAdShowFinished(ad.getId(), ad.getZoneId(), ad.isRewardedAd(), completed);
            }

        });
    }

    /**
     * Sets at runtime the same setting the six-argument initialize puts into its configuration.
     */
    public static void setDebugMode(Context context, boolean debugMode) {
        TapsellXamarin.setDebugMode(context, debugMode);
    }

    /**
     * Forwards the megabyte limit unchanged; the six-argument initialize can set the same value at
     * start-up.
     */
    public static void setMaxAllowedBandwidthUsage(Context context, int maxsize) {
        TapsellXamarin.setMaxAllowedBandwidthUsage(context, maxsize);
    }

    public static void setMaxAllowedBandwidthUsagePercentage(Context context, int percentage) {
        TapsellXamarin.setMaxAllowedBandwidthUsagePercentage(context, percentage);
    }

    public static void clearBandwidthUsageConstrains(Context appContext) {
        TapsellXamarin.clearBandwidthUsageConstrains(appContext);
    }

    /**
     * Banner size and both gravities go to the SDK as raw ints. None of the banner callbacks
     * carries an ad object, so each one is forwarded with its arguments as they are.
     */
    public static void requestBannerAd(Context context, String zoneId, int bannerSize, int gravityHorizontal, int gravityVertical, final BannerAdLoadListener bannerAdLoadListener) {
        TapsellXamarin.requestBannerAd(context, zoneId, bannerSize, gravityHorizontal, gravityVertical, new TapsellBannerViewEventListener() {
            @Override
            public void onNoAdAvailable() {
                bannerAdLoadListener.onNoAdAvailable();
            }

            @Override
            public void onNoNetwork() {
                bannerAdLoadListener.onNoNetwork();
            }

            @Override
            public void onError(String error) {
                bannerAdLoadListener.onError(error);
            }

            @Override
            public void onRequestFilled() {
                bannerAdLoadListener.onRequestFilled();
            }

            @Override
            public void onHideBannerView() {
                bannerAdLoadListener.onHideBannerView();
            }
        });
    }

    /**
     * The caller's listener methods carry a Native prefix, so one object can implement both this
     * interface and AdRequestListener without name clashes. The adId from onRequestFilled is the
     * key later given to fillNativeVideoAd.
     */
    public static void requestNativeVideoAd(Context context, String zoneId, final NativeVideoAdLoadListener nativeVideoAdLoadListener) {
        TapsellXamarinNativeVideoAdLoader.requestNativeVideoAd(context, zoneId, new TapsellXamarinNativeVideoAdLoadListener() {
            @Override
            public void onNoNetwork() {
                nativeVideoAdLoadListener.onNativeNoNetwork();
            }

            @Override
            public void onNoAdAvailable() {
                nativeVideoAdLoadListener.onNativeNoAdAvailable();
            }

            @Override
            public void onError(String error) {
                nativeVideoAdLoadListener.onNativeError(error);
            }

            @Override
            public void onRequestFilled(String adId) {
                nativeVideoAdLoadListener.onNativeRequestFilled(adId);
            }
        });
    }

    /**
     * Hands every view to the loader unchanged, for the ad that adId names.
     */
    public static void fillNativeVideoAd(Context context, String adId, boolean autoStartVideo, boolean fullScreenOnClick, TextView title, TextView description, ViewGroup videoContainer, ImageView image, TextView callToAction, TextView adLabel, ViewGroup adView) {
        TapsellXamarinNativeVideoAdLoader.fillNativeVideoAd(context, adId, autoStartVideo, fullScreenOnClick, title, description, videoContainer, image, callToAction, adLabel, adView);
    }

    /**
     * Same wrapping as the native video request, but through the banner loader. Its adId goes to
     * fillNativeBannerAd.
     */
    public static void requestNativeBannerAd(Context context, String zoneId, final NativeBannerAdLoadListener nativeBannerAdLoadListener) {
        TapsellXamarinNativeBannerAdLoader.requestNativeBannerAd(context, zoneId, new TapsellXamarinNativeBannerAdLoadListener() {
            @Override
            public void onNoNetwork() {
                nativeBannerAdLoadListener.onNativeNoNetwork();
            }

            @Override
            public void onNoAdAvailable() {
                nativeBannerAdLoadListener.onNativeNoAdAvailable();
            }

            @Override
            public void onError(String error) {
                nativeBannerAdLoadListener.onNativeError(error);
            }

            @Override
            public void onRequestFilled(String adId) {
                nativeBannerAdLoadListener.onNativeRequestFilled(adId);
            }
        });
    }

    /**
     * Passes the views through unchanged, for the native banner ad that adId names.
     */
    public static void fillNativeBannerAd(Context context, String adId, TextView title, TextView description, ImageView icon, ImageView banner, TextView callToAction, TextView adLabel, ViewGroup container) {
        TapsellXamarinNativeBannerAdLoader.fillNativeBannerAd(context, adId, title, description, icon, banner, callToAction, adLabel, container);
    }
}
