/*
 * Gives each test a running AdService, an activity built through Robolectric and an initialized
 * SDK. It also provides helpers that advance the main looper while polling a condition. The
 * service URL goes into a system property before initialize, so the library's remote calls reach
 * that service. Tests read callbacks from recorder, and the hits, requests and downloads from the
 * service's own records.
 */
package ir.tapsell.xamarin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import adservice.AdService;
import example.ExampleHost;
import example.PrintingListener;
import ir.tapsell.sdk.network.remote.RemoteFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Starts the ad-service stand-in, points the library at it and initializes it in an activity; the
 * app's listener keeps every callback as a line of its name and arguments.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdServiceTestBase {
    protected AdService adService;
    protected Activity activity;
    protected final PrintingListener recorder = new PrintingListener();

    @Before
    public void startAdService() throws Exception {
        adService = new AdService();
        // Set before initialize, so the library's remote calls are aimed at this service.
        System.setProperty(RemoteFunction.SERVER_PROPERTY, adService.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This app key reaches the service in each ad request.
        TapsellXamarinSdk.initialize(activity, "test-app-key");
    }

    @After
    public void stopAdService() {
        // Runs after every test, failed ones included, so no service outlives its test.
        adService.stop();
    }

    /**
     * Lays the views out one below another as the activity's content.
     */
    protected void setContent(View... views) {
        // Each view gets a fixed 200 by 40 pixel size, so it has on-screen bounds for visibility
        // checks.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (View view : views)
            layout.addView(view, new LinearLayout.LayoutParams(200, 40));
        activity.setContentView(layout);
    }

    /**
     * Runs the main looper until the condition holds, for up to five seconds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 passes with 10 ms sleeps give the five seconds. Idling first runs any main-looper
        // work that background threads have posted, before the condition is checked.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Returns the first event without removing it. Later events are read by index or after
     * clearing the list.
     */
    protected String awaitEvent() throws InterruptedException {
        waitFor(() -> !recorder.events.isEmpty());
        return recorder.events.get(0);
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        return ExampleHost.find(root, type);
    }
}
