/*
 * Lazily builds one shared tile bitmap cache on the first getInstance call, sized to an eighth of
 * the maximum heap, and returns that same instance on later calls.
 */
package app.map.overlay.tile;

import android.graphics.Bitmap;
import android.util.LruCache;

import app.network.servertest.AppLog;

public class TileCache {
    public static TileCache instance;
    public LruCache<String, Bitmap> cache;

    public static TileCache getInstance() {
        if (instance == null) {
            instance = new TileCache();
            // Heap in kilobytes, so a 256 MB limit gives 262144 and a cacheSize of 32768.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Use 1/8th of the available memory for this memory cache.
            int cacheSize = maxMemory / 8;

            AppLog.log("TileCache", "Setting Tile Cache to " + cacheSize + "kb");
            instance.cache = new BitmapLruCache(instance, cacheSize);
        }
        return instance;
    }

}
