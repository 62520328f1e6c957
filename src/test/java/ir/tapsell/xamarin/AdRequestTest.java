/*
 * Drives TapsellXamarinSdk.requestAd and the native request calls against the local AdService,
 * then reads each outcome from the recorder's bracketed name-and-arguments entries. It covers
 * caching the video versus streaming it, expiry timed on the main looper, every failure callback,
 * and how native ad ids match the keys the loaders keep.
 */
package ir.tapsell.xamarin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import ir.tapsell.sdk.cache.CacheStore;
import ir.tapsell.sdk.cache.FileDownloader;
import ir.tapsell.sdk.nativeads.TapsellXamarinNativeBannerAdLoader;
import ir.tapsell.sdk.nativeads.TapsellXamarinNativeVideoAdLoader;

import org.junit.Test;

import java.time.Duration;

public class AdRequestTest extends AdServiceTestBase {
    @Test
    public void cachedAdCarriesTheKeyIsAnnouncedWithItsVideoCachedAndExpires() throws Exception {
        // true asks for caching: the video is already on disk once onAdAvailable arrives.
        TapsellXamarinSdk.requestAd(activity, "rewarded-video", true, recorder);
        assertEquals("[onAdAvailable, rewarded-video-1, rewarded-video]", awaitEvent());
        // The first request to the service carries the zone and the app key passed to initialize
        // in the base class.
        assertEquals("zone=rewarded-video&key=test-app-key", adService.requests.get(0));
        assertTrue(FileDownloader.isFileCached(activity, CacheStore.Location.VIDEOS, CacheStore.fileName(adService.getUrl() + "/media/video.mp4")));
        // Advancing the main looper's clock by one hour fires the expiry callback as the second
        // event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals("[onExpiring, rewarded-video-1, rewarded-video]", recorder.events.get(1));
    }

    @Test
    public void streamedAdIsAnnouncedWithoutItsVideo() throws Exception {
        TapsellXamarinSdk.requestAd(activity, "rewarded-video", false, recorder);
        assertEquals("[onAdAvailable, rewarded-video-1, rewarded-video]", awaitEvent());
        // Streaming leaves the video undownloaded.
        assertTrue(adService.downloads.isEmpty());
    }

    @Test
    public void noAdErrorAndOfflineEachReachTheirCallback() throws Exception {
        TapsellXamarinSdk.requestAd(activity, "no-ad", true, recorder);
        assertEquals("[onNoAdAvailable]", awaitEvent());
        recorder.events.clear();
        TapsellXamarinSdk.requestAd(activity, "broken", true, recorder);
        assertEquals("[onError, The zone is not set up on the ad service]", awaitEvent());
        recorder.events.clear();
        // With no active network, the request is answered without contacting the service.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TapsellXamarinSdk.requestAd(activity, "rewarded-video", true, recorder);
        assertEquals("[onNoNetwork]", awaitEvent());
        // Only the first two requests reached the service.
        assertEquals(2, adService.requests.size());
    }

    @Test
    public void nativeRequestsGiveTheIdTheLoaderKeepsTheAdUnder() throws Exception {
        TapsellXamarinSdk.requestNativeBannerAd(activity, "native-banner", recorder);
        assertEquals("[onNativeRequestFilled, native-banner-1]", awaitEvent());
        assertTrue(TapsellXamarinNativeBannerAdLoader.cachedAds.containsKey("native-banner-1"));
        recorder.events.clear();
        TapsellXamarinSdk.requestNativeVideoAd(activity, "native-video", recorder);
        // The video request got suffix 2 after the banner's 1, so the count spans both native
        // kinds.
        assertEquals("[onNativeRequestFilled, native-video-2]", awaitEvent());
        assertTrue(TapsellXamarinNativeVideoAdLoader.cachedAds.containsKey("native-video-2"));
        recorder.events.clear();
        TapsellXamarinSdk.requestNativeVideoAd(activity, "no-ad", recorder);
        assertEquals("[onNativeNoAdAvailable]", awaitEvent());
    }
}
