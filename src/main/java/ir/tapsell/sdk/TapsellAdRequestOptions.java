/*
 * Wraps only the cache type. requestAd compares it with CACHE_TYPE_CACHED to choose between
 * downloading the video first and announcing the ad at once.
 */
package ir.tapsell.sdk;

/**
 * How a requested ad's video is fetched: CACHE_TYPE_CACHED (1) downloads it before the ad is
 * announced; any other type, such as 2, leaves it to be streamed when shown.
 */
public class TapsellAdRequestOptions implements NoProguard {
    public static final int CACHE_TYPE_CACHED = 1;

    private final int cacheType;

    public TapsellAdRequestOptions(int cacheType) {
        this.cacheType = cacheType;
    }

    public int getCacheType() {
        return cacheType;
    }
}
