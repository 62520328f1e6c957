/*
 * Names the two cache folders and their byte budgets. setUp must run before getDirectory returns
 * anything, and fileName gives the on-disk name that downloads and lookups share.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;

import java.io.File;

/**
 * The library's cache folders under the app's cache directory, each with its store size in bytes.
 */
public class CacheStore {
    public enum Location {
        /**
         * 10 × 1024 × 1024 is 10485760 bytes for images, and the videos budget is 104857600 bytes.
         */
        IMAGES("tapsell/images", 10 * 1024 * 1024),
        VIDEOS("tapsell/videos", 100 * 1024 * 1024);

        private final String folder;
        private final int storeSize;
        /**
         * Volatile, so a directory set by setUp on one thread is seen by loaders running on
         * others.
         */
        private volatile File directory;

        Location(String folder, int storeSize) {
            this.folder = folder;
            this.storeSize = storeSize;
        }

        /**
         * Null until setUp has run.
         */
        public File getDirectory() {
            return directory;
        }

        public int getStoreSize() {
            return storeSize;
        }
    }

    public static void setUp(Context context) {
        for (Location location : Location.values()) {
            // Also run by every ImageLoader constructor. Repeating it only replaces the File
            // objects, and mkdirs on an existing folder changes nothing.
            location.directory = new File(context.getCacheDir(), location.folder);
            location.directory.mkdirs();
        }
    }

    /**
     * The name a URL's file is cached under.
     */
    public static String fileName(String url) {
        return url.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
