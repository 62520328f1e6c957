/*
 * Carries settings to the initialize overload that takes it. That overload always applies debug
 * mode, applies each bandwidth limit only when it is positive, and then keeps the object.
 */
package ir.tapsell.sdk;

import android.content.Context;

/**
 * Settings handed to TapsellXamarin.initialize together with the app key. A bandwidth limit of
 * 0 or less means that limit is not set.
 */
public class TapsellConfiguration implements NoProguard {
    private int permissionHandlerMode;
    private boolean debugMode;
    /**
     * Megabytes per day, applied through NetworkStatus.LIMIT_MEGABYTES_DAILY.
     */
    private int maxAllowedBandwidthUsage;
    /**
     * A percentage, applied through NetworkStatus.LIMIT_PERCENTAGE. When both limits are positive,
     * initialize applies this one second.
     */
    private int maxAllowedBandwidthUsagePercentage;

    /**
     * The context is not kept: the settings are applied with the one given to initialize.
     */
    public TapsellConfiguration(Context context) {
    }

    public int getPermissionHandlerMode() {
        return permissionHandlerMode;
    }

    public void setPermissionHandlerMode(int permissionHandlerMode) {
        this.permissionHandlerMode = permissionHandlerMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public int getMaxAllowedBandwidthUsage() {
        return maxAllowedBandwidthUsage;
    }

    public void setMaxAllowedBandwidthUsage(int maxAllowedBandwidthUsage) {
        this.maxAllowedBandwidthUsage = maxAllowedBandwidthUsage;
    }

    public int getMaxAllowedBandwidthUsagePercentage() {
        return maxAllowedBandwidthUsagePercentage;
    }

    public void setMaxAllowedBandwidthUsagePercentage(int maxAllowedBandwidthUsagePercentage) {
        this.maxAllowedBandwidthUsagePercentage = maxAllowedBandwidthUsagePercentage;
    }
}
