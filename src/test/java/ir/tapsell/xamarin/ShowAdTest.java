/*
 * Exercises showing a rewarded video ad through TapsellXamarinSdk.showAd. Before each test an ad
 * is requested, and its id is taken from the first recorded event. Each test then calls showAd
 * with different flags and drives the Robolectric main looper and the latest dialog. It checks the
 * listener events, the video source, back-button timing, screen orientation, click tracking and
 * the confirmation question. Events reach the recorder as bracketed, comma-separated strings that
 * start with the callback name.
 */
package ir.tapsell.xamarin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

public class ShowAdTest extends AdServiceTestBase {
    private String adId;

    @Before
    public void requestAd() throws Exception {
        TapsellXamarinSdk.requestAd(activity, "rewarded-video", true, recorder);
        // The id is the second comma-separated field of the first event the request produced.
        adId = awaitEvent().split(", ")[1];
        // Clearing the load events leaves the tests' event lists holding only what showAd
        // produces.
        recorder.events.clear();
        // Without this the reward callback (onAdShowFinished) would not reach the recorder.
        TapsellXamarinSdk.setRewardListener(recorder);
    }

    /**
     * Looks for the player inside whichever dialog was shown last, using the inherited find
     * helper.
     */
    private VideoView video() {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), VideoView.class);
    }

    @Test
    public void adPlaysItsCachedVideoAndItsEndGivesTheReward() throws Exception {
        TapsellXamarinSdk.showAd(activity, adId, false, false, 0, true, recorder);
        // Runs the work posted to the main thread, so the dialog and onOpened exist before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("[onOpened, " + adId + "]"), recorder.events);
        // A file: URI shows the video was played from its local cached copy, not streamed from the
        // service.
        assertTrue(shadowOf(video()).getVideoURIString().startsWith("file:"));
        // Robolectric plays no video, so the test fires the completion listener by hand to
        // simulate the end.
        shadowOf(video()).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("[onOpened, " + adId + "]", "[onAdShowFinished, " + adId + ", rewarded-video, true, true]", "[onClosed, " + adId + "]"), recorder.events);
        // Showing the same id a second time adds no events: once shown, the ad cannot be shown
        // again.
        TapsellXamarinSdk.showAd(activity, adId, false, false, 0, true, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, recorder.events.size());
    }

    @Test
    public void backWaitsItsSecondsThenClosesTheAdUncompleted() {
        // The 5 here is the delay, in seconds, before the back button is honoured.
        TapsellXamarinSdk.showAd(activity, adId, false, false, 5, false, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While the ad is up, the activity's orientation is locked; after closing, it is checked
        // to return to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        // Pressed before the 5 seconds have passed, back is ignored and the dialog stays open.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // Advances the looper's clock so the delayed work that enables back can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The last field is false because the video never reached its end before the ad closed.
        assertEquals("[onAdShowFinished, " + adId + ", rewarded-video, true, false]", recorder.events.get(1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void clickSendsTrackersOpensTheUrlAndReplacesTheAd() throws Exception {
        TapsellXamarinSdk.showAd(activity, adId, false, true, 0, true, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        // The click is expected to do three things: open the landing URL in a new activity, send
        // the click tracker, and close the dialog.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(adService.getUrl() + "/landing/rewarded", shadowOf(activity).getNextStartedActivity().getDataString());
        // awaitHits polls for up to two seconds, because the tracker request is sent off the test
        // thread.
        assertEquals(1, adService.awaitHits("/track/rewarded-click", 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void answeringNoToTheQuestionShowsNothingAndKeepsTheAd() {
        // With the third argument true, showAd first asks a yes/no question in an AlertDialog.
        TapsellXamarinSdk.showAd(activity, adId, true, false, 0, true, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining produces no callback and does not use up the ad, so the same id can be shown
        // again below.
        assertTrue(recorder.events.isEmpty());
        TapsellXamarinSdk.showAd(activity, adId, true, false, 0, true, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("[onOpened, " + adId + "]"), recorder.events);
    }
}
