/*
 * Exercises filling a native video ad: its text and image content, and playback of its video
 * inside a VideoContainer in the supplied frame. It also covers the VAST hits sent as playback
 * passes each point, pausing when scrolled off screen, full screen on tap, and the click-through.
 * Setup requests and fills the ad, waits for its image, then finds the VideoView the player
 * created. Playback position is moved by seeking and advancing the main looper.
 */
package ir.tapsell.xamarin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import ir.tapsell.sdk.nativeads.views.videoplayer.TapsellNativeVideoPlayer;
import ir.tapsell.sdk.nativeads.views.videoplayer.VideoContainer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class NativeVideoTest extends AdServiceTestBase {
    private TextView title, description, callToAction, label;
    private ImageView image;
    private FrameLayout videoFrame, adView;
    private VideoView video;

    @Before
    public void requestAndFillAd() throws Exception {
        title = new TextView(activity);
        description = new TextView(activity);
        callToAction = new TextView(activity);
        label = new TextView(activity);
        image = new ImageView(activity);
        videoFrame = new FrameLayout(activity);
        adView = new FrameLayout(activity);
        setContent(label, title, description, image, videoFrame, callToAction, adView);
        TapsellXamarinSdk.requestNativeVideoAd(activity, "native-video", recorder);
        // Takes the ad id from the event's second comma-separated part, as the native banner test
        // does.
        String adId = awaitEvent().split(", ")[1].replace("]", "");
        TapsellXamarinSdk.fillNativeVideoAd(activity, adId, true, true, title, description, videoFrame, image, callToAction, label, adView);
        waitFor(() -> image.getDrawable() != null);
        video = find(videoFrame, VideoView.class);
        // Gives the shadow a 2000 ms duration so progress percentages have a base: with it, the
        // first quartile is at 500 ms and 70% is at 1400 ms.
        shadowOf(video).setDuration(2000);
    }

    @Test
    public void filledAdShowsItsContentPlaysInTheContainerAndReportsImpressionAndStart() throws Exception {
        assertEquals("Native video title", title.getText().toString());
        assertEquals("A native video description", description.getText().toString());
        assertEquals("Watch more", callToAction.getText().toString());
        assertEquals("\u0622\u06af\u0647\u06cc", label.getText().toString());
        // The player is wrapped in a VideoContainer that becomes the frame's first child.
        VideoContainer container = (VideoContainer) videoFrame.getChildAt(0);
        assertTrue(container.getChildAt(0) instanceof TapsellNativeVideoPlayer);
        // The video plays from the ad's media URL on the service.
        assertEquals(adService.getUrl() + "/media/video.mp4", shadowOf(video).getVideoURIString());
        assertEquals(1, adService.awaitHits("/track/native-video-impression", 1));
        assertEquals(1, adService.awaitHits("/track/native-video-start", 1));
    }

    /**
     * Seeks, then advances the main looper 500 ms so the player's progress checks run at the new
     * position.
     */
    private void playTo(int millis) {
        video.seekTo(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void vastEventsGoOutOnceEachAsPlaybackPassesThem() throws Exception {
        playTo(0);
        playTo(600);
        // At 1200 of 2000 ms playback is at 60%, short of both 70% and the third quartile at 75%.
        playTo(1200);
        assertEquals(0, adService.awaitHits("/track/vast-progress-70-percent", 1));
        assertEquals(0, adService.awaitHits("/track/vast-third-quartile", 1));
        // 1600 ms is 80%, past both points.
        playTo(1600);
        // Completion is fired by hand through the shadow's listener, and it sends the complete
        // event.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        for (String event : new String[]{"start", "first-quartile", "midpoint", "third-quartile", "progress-500ms", "progress-1s", "progress-70-percent", "complete"})
            assertEquals(event, 1, adService.awaitHits("/track/vast-" + event, 1));
        // Completion also sends the native video action hit.
        assertEquals(1, adService.awaitHits("/track/native-video-action", 1));
        // A short pause lets any duplicate hits arrive before the count.
        Thread.sleep(200);
        // Eight VAST hits in total, one per event, so none went out twice.
        assertEquals(8, adService.hits.stream().filter(hit -> hit.startsWith("/track/vast-")).count());
    }

    @Test
    public void scrollsReachTheAdOnlyWhileItsViewsAreInTheWindow() {
        TapsellNativeVideoPlayer player = find(videoFrame, TapsellNativeVideoPlayer.class);
        View content = (View) label.getParent();
        ViewGroup window = (ViewGroup) content.getParent();
        // With the content detached, a scroll on the window's observer must not reach the ad, so
        // playback continues.
        window.removeView(content);
        ReflectionHelpers.callInstanceMethod(window.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(player.isPlaying());

        // Reattached but pushed 5000 px down, the views are off screen, so the scroll pauses the
        // player.
        content.setTranslationY(5000);
        window.addView(content);
        ReflectionHelpers.callInstanceMethod(window.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertFalse(player.isPlaying());
    }

    @Test
    public void tapWhilePlayingGoesFullScreenAndClickOpensTheUrl() throws Exception {
        // The player's TextView is its play/pause control, clicked here while the video is
        // playing.
        TextView playPause = find(find(videoFrame, TapsellNativeVideoPlayer.class), TextView.class);
        playPause.performClick();
        // Runs pending fragment transactions now, so the full-screen dialog can be found by its
        // tag.
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("fullScreenVideoDialog"));
        // Going full screen sends its own VAST hit.
        assertEquals(1, adService.awaitHits("/track/vast-fullscreen", 1));

        callToAction.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(adService.getUrl() + "/landing/native-video", intent.getDataString());
        assertEquals(1, adService.awaitHits("/track/native-video-click", 1));
    }
}
