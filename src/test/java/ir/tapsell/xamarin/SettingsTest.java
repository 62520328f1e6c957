/*
 * Checks three settings paths against the SDK. Debug logging follows the debug-mode switch.
 * Bandwidth limits given to initialize or to the setters show up in
 * NetworkStatus.getConnectionInfo. Bandwidth averages over transfer time only. The first two tests
 * use the activity and recorder inherited from AdServiceTestBase.
 */
package ir.tapsell.xamarin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.util.Pair;

import ir.tapsell.sdk.cache.Bandwidth;
import ir.tapsell.sdk.cache.NetworkStatus;
import ir.tapsell.sdk.logging.Logger;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SettingsTest extends AdServiceTestBase {
    /**
     * Counts the DEBUG-level entries that Robolectric's ShadowLog has kept under Logger.TAG. The
     * count is a running total for the whole test, so each assertion below compares totals rather
     * than the lines one request added.
     */
    private int debugLines() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG))
            if (item.type == Log.DEBUG)
                count++;
        return count;
    }

    @Test
    public void debugLinesAppearOnlyWhileDebugModeIsOn() throws Exception {
        // The fourth argument is true here, so debug mode is on from the start and the first
        // request adds exactly one debug line.
        TapsellXamarinSdk.initialize(activity, "test-app-key", 0, true, 0, 0);
        TapsellXamarinSdk.requestNativeBannerAd(activity, "no-ad", recorder);
        assertEquals(1, debugLines());
        // While debug mode is off, a request adds no debug line, so the total stays at 1.
        TapsellXamarinSdk.setDebugMode(activity, false);
        TapsellXamarinSdk.requestNativeBannerAd(activity, "no-ad", recorder);
        assertEquals(1, debugLines());
        TapsellXamarinSdk.setDebugMode(activity, true);
        TapsellXamarinSdk.requestNativeBannerAd(activity, "no-ad", recorder);
        assertEquals(2, debugLines());
    }

    @Test
    public void bandwidthSettingsReachTheConnectionInfo() {
        TapsellXamarinSdk.initialize(activity, "test-app-key", 0, false, 8640, 0);
        // 8640 MB a day is 8640 * 1048576 bytes over 86400000 ms: 104 bytes per ms.
        assertEquals(new Pair<>(1, 104L), NetworkStatus.getConnectionInfo(activity));
        TapsellXamarinSdk.setMaxAllowedBandwidthUsagePercentage(activity, 30);
        // A percentage limit reports 2 as the first value and the percentage itself as the second,
        // unlike the absolute limit above, which reports 1.
        assertEquals(new Pair<>(2, 30L), NetworkStatus.getConnectionInfo(activity));
        // A limit of 0 is still an absolute limit: the first value goes back to 1 and the second
        // becomes 0, rather than the constraint being cleared.
        TapsellXamarinSdk.setMaxAllowedBandwidthUsage(activity, 0);
        assertEquals(new Pair<>(1, 0L), NetworkStatus.getConnectionInfo(activity));
        TapsellXamarinSdk.clearBandwidthUsageConstrains(activity);
        assertEquals(new Pair<>(0, 0L), NetworkStatus.getConnectionInfo(activity));
    }

    @Test
    public void bandwidthCountsOnlyTransferTime() {
        // Bandwidth is a shared singleton, so reset keeps samples left by other tests out of this
        // average.
        Bandwidth.getInstance().reset();
        assertEquals(0, Bandwidth.getInstance().getBandwidth());
        Bandwidth.getInstance().addSample(3000, 50, 20);
        Bandwidth.getInstance().addSample(1000, 10, 0);
        // The numbers fit bytes divided by elapsed time minus the third argument: 4000 / ((50 -
        // 20) + (10 - 0)) = 100.
        assertEquals(100, Bandwidth.getInstance().getBandwidth());
        // This sample adds 1000 bytes but no counted time (10 - 10 = 0), so the average must rise
        // above 100.
        Bandwidth.getInstance().addSample(1000, 10, 10);
        assertTrue(Bandwidth.getInstance().getBandwidth() > 100);
    }
}
