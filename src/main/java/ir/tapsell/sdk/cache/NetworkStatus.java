/*
 * Stores a limit type and value as two ints in private app preferences and reads them back as a
 * pair for the bandwidth code. setLimit saves both in one edit with apply, which writes
 * asynchronously. getConnectionInfo reads whatever pair was stored last.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

/**
 * The bandwidth limit the app set, kept in its SharedPreferences: type 2 is a percentage of the
 * measured bandwidth, type 1 a number of megabytes a day, type 0 no limit.
 */
public class NetworkStatus {
    public static final int NO_LIMIT = 0;
    public static final int LIMIT_MEGABYTES_DAILY = 1;
    public static final int LIMIT_PERCENTAGE = 2;

    private static final String PREFERENCES = "ir.tapsell.sdk.bandwidth";
    private static final String LIMIT_TYPE = "limitType";
    private static final String LIMIT_VALUE = "limitValue";

    /**
     * Any int is stored as given, and a type other than 1 or 2 reads back as no limit with value
     * 0.
     */
    public static void setLimit(Context context, int type, int value) {
        preferences(context).edit().putInt(LIMIT_TYPE, type).putInt(LIMIT_VALUE, value).apply();
    }

    /**
     * (2, percent), (1, the daily megabytes as bytes per millisecond, Bandwidth's unit) or (0, 0).
     */
    public static Pair<Integer, Long> getConnectionInfo(Context context) {
        SharedPreferences preferences = preferences(context);
        int type = preferences.getInt(LIMIT_TYPE, NO_LIMIT);
        long value = preferences.getInt(LIMIT_VALUE, 0);
        if (type == LIMIT_PERCENTAGE)
            return new Pair<>(type, value);
        if (type == LIMIT_MEGABYTES_DAILY)
            // MB a day: value * 1024 * 1024 bytes over 24 * 60 * 60 * 1000 ms.
            return new Pair<>(type, value * 1024L * 1024L / (24L * 60L * 60L * 1000L));
        return new Pair<>(NO_LIMIT, 0L);
    }

    private static SharedPreferences preferences(Context context) {
        // The preferences are reached through the application context, so every caller uses the
        // same named file whatever context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
