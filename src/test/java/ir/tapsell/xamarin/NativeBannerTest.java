/*
 * Exercises filling a native banner ad into app-supplied views and the tracking hits it sends. A
 * fill hit goes out at display, a visible hit when the views first come on screen, an impression
 * after about two seconds on screen, and click hits. Each test first requests an ad and lays out
 * the seven views one below another. Visibility is driven by moving the content off screen and
 * dispatching scroll events, and time by advancing the main looper.
 */
package ir.tapsell.xamarin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class NativeBannerTest extends AdServiceTestBase {
    private TextView title, description, callToAction, label;
    private ImageView icon, banner;
    private FrameLayout container;
    private String adId;

    @Before
    public void requestAdAndLayOutItsViews() throws Exception {
        title = new TextView(activity);
        description = new TextView(activity);
        callToAction = new TextView(activity);
        label = new TextView(activity);
        icon = new ImageView(activity);
        banner = new ImageView(activity);
        container = new FrameLayout(activity);
        setContent(label, title, description, icon, banner, callToAction, container);
        TapsellXamarinSdk.requestNativeBannerAd(activity, "native-banner", recorder);
        // The event has the form [onNativeRequestFilled, id], so the second comma-separated part,
        // with its closing bracket removed, is the ad id.
        adId = awaitEvent().split(", ")[1].replace("]", "");
    }

    @Test
    public void filledAdShowsItsContentAndReportsFillVisibleImpressionAndClicks() throws Exception {
        // Below the screen at first: the first on-screen scroll reports visible and starts the count.
        ((android.view.View) label.getParent()).setTranslationY(5000);
        // Filled while off screen, so at first only the fill hit goes out.
        TapsellXamarinSdk.fillNativeBannerAd(activity, adId, title, description, icon, banner, callToAction, label, container);
        waitFor(() -> icon.getDrawable() != null && banner.getDrawable() != null);
        assertEquals("Native banner title", title.getText().toString());
        assertEquals("A native banner description", description.getText().toString());
        assertEquals("Install", callToAction.getText().toString());
        assertEquals("\u0622\u06af\u0647\u06cc", label.getText().toString());
        assertEquals(1, adService.awaitHits("/track/native-banner-fill", 1));

        // Three seconds off screen must not count toward the impression.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((android.view.View) label.getParent()).setTranslationY(0);
        // dispatchOnScrollChanged is not public, so reflection calls it to make the ad recheck its
        // position now that it is back on screen.
        ReflectionHelpers.callInstanceMethod(label.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(1, adService.awaitHits("/track/native-banner-visible", 1));
        // 1800 ms after becoming visible is still short of the impression.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertEquals(0, adService.awaitHits("/track/native-banner-impression", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // At 2200 ms the impression has gone out, so the threshold lies between the two.
        assertEquals(1, adService.awaitHits("/track/native-banner-impression", 1));

        // The click opens the landing URL with ACTION_VIEW and sends both click hits.
        callToAction.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(adService.getUrl() + "/landing/native-banner", intent.getDataString());
        assertEquals(1, adService.awaitHits("/track/native-banner-click-1", 1));
        assertEquals(1, adService.awaitHits("/track/native-banner-click-2", 1));
        // Five more seconds yield no second impression, since it is sent once per ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, adService.awaitHits("/track/native-banner-impression", 2));
    }

    @Test
    public void anAdOnScreenAtFillCountsTwoSecondsThoughTheUserScrolls() throws Exception {
        // Filled while on screen, so the count starts from the fill.
        TapsellXamarinSdk.fillNativeBannerAd(activity, adId, title, description, icon, banner, callToAction, label, container);
        shadowOf(Looper.getMainLooper()).idle();
        // A scroll after the fill neither restarts nor stops the count, so the impression still
        // lands between 1800 and 2200 ms.
        ReflectionHelpers.callInstanceMethod(label.getViewTreeObserver(), "dispatchOnScrollChanged");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertEquals(0, adService.awaitHits("/track/native-banner-impression", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, adService.awaitHits("/track/native-banner-impression", 1));
    }

    @Test
    public void fillWithoutATitleThrowsOnTheMainLooper() {
        // The call itself returns normally. The missing title raises IllegalArgumentException only
        // when the main looper runs the posted fill.
        TapsellXamarinSdk.fillNativeBannerAd(activity, adId, null, description, icon, banner, callToAction, label, container);
        assertThrows(IllegalArgumentException.class, () -> shadowOf(Looper.getMainLooper()).idle());
    }
}
