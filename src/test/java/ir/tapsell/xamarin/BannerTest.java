/*
 * Checks that a standard banner is added to the activity's content at its size and gravity. It
 * also checks that tapping the banner's image opens the landing page and sends a click hit, and
 * that its close control removes it. A no-ad zone and a non-activity context must add no view.
 */
package ir.tapsell.xamarin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tapsell.sdk.bannerads.TapsellBannerType;

import org.junit.Test;

public class BannerTest extends AdServiceTestBase {
    @Test
    public void bannerShowsAtItsSizeAndGravityAndItsCloseControlHidesIt() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        TapsellXamarinSdk.requestBannerAd(activity, "banner", TapsellBannerType.BANNER_320x100, Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM, recorder);
        assertEquals("[onRequestFilled]", awaitEvent());
        // The banner is added as the last child of the content frame.
        ViewGroup banner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        float density = activity.getResources().getDisplayMetrics().density;
        // The 320 by 100 size is in dp, converted by the screen density and rounded to pixels.
        assertEquals(Math.round(320 * density), params.width);
        assertEquals(Math.round(100 * density), params.height);
        // The horizontal and vertical gravity are combined into one value.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
        // The image loads asynchronously, so the click below waits for it.
        waitFor(() -> find(banner, ImageView.class).getDrawable() != null);

        find(banner, ImageView.class).performClick();
        assertEquals(adService.getUrl() + "/landing/banner", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, adService.awaitHits("/track/banner-click", 1));

        // The banner's TextView is its close control. Clicking it detaches the banner and sends
        // onHideBannerView after onRequestFilled.
        find(banner, TextView.class).performClick();
        assertEquals(null, banner.getParent());
        assertEquals("[onHideBannerView]", recorder.events.get(1));
    }

    @Test
    public void noAdAndNonActivityContextAddNothing() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int children = content.getChildCount();
        TapsellXamarinSdk.requestBannerAd(activity, "no-ad", TapsellBannerType.BANNER_320x50, Gravity.LEFT, Gravity.TOP, recorder);
        assertEquals("[onNoAdAvailable]", awaitEvent());
        // An application context cannot host the banner, so this request ends in onError.
        TapsellXamarinSdk.requestBannerAd(activity.getApplicationContext(), "banner", TapsellBannerType.BANNER_320x50, Gravity.LEFT, Gravity.TOP, recorder);
        assertTrue(recorder.events.get(1).startsWith("[onError"));
        // Neither request added a child to the content.
        assertEquals(children, content.getChildCount());
    }
}
