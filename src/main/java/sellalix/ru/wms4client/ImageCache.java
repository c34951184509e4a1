/*
 * Keeps bitmaps in memory keyed by Integer and evicts the least recently used entries once maxSize
 * is exceeded.
 */
package sellalix.ru.wms4client;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache extends LruCache<Integer, Bitmap> {

    public ImageCache(int maxSize) {
        super(maxSize);
    }

    public Bitmap getBitmapFromMemory(Integer key) {
        return get(key);
    }

    /**
     * An existing entry is never replaced, and the get call also marks that key as recently used.
     */
    public void setBitmapToMemory(Integer key, Bitmap bitmap) {
        if (getBitmapFromMemory(key) == null) {
            put(key, bitmap);
        }
    }

    public void clearCache() {
        evictAll();
    }
}
