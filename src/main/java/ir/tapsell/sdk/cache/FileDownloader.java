/*
 * Fetches a file from a URL into a cache directory, reusing an existing copy when allowed.
 * Otherwise it downloads on a shared four-thread pool, trying up to three times. A per-URL lock is
 * taken before the file is examined, so two requests for one URL do not write the same file at
 * once. Data goes to a "Temp"-prefixed file and is renamed into place only after a complete read;
 * meanwhile speed is sampled into Bandwidth and the loop sleeps to keep the transfer within the
 * share NetworkStatus allows. getFile and getFileWithUpdateCheck block for the result, download
 * reports it through a DownloadListener, and the directory is trimmed to the location's store size
 * after a successful download.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import ir.tapsell.sdk.logging.Logger;
import ir.tapsell.sdk.network.remote.RemoteFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public class FileDownloader {
    /**
     * Lazily created single instance; volatile, so a thread that sees it non-null also sees the
     * fully built object.
     */
    private static volatile FileDownloader instance;
    /**
     * A one-permit semaphore serializes creation. The second null check inside it stops two
     * threads that both saw null from building two instances.
     */
    private static final Semaphore instanceLock = new Semaphore(1);

    private KeyLock keyLocker;
    private ExecutorService executor;

    private FileDownloader() {
        this.keyLocker = new KeyLock();
        // At most four downloads run at a time; further tasks wait in the pool's queue, and a
        // blocking caller waits with them.
        this.executor = Executors.newFixedThreadPool(4);
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            try {
                instanceLock.acquire();
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
            if (instance == null)
                instance = new FileDownloader();
            instanceLock.release();
        }
        return instance;
    }

    /**
     * Returns an existing file at once. With no listener it returns the downloaded file, or null
     * on failure; with a listener, a new download returns null immediately and the outcome arrives
     * through the callbacks. updateDownloader true downloads again whenever a network is
     * available, even if the file exists. storeSize 0 turns off directory cleanup.
     */
    private File fetchFile(final Context context, final String url, final String filename, final File storeLocation, final boolean updateDownloader, final int storeSize, final DownloadListener fileDownloadListener) {
        // Missing arguments fail before the URL lock is taken; onError may then receive a null
        // url.
        if (context == null || url == null || filename == null || storeLocation == null) {
            if (fileDownloadListener != null)
                fileDownloadListener.onError(url);
            return null;
        }
        try {
            // The URL lock is held from here until an early return below or the end of the
            // download task.
            keyLocker.lock(url);
        } catch (InterruptedException e) {
            Logger.logException(e);
        }
        if (!storeLocation.exists()) {
            storeLocation.mkdirs();
        }
        final File file = new File(storeLocation, filename);
        // An existing file is reused when no refresh was asked for, or when one was asked for but
        // there is no network.
        if (file.exists() && (!updateDownloader || !RemoteFunction.getInstance().isNetworkAvailable(context))) {
            keyLocker.unlock(url);
            if (fileDownloadListener != null)
                fileDownloadListener.onSuccess(url, file);
            return file;
        } else {
            // Reaching here with no network means the file does not exist yet, so nothing can be
            // delivered; this is reported as skipped, not as an error.
            if (!RemoteFunction.getInstance().isNetworkAvailable(context)) {
                keyLocker.unlock(url);
                if (fileDownloadListener != null)
                    fileDownloadListener.onSkipped(url);
                return null;
            }
            final File tempFile = new File(storeLocation, "Temp" + filename);
            // A partial file left by an earlier failed or interrupted run is removed before
            // writing starts.
            if (tempFile.isFile()) {
                tempFile.delete();
            }
            Future<File> fileFuture = executor.submit(new Callable<File>() {
                @Override
                public File call() throws Exception {
                    InputStream in = null;
                    FileOutputStream out = null;
                    // Up to three attempts. Each exception cleans up and moves on to the next try,
                    // while success or interruption returns from inside the loop.
                    for (int i = 0; i < 3; i++) {
                        try {
                            URL urlObj = new URL(url);
                            URLConnection conn = urlObj.openConnection();
                            // The connect timeout is 4 * 60 * 1000 = 240,000 ms, which is four
                            // minutes.
                            conn.setConnectTimeout(4 * 60 * 1000);
                            conn.setReadTimeout(60 * 60 * 1000);//1 hour
                            conn.setRequestProperty("connection", "close");
                            conn.connect();
                            in = conn.getInputStream();
                            out = new FileOutputStream(tempFile);
                            byte[] b = new byte[2048];
                            Bandwidth.getInstance().reset();
                            // count is the last read result, lastCount the running total of bytes
                            // read, and sampledCount that total at the last bandwidth sample.
                            int count = 0, lastCount = 0, sampledCount = 0;
                            long startTime = SystemClock.elapsedRealtime();
                            long totalSleepTime = 0;
                            long lastCheckSpeed = startTime;
                            count = in.read(b);
                            lastCount += count;
                            boolean interrupted = false;
                            // read returns -1 at end of stream, which ends the loop once the final
                            // chunk has been written.
                            while (count >= 0) {
                                // Checked before each write, so an interrupt of the pool thread
                                // stops the transfer at the next chunk; the sleep handler below
                                // also sets this flag.
                                if (Thread.currentThread().isInterrupted()) {
                                    try {
                                        in.close();
                                    } catch (Throwable e) {
                                        Logger.logException(e);
                                    }
                                    interrupted = true;
                                    break;
                                }
                                out.write(b, 0, count);
                                count = in.read(b);
                                lastCount += count;
                                int readForBand = lastCount - sampledCount;
                                // A sample is recorded after more than 50 * 1024 = 51,200 new
                                // bytes. It passes the elapsed time and the throttling sleep spent
                                // in that span, and then the span starts over.
                                if (readForBand > 50 * 1024) {
                                    long totalBandTime = SystemClock.elapsedRealtime() - startTime;
                                    Bandwidth.getInstance().addSample(readForBand, totalBandTime, totalSleepTime);
                                    startTime = SystemClock.elapsedRealtime();
                                    sampledCount = lastCount;
                                    totalSleepTime = 0;
                                }
                                long timeForCheck = SystemClock.elapsedRealtime() - lastCheckSpeed;
                                // Throttling is reconsidered at most once every 100 ms or so of
                                // elapsed time.
                                if (timeForCheck > 100) {
                                    long bandwidthLimit = Bandwidth.getInstance().getBandwidth();
                                    // Throttling applies only once Bandwidth reports a positive
                                    // value.
                                    if (bandwidthLimit > 0) {
                                        long bandwidthPercent = -1;
                                        Pair<Integer, Long> connectionInfo = NetworkStatus.getConnectionInfo(context);
                                        // A percentage limit is used directly. A daily megabytes
                                        // limit supplies a bandwidth capped at the measured limit:
                                        // limit 1000 and 250 reported gives 250 * 100 / 1000 = 25 %.
                                        // No limit or no info means no throttling.
                                        if (connectionInfo != null && connectionInfo.first != null && connectionInfo.first.intValue() != NetworkStatus.NO_LIMIT) {
                                            if (connectionInfo.first.intValue() == NetworkStatus.LIMIT_PERCENTAGE) {
                                                bandwidthPercent = connectionInfo.second;
                                            } else if (connectionInfo.first.intValue() == NetworkStatus.LIMIT_MEGABYTES_DAILY) {
                                                long convertedBandwidth = connectionInfo.second > bandwidthLimit ? bandwidthLimit : connectionInfo.second;
                                                bandwidthPercent = convertedBandwidth * 100 / bandwidthLimit;
                                            }
                                            // The share is clamped to between 10 and 100 percent,
                                            // so a download is never slowed below a tenth of its
                                            // pace.
                                            if (bandwidthPercent < 10)
                                                bandwidthPercent = 10;
                                            if (bandwidthPercent > 100)
                                                bandwidthPercent = 100;
                                            if (bandwidthPercent < 100) {
                                                // throttle the download to the allowed share of the bandwidth
                                                long sleepTime = timeForCheck * (100 - bandwidthPercent) / bandwidthPercent;
                                                totalSleepTime += sleepTime;
                                                try {
                                                    Thread.sleep(sleepTime);
                                                } catch (Throwable e) {
                                                    Logger.logException(e);
                                                    // Restores the interrupt flag that the interrupted
                                                    // sleep cleared, so the check at the top of the loop
                                                    // ends the download on its next pass.
                                                    Thread.currentThread().interrupt();
                                                }

                                            }
                                        }
                                    }
                                    lastCheckSpeed = SystemClock.elapsedRealtime();
                                }
                            }
                            // An interrupted download is not retried: the partial file is deleted,
                            // the lock released and onError reported before returning.
                            if (interrupted) {
                                try {
                                    out.close();
                                } catch (Throwable e) {
                                    Logger.logException(e);
                                }
                                in = null;
                                out = null;
                                tempFile.delete();
                                keyLocker.unlock(url);
                                if (fileDownloadListener != null)
                                    fileDownloadListener.onError(url);
                                return null;
                            }
                            try {
                                out.flush();
                                out.close();
                                out = null;
                            } catch (Throwable e) {
                                Logger.logException(e);
                            }
                            try {
                                in.close();
                                in = null;
                            } catch (Throwable e) {
                                Logger.logException(e);
                            }
                            // The file appears under its final name only after the stream has been
                            // fully read and both streams closed.
                            tempFile.renameTo(file);
                            keyLocker.unlock(url);
                            if (fileDownloadListener != null) {
                                // With a listener, the directory is trimmed here, before
                                // onSuccess; blocking callers trim after get returns.
                                if (storeSize != 0)
                                    CacheCleaner.cleanUp(storeLocation, storeSize);
                                fileDownloadListener.onSuccess(url, file);
                            }
                            return file;

                        } catch (Throwable e) {
                            // Any failure, such as a bad URL or an I/O error, deletes the partial
                            // file and closes both streams, so the next attempt starts from
                            // scratch.
                            Logger.logException(e);
                            try {
                                tempFile.delete();
                            } catch (Throwable e1) {
                                Logger.logException(e1);
                            }
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Throwable e1) {
                                    Logger.logException(e1);
                                }
                                in = null;
                            }
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Throwable e1) {
                                    Logger.logException(e1);
                                }
                                out = null;
                            }
                            Logger.logException(e);
                        }
                    }
                    // All three attempts failed, so the URL lock is released and the error
                    // reported.
                    if (keyLocker != null)
                        keyLocker.unlock(url);
                    if (fileDownloadListener != null)
                        fileDownloadListener.onError(url);
                    return null;
                }
            });

            // Without a listener this call blocks until the pool task finishes. It returns the
            // task's file, or null if the task failed or the wait was interrupted.
            if (fileDownloadListener == null) {
                File resultFile = null;
                try {
                    resultFile = fileFuture.get();
                } catch (InterruptedException | ExecutionException e) {
                    Logger.logException(e);
                }
                if (resultFile != null) {
                    if (storeSize != 0)
                        CacheCleaner.cleanUp(storeLocation, storeSize);
                }
                return resultFile;
            } else
                return null;
        }
    }

    public static String getFilePath(Context context, CacheStore.Location location, String filename) {
        // Returns the absolute path only when the file exists in the location's directory,
        // otherwise null.
        if (isFileCached(context, location, filename)) {
            File cacheLocation = location.getDirectory();
            File file = new File(cacheLocation, filename);
            return file.getAbsolutePath();
        }
        return null;
    }

    public static boolean isFileCached(Context context, CacheStore.Location location, String filename) {
        // The context is only checked for null; the existence test uses the location's directory
        // alone.
        if (context == null || filename == null) {
            return false;
        }
        File cacheLocation = location.getDirectory();
        File file = new File(cacheLocation, filename);
        return file.exists();
    }

    public File getFile(final Context context, String url, CacheStore.Location location, String filename) {
        File storeLocation = location.getDirectory();
        // Reuses the cached file whenever it exists, downloads only when it is missing, and blocks
        // until done.
        return fetchFile(context, url, filename, storeLocation, false, location.getStoreSize(), null);
    }

    public void download(final Context context, String url, CacheStore.Location location, String filename, final DownloadListener fileDownloadListener) {
        File storeLocation = location.getDirectory();
        // Same lookup as getFile but asynchronous: a new download runs on a pool thread, and the
        // outcome arrives through the listener.
        fetchFile(context, url, filename, storeLocation, false, location.getStoreSize(), fileDownloadListener);
    }

    public File getFileWithUpdateCheck(final Context context, String url, CacheStore.Location location, String filename) {
        File storeLocation = location.getDirectory();
        // Downloads again whenever a network is available and falls back to the existing file only
        // when offline; blocks until done.
        return fetchFile(context, url, filename, storeLocation, true, location.getStoreSize(), null);
    }

    /**
     * onSuccess runs on the caller's thread for an existing file and on a pool thread after a
     * download, so implementations cannot assume the main thread.
     */
    public interface DownloadListener {
        void onError(String url);

        void onSuccess(String url, File file);

        void onSkipped(String url);
    }
}
