/*
 * Sets a URL's image on a view, looking first in a process-wide memory cache, then in the images
 * folder, and otherwise downloading it. Cache misses are handled on a two-thread pool. The file is
 * fetched, decoded with the caller's options and kept in memory. The result is then posted back to
 * the main thread, which alone touches the view.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import ir.tapsell.sdk.logging.Logger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sets a URL's image on a view: from the shared memory cache when it is there, else downloaded
 * into the images folder, decoded and kept in memory.
 */
public class ImageLoader {
    /**
     * Static, so every loader instance shares the same bitmaps, keyed by URL.
     */
    private static final BitmapLruCache memoryCache = new BitmapLruCache();
    /**
     * Caps concurrent fetch-and-decode work at two images.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
        // Running setUp here means the images folder exists even if initialize was never called.
        CacheStore.setUp(context);
    }

    /**
     * Call on the main thread. The placeholder, when given, shows while the image loads; the error
     * image, when given, shows if it cannot be had.
     */
    public void loadImage(final String url, final ImageView imageView, Drawable placeholder, final Drawable errorImage, final ImageOptions options) {
        // A null URL skips the memory lookup. The worker then finds no file, so the error image,
        // if one was given, is shown.
        Bitmap cached = url == null ? null : memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (placeholder != null)
            imageView.setImageDrawable(placeholder);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    File file = url == null ? null : FileDownloader.getInstance().getFile(context, url, CacheStore.Location.IMAGES, CacheStore.fileName(url));
                    if (file != null)
                        bitmap = BitmapFactory.decodeFile(file.getPath(), options.toBitmapOptions());
                    if (bitmap != null)
                        memoryCache.put(url, bitmap);
                } catch (Throwable e) {
                    Logger.logException(e);
                }
                final Bitmap image = bitmap;
                // The result goes back through the main-looper handler, because views may only be
                // changed on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With neither a bitmap nor an error image, the view keeps the placeholder
                        // or whatever it showed before.
                        if (image != null)
                            imageView.setImageBitmap(image);
                        else if (errorImage != null)
                            imageView.setImageDrawable(errorImage);
                    }
                });
            }
        });
    }
}
