/*
 * Runs the library end to end inside an activity that Robolectric hosts. It builds a column of
 * text, image and frame views and initializes the SDK wrapper. It then works through five cases in
 * order: a cached rewarded video that is requested, shown and played, a standard banner, a native
 * banner, a native video, and a request on an empty zone. Every callback lands in one
 * PrintingListener, and each step waits on the running total of callbacks before the next begins,
 * so reordering steps shifts every count passed to awaitCallback. At the end it prints the
 * tracking hits the ad service recorded, then stops it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import adservice.AdService;
import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.network.remote.RemoteFunction;
import ir.tapsell.xamarin.TapsellXamarinSdk;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The example host: does what a Xamarin.Android app does with the library, in an activity that
 * Robolectric hosts, against the ad-service stand-in. It prints each callback and tracking hit.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Shared by every request and show, so its events list holds all callbacks in arrival order,
     * and awaitCallback counts against that one list.
     */
    private final PrintingListener listener = new PrintingListener();

    /**
     * Runs the test class through JUnitCore and prints each failure's trace. The process exits
     * with 0 when every test passed and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(ExampleHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Runs the main looper until the listener has heard the given number of callbacks in all.
     */
    private String awaitCallback(int count) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep each, which is about five seconds plus idle
        // time. Each pass runs whatever is queued on the paused main looper, where the library's
        // posted callbacks run. If the count is still short, get(count - 1) throws
        // IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 500 && listener.events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return listener.events.get(count - 1);
    }

    /**
     * Takes the second comma-separated field of a recorded event. "[onAdAvailable, a1, z]" gives
     * "a1", and "[onNativeRequestFilled, a1]" gives "a1]", whose bracket is then removed.
     */
    private static String adId(String event) {
        return event.split(", ")[1].replace("]", "");
    }

    @Test
    public void runTheApp() throws Exception {
        AdService adService = new AdService();
        // Set before any request, so the property named by RemoteFunction.SERVER_PROPERTY already
        // holds the ad service's URL.
        System.setProperty(RemoteFunction.SERVER_PROPERTY, adService.getUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView[] texts = new TextView[8];
        for (int i = 0; i < texts.length; i++)
            texts[i] = new TextView(activity);
        ImageView[] images = {new ImageView(activity), new ImageView(activity), new ImageView(activity)};
        FrameLayout[] frames = {new FrameLayout(activity), new FrameLayout(activity), new FrameLayout(activity)};
        // All fourteen views go into one vertical column at 300 by 40 pixels each. Texts 0–7,
        // images 0–2 and frames 0–2 are the slots the fill calls below bind to.
        for (View[] views : new View[][]{texts, images, frames})
            for (View view : views)
                layout.addView(view, new LinearLayout.LayoutParams(300, 40));
        activity.setContentView(layout);

        System.out.println("== initialize with a configuration");
        TapsellXamarinSdk.initialize(activity, "example-app-key", 0, true, 0, 50);
        TapsellXamarinSdk.setRewardListener(listener);

        System.out.println("== request a rewarded video ad (cached), show it, play it to its end");
        TapsellXamarinSdk.requestAd(activity, "rewarded-video", true, listener);
        // Callback 1 is the request's outcome. Its second field is taken as the ad id, so a
        // failure callback here would pass its message on as the id.
        String adId = adId(awaitCallback(1));
        TapsellXamarinSdk.showAd(activity, adId, false, false, 0, true, listener);
        awaitCallback(2);
        // Callback 2 comes from the show. The video view is then looked for inside the window of
        // the latest dialog.
        VideoView video = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), VideoView.class);
        // Calls the completion listener the view holds directly, as if playback had reached its
        // end. The two callbacks this leads to bring the total to 4.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        awaitCallback(4);

        System.out.println("== request a standard banner");
        TapsellXamarinSdk.requestBannerAd(activity, "banner", TapsellBannerType.BANNER_320x50, Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM, listener);
        awaitCallback(5);

        System.out.println("== request a native banner ad and fill the app's views");
        TapsellXamarinSdk.requestNativeBannerAd(activity, "native-banner", listener);
        // Callback 6 carries the native banner's id. The fill call binds that ad to texts 0–3,
        // images 0–1 and frames[0].
        TapsellXamarinSdk.fillNativeBannerAd(activity, adId(awaitCallback(6)), texts[0], texts[1], images[0], images[1], texts[2], texts[3], frames[0]);
        // Advances the main looper's clock by 2.5 seconds, so tasks posted with delays up to then
        // run before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        System.out.println("native banner title: " + texts[0].getText() + ", call to action: " + texts[2].getText());

        System.out.println("== request a native video ad, fill the app's views, play it to its end");
        TapsellXamarinSdk.requestNativeVideoAd(activity, "native-video", listener);
        TapsellXamarinSdk.fillNativeVideoAd(activity, adId(awaitCallback(7)), true, true, texts[4], texts[5], frames[1], images[2], texts[6], texts[7], frames[2]);
        // Runs the work queued by the fill, so that a VideoView can then be looked for inside
        // frames[1].
        shadowOf(Looper.getMainLooper()).idle();
        video = find(frames[1], VideoView.class);
        shadowOf(video).setDuration(2000);
        // With a 2000 ms duration, the loop seeks to 0, 500, 1000, 1500 and 2000 ms, letting 500
        // ms of looper time pass after each seek.
        for (int millis = 0; millis <= 2000; millis += 500) {
            video.seekTo(millis);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Completion is fired by hand, as with the rewarded video.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        System.out.println("native video title: " + texts[4].getText() + ", call to action: " + texts[6].getText());

        System.out.println("== request an ad on a zone with no ad");
        TapsellXamarinSdk.requestAd(activity, "no-ad", true, listener);
        // The request on the empty zone yields callback 8.
        awaitCallback(8);

        // A short wait gives late tracking hits time to reach the ad service before they are
        // counted.
        Thread.sleep(500);
        System.out.println("== tracking hits the ad service received: " + adService.hits.size());
        adService.hits.forEach(hit -> System.out.println("  " + hit));
        adService.stop();
    }

    /**
     * The first view of the type in the tree under root, or null.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        // Searches depth first: the root itself, then its children in index order, with the first
        // match winning. A non-matching leaf, or a tree with no match, gives null.
        if (type.isInstance(root))
            return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
