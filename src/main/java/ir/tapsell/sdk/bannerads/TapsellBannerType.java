/*
 * Maps size codes 1 to 4 onto a width and height in dp.
 */
package ir.tapsell.sdk.bannerads;

/**
 * The standard banner sizes that TapsellXamarin.requestBannerAd takes, as width and height in dp.
 */
public class TapsellBannerType {
    public static final int BANNER_320x50 = 1;
    public static final int BANNER_320x100 = 2;
    public static final int BANNER_250x250 = 3;
    public static final int BANNER_300x250 = 4;

    /**
     * A code reads the row at code − 1: BANNER_300x250 (4) reads row 3, which is {300, 250}.
     */
    private static final int[][] SIZES_DP = {{320, 50}, {320, 100}, {250, 250}, {300, 250}};

    /**
     * Width and height in dp of a size code; an unknown code throws IllegalArgumentException.
     */
    public static int[] getSizeInDp(int bannerType) {
        // Codes below 1 or above 4 would index outside SIZES_DP, so they are refused before the
        // lookup.
        if (bannerType < BANNER_320x50 || bannerType > BANNER_300x250)
            throw new IllegalArgumentException("Unknown banner size: " + bannerType);
        return SIZES_DP[bannerType - 1];
    }
}
