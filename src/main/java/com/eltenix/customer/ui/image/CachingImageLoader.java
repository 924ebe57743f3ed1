/*
 * Checks a BitmapCache before falling back to the network load that ImageLoader performs, using
 * the URL string as the cache key. A hit goes straight to the listener on the calling thread. A
 * miss goes to the parent loader with a wrapping listener. That listener stores each non-null
 * result under its URL before passing it on.
 */
package com.eltenix.customer.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.eltenix.customer.cache.BitmapCache;

public class CachingImageLoader extends ImageLoader {

    private BitmapCache bitmapCache;


    public CachingImageLoader(BitmapCache bitmapCache, BitmapFactory.Options options) {
        super(options);
        this.bitmapCache = bitmapCache;
    }

    protected void loadImage(final String imageUrl, final ImageLoadedEventListener imageLoadedEventListener) {
        if (imageUrl == null) {
            throw new IllegalArgumentException("Image URL is null");
        }
        Bitmap cachedBitmap = bitmapCache.get(imageUrl);
        if (cachedBitmap != null) {
            imageLoadedEventListener.imageLoaded(cachedBitmap);
        } else {
            super.loadImage(imageUrl, new ImageLoadedEventListener() {
                @Override
                public void imageLoaded(Bitmap bitmap) {
                    // A failed load yields null, which is not cached, so a later call for the same
                    // URL tries the network again, while the caller is still told of the failure.
                    if (bitmap != null) {
                        bitmapCache.put(imageUrl, bitmap);
                        Log.d("Image", "Cache size: " + bitmapCache.size() + " bytes. Caching image " + imageUrl);
                    }
                    imageLoadedEventListener.imageLoaded(bitmap);
                }
            });
        }
    }

}
