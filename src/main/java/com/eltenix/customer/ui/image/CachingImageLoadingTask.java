/*
 * Task variant that writes each successfully decoded bitmap into a BitmapCache on the background
 * thread, keyed by the first parameter, before the parent task hands it to its listener.
 */
package com.eltenix.customer.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.eltenix.customer.cache.BitmapCache;

@Deprecated
public class CachingImageLoadingTask extends ImageLoadingTask {

    private BitmapCache bitmapCache;

    public CachingImageLoadingTask(ViewImageLoadedEventListener imageLoadedEventListener, BitmapFactory.Options options, BitmapCache bitmapCache) {
        super(imageLoadedEventListener, options);
        this.bitmapCache = bitmapCache;
    }

    protected Bitmap doInBackground(String... params) {
        Bitmap res = super.doInBackground(params);
        // Null means the download or decode failed, so nothing is stored.
        if (res != null) {
            bitmapCache.put(params[0], res);
            Log.d("ImageLoadingTask", "Cache put for " + params[0]);
        }
        return res;
    }
}
