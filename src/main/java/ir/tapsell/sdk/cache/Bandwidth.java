/*
 * A single process-wide accumulator shared through getInstance. Every method synchronizes on it,
 * so concurrent downloads can add samples safely.
 */
package ir.tapsell.sdk.cache;

/**
 * The measured download speed in bytes per millisecond of transfer time, over the samples added
 * since the last reset. Time spent sleeping to throttle is not transfer time.
 */
public class Bandwidth {
    private static final Bandwidth instance = new Bandwidth();

    private long bytes;
    private long transferMillis;

    public static Bandwidth getInstance() {
        return instance;
    }

    public synchronized void reset() {
        bytes = 0L;
        transferMillis = 0L;
    }

    public synchronized void addSample(long sampleBytes, long elapsedMillis, long sleptMillis) {
        bytes += sampleBytes;
        // Clamped at zero, so a sample that slept longer than it took adds no negative time.
        transferMillis += Math.max(0L, elapsedMillis - sleptMillis);
    }

    /**
     * 0 until a sample with some transfer time has been added.
     */
    public synchronized long getBandwidth() {
        // Uses integer division: 5000 bytes over 2000 ms gives 2, and 999 bytes over 1000 ms gives
        // 0.
        return transferMillis > 0 ? bytes / transferMillis : 0L;
    }
}
