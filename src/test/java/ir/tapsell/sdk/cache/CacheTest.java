/*
 * Exercises the file and bitmap caches against the local AdService and a raw loopback socket
 * server. Downloads land in their Location's directory, and offline requests fall back to cached
 * files. Failed or cancelled downloads leave no partial file, and concurrent fetches of one URL
 * share a single download. The bitmap cache evicts by byte size. Download outcomes reach one
 * shared listener that records them as strings, and await pops them in arrival order, so each
 * await pairs with the next outcome.
 */
package ir.tapsell.sdk.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import ir.tapsell.xamarin.AdServiceTestBase;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CacheTest extends AdServiceTestBase {
    /**
     * Synchronized because download callbacks add outcomes while the test thread reads and removes
     * them.
     */
    private final List<String> outcomes = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Records each outcome as one string. Success carries only the file name, so a test can check
     * which name was stored without its full path.
     */
    private final FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
        public void onError(String url) { outcomes.add("error"); }
        public void onSuccess(String url, File file) { outcomes.add("success " + file.getName()); }
        public void onSkipped(String url) { outcomes.add("skipped"); }
    };

    /**
     * Waits until at least one outcome exists and removes the oldest, so consecutive calls read
     * outcomes in arrival order. If no outcome arrives, waitFor fails the test after five seconds.
     */
    private String await() throws InterruptedException {
        waitFor(() -> !outcomes.isEmpty());
        return outcomes.remove(0);
    }

    @Test
    public void downloadAndGetFileStoreTheFileInItsLocation() throws Exception {
        // Asynchronous download into the videos location. The directory listing afterwards must
        // hold only the final name, so no temporary file is left beside it.
        FileDownloader.getInstance().download(activity, adService.getUrl() + "/media/video.mp4", CacheStore.Location.VIDEOS, "video.mp4", listener);
        assertEquals("success video.mp4", await());
        File directory = CacheStore.Location.VIDEOS.getDirectory();
        assertArrayEquals(new String[]{"video.mp4"}, directory.list());
        assertEquals(new File(directory, "video.mp4").getAbsolutePath(), FileDownloader.getFilePath(activity, CacheStore.Location.VIDEOS, "video.mp4"));

        // getFile returns the file itself, blocking the calling thread until the file is stored.
        File image = FileDownloader.getInstance().getFile(activity, adService.getUrl() + "/media/logo.png", CacheStore.Location.IMAGES, "logo.png");
        assertEquals(new File(CacheStore.Location.IMAGES.getDirectory(), "logo.png"), image);
        // The length equals the served logo's size, so the whole body was written.
        assertEquals(137, image.length());
        assertTrue(FileDownloader.isFileCached(activity, CacheStore.Location.IMAGES, "logo.png"));
    }

    @Test
    public void offlineServesTheCachedFileAndSkipsTheRest() throws Exception {
        // A one-byte file is placed under the name before going offline, so its length tells the
        // cached copy apart from any download.
        Files.write(new File(CacheStore.Location.IMAGES.getDirectory(), "cached.png").toPath(), new byte[]{1});
        // With no active network, the downloader must answer from disk alone.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The URL differs from anything that produced the cached file. The name alone decides the
        // cache hit, giving success without a fetch.
        FileDownloader.getInstance().download(activity, adService.getUrl() + "/media/icon.png", CacheStore.Location.IMAGES, "cached.png", listener);
        assertEquals("success cached.png", await());
        // getFileWithUpdateCheck also returns the one-byte copy while offline instead of fetching.
        assertEquals(1, FileDownloader.getInstance().getFileWithUpdateCheck(activity, adService.getUrl() + "/media/icon.png", CacheStore.Location.IMAGES, "cached.png").length());
        // An uncached name while offline ends in onSkipped rather than onError.
        FileDownloader.getInstance().download(activity, adService.getUrl() + "/media/icon.png", CacheStore.Location.IMAGES, "icon.png", listener);
        assertEquals("skipped", await());
        // The service saw no download at all in this test.
        assertTrue(adService.downloads.isEmpty());
    }

    @Test
    public void unreachableUrlGivesOnErrorAndLeavesNoTempFile() throws Exception {
        FileDownloader.getInstance().download(activity, adService.getUrl() + "/media/missing.png", CacheStore.Location.IMAGES, "missing.png", listener);
        assertEquals("error", await());
        // The missing file is requested three times before onError is reported.
        assertEquals(3, adService.downloads.size());
        // An empty directory shows that the failed attempts left neither a final nor a temporary
        // file.
        assertArrayEquals(new String[0], CacheStore.Location.IMAGES.getDirectory().list());
    }

    /**
     * Reads the request on the socket, answers it with the body and closes it.
     */
    private static void answer(Socket socket, String body) throws IOException {
        // Skips the request line and headers up to the blank line that ends them. Any body is left
        // unread.
        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        while (!request.readLine().isEmpty()) ;
        // Content-Length uses the character count, which equals the byte count for the ASCII
        // bodies passed here. Connection: close keeps the client from reusing the socket.
        socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes());
        socket.close();
    }

    @Test
    public void aFetchHoldsItsUrlUntilItsDownloadEnds() throws Exception {
        // A raw server on an ephemeral loopback port lets the test decide when each download gets
        // its answer. The backlog of five queues pending connections for accept.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/held.png";
            List<File> files = Collections.synchronizedList(new ArrayList<File>());
            // Both threads fetch the same URL and name through the blocking getFile and collect
            // whatever file each receives.
            Runnable fetch = () -> files.add(FileDownloader.getInstance().getFile(activity, url, CacheStore.Location.IMAGES, "held.png"));
            Thread first = new Thread(fetch), second = new Thread(fetch);
            first.start();
            // The first fetch has connected. The server holds back the reply, so that download
            // stays open.
            Socket download = server.accept();
            second.start();
            // For one second no second connection may arrive: the second fetch must wait on the
            // held URL instead of downloading again.
            server.setSoTimeout(1000);
            assertThrows(SocketTimeoutException.class, server::accept);
            // Answering the first download lets both threads finish.
            answer(download, "abc");
            first.join(5000);
            second.join(5000);
            // Both fetches received the same file, and its three bytes match the answered body.
            assertEquals(Arrays.asList(files.get(0), files.get(0)), files);
            assertEquals(3, files.get(0).length());

            // A download cancelled by interrupting its worker ends in onError, leaves no temp file
            // and frees the URL for the next fetch.
            files.get(0).delete();
            // The file was deleted above, so this download must connect again rather than be
            // served from disk.
            FileDownloader.getInstance().download(activity, url, CacheStore.Location.IMAGES, "held.png", listener);
            download = server.accept();
            // Interrupts every thread currently running code of a FileDownloader nested or
            // anonymous class, so this download's worker is interrupted while its reply is held.
            Thread.getAllStackTraces().keySet().stream()
                    .filter(thread -> Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith(FileDownloader.class.getName() + "$")))
                    .forEach(Thread::interrupt);
            // The reply is sent after the interrupt, so the download fails even though a complete
            // response follows.
            answer(download, "abc");
            assertEquals("error", await());
            assertArrayEquals(new String[0], CacheStore.Location.IMAGES.getDirectory().list());
            // A daemon thread, so a fetch left blocked on the URL cannot keep the JVM alive.
            Thread next = new Thread(() -> FileDownloader.getInstance().download(activity, url, CacheStore.Location.IMAGES, "held.png", listener));
            next.setDaemon(true);
            next.start();
            // accept now waits up to five seconds. A URL still held by the cancelled download
            // would end in a timeout here.
            server.setSoTimeout(5000);
            answer(server.accept(), "abc");
            assertEquals("success held.png", await());
        }
    }

    @Test
    public void downloadTrimsTheLocationToItsStoreSize() throws Exception {
        // Filling the videos location to exactly its store size means any new download pushes it
        // over.
        File old = new File(CacheStore.Location.VIDEOS.getDirectory(), "old.mp4");
        try (RandomAccessFile file = new RandomAccessFile(old, "rw")) {
            file.setLength(CacheStore.Location.VIDEOS.getStoreSize());
        }
        // Dated one minute back, so it is the oldest file when the trim chooses what to delete.
        old.setLastModified(System.currentTimeMillis() - 60000);
        File video = FileDownloader.getInstance().getFile(activity, adService.getUrl() + "/media/video.mp4", CacheStore.Location.VIDEOS, "video.mp4");
        assertTrue(video.exists());
        // The older file was removed to make room, and the new one stays.
        assertFalse(old.exists());
    }

    @Test
    public void imageLoaderServesASecondLoadFromMemory() throws Exception {
        String url = adService.getUrl() + "/media/icon.png";
        ImageView first = new ImageView(activity);
        ImageView second = new ImageView(activity);
        // A fresh ImageLoader is used for each load, so a shared memory cache, not one held per
        // loader, is what serves the second load.
        new ImageLoader(activity).loadImage(url, first, null, null, new ImageOptions());
        waitFor(() -> first.getDrawable() != null);
        // There is no wait after the second load: the memory hit sets the drawable before
        // loadImage returns.
        new ImageLoader(activity).loadImage(url, second, null, null, new ImageOptions());
        assertSame(((BitmapDrawable) first.getDrawable()).getBitmap(), ((BitmapDrawable) second.getDrawable()).getBitmap());
        // Two loads produced only one download.
        assertEquals(1, adService.downloads.size());
    }

    @Test
    public void bitmapCacheEvictsTheLeastRecentlyUsedByBytes() {
        BitmapLruCache cache = new BitmapLruCache();
        // A 100 by 100 ARGB_8888 bitmap takes 100 * 100 * 4 = 40000 bytes, so this cap holds
        // exactly three.
        cache.setMaxSize(3 * 40000);
        for (String key : new String[]{"a", "b", "c"})
            cache.put(key, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Reading a marks it recently used, leaving b as the least recently used.
        assertNotNull(cache.get("a"));
        // Adding d makes four bitmaps, 160000 bytes against the 120000 cap, so only b is evicted.
        cache.put("d", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("c"));
        assertNotNull(cache.get("d"));
    }

    @Test
    public void bitmapCacheKeepsItsByteCountUnderConcurrentPutsAndRemoves() throws Exception {
        BitmapLruCache cache = new BitmapLruCache();
        cache.setMaxSize(3 * 40000);
        // One 40000-byte bitmap is shared by every put.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        List<Thread> threads = new ArrayList<>();
        // Two threads each put and remove their own key 20000 times in parallel. A lost update to
        // the size count would leave it off by multiples of 40000.
        for (String key : new String[]{"x", "y"}) {
            threads.add(new Thread(() -> {
                for (int i = 0; i < 20000; i++) {
                    cache.put(key, bitmap);
                    cache.remove(key);
                }
            }));
            threads.get(threads.size() - 1).start();
        }
        for (Thread thread : threads)
            thread.join();
        // The cache should now be empty with a byte count of zero, so four puts exceed the cap by
        // one bitmap and evict only a. A count that drifted up would evict b too, and one that
        // drifted down would keep a.
        for (String key : new String[]{"a", "b", "c", "d"})
            cache.put(key, bitmap);
        assertNull(cache.get("a"));
        assertNotNull(cache.get("b"));
    }
}
