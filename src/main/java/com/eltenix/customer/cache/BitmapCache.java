package com.eltenix.customer.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by image URL, measured in bytes, so that size() is the bytes held.
 */
public class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache(int maxBytes) {
        super(maxBytes);
    }

    /**
     * Each entry weighs its bitmap's byte count, so maxBytes caps memory held, not the number of
     * images.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
