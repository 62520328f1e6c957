/*
 * Keeps bitmaps in memory under string keys and counts their total bytes. When the total passes a
 * limit of a quarter of the maximum heap, it evicts the least recently accessed entries first. The
 * map is access-ordered, so iteration runs from oldest use to newest. put adds the new bitmap's
 * bytes, then trimToSize removes entries from the front until the total fits.
 */
package ir.tapsell.sdk.cache;

import android.graphics.Bitmap;

import ir.tapsell.sdk.logging.Logger;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapLruCache {
    private Map<String, Bitmap> map;
    /**
     * Running total of sizeOf over the stored bitmaps. put and remove subtract the replaced or
     * removed bitmap, so the total stays in step with the map.
     */
    private long size;
    private long maxSize;


    public BitmapLruCache() {
        // The third argument, true, orders entries by access, so each get moves its key to the end
        // and eviction starts from the least recently used entry.
        map = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
        size = 0L;
        maxSize = 1000000;
        // For example, a 256 MB heap limit gives a cache limit of 64 MB, which is 67,108,864
        // bytes.
        setMaxSize(Runtime.getRuntime().maxMemory()/4);
    }


    private void trimToSize() {
        try {
            if (map == null)
                return;
            // Removes one entry at a time from the oldest end and stops once the total is at or
            // under the limit. A single bitmap larger than the limit empties the whole map, itself
            // included.
            if (size > this.maxSize) {
                Iterator<Map.Entry<String, Bitmap>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Bitmap> entry = iterator.next();
                    size -= sizeOf(entry.getValue());
                    iterator.remove();
                    if (size <= this.maxSize)
                        break;
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    long sizeOf(Bitmap bitmap) {
        if(bitmap == null)
            return 0L;
        // Bytes held by the pixel rows. A bitmap 100 pixels high with 400 bytes per row counts as
        // 40,000 bytes.
        return bitmap.getHeight() * bitmap.getRowBytes();
    }

    public synchronized Bitmap get(String key) {
        if (map == null) {
            map = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
            setMaxSize(Runtime.getRuntime().maxMemory()/4);
        }
        try {
            // containsKey does not count as an access; only the map.get below moves the entry to
            // the most recent end.
            if (!map.containsKey(key))
                return null;
            else {
                return map.get(key);
            }
        } catch (NullPointerException e) {
            Logger.logException(e);
            return null;
        }
    }

    public synchronized void clear() {
        try {
            map.clear();
            size = 0L;
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    public void setMaxSize(long maxSize){
        this.maxSize = maxSize;
    }

    public synchronized void put(String key, Bitmap bitmap) {
        try {
            // A replaced bitmap's bytes come off the total first, so the key is not counted twice.
            if (map.containsKey(key))
                size -= sizeOf(map.get(key));
            map.put(key, bitmap);
            size += sizeOf(bitmap);
            trimToSize();
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    public synchronized void remove(String key) {
        try {
            if (key != null && map.containsKey(key)) {
                size -= sizeOf(map.get(key));
                map.remove(key);
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

}
