/*
 * Trims one folder to a byte budget by deleting its least recently modified files first.
 */
package ir.tapsell.sdk.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps a cache folder within its store size by deleting its oldest files first.
 */
public class CacheCleaner {
    public static void cleanUp(File directory, long storeSize) {
        File[] files = directory.listFiles();
        // listFiles gives null when the folder is missing or cannot be read, and then nothing is
        // deleted.
        if (files == null)
            return;
        long total = 0L;
        for (File file : files)
            total += file.length();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        // Files are deleted oldest first until the total fits. For example, 120 MB against a 100
        // MB store deletes the oldest files until at most 100 MB remain.
        for (File file : files) {
            if (total <= storeSize)
                break;
            total -= file.length();
            file.delete();
        }
    }
}
