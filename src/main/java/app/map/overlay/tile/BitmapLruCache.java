package app.map.overlay.tile;

import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.NonNull;

public class BitmapLruCache extends LruCache<String, Bitmap> {
    /**
     * @param maxSize the maximum sum of the sizes of the entries in this cache, in kilobytes
     */
    public BitmapLruCache(@NonNull TileCache tileCache, int maxSize) {super(maxSize);}

    @Override
    public int sizeOf(String key, Bitmap value) {
        return value.getByteCount() / 1024;
    }
}
