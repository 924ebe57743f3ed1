/*
 * Checks CachingImageLoader against a real BitmapCache under Robolectric: a cached URL is answered
 * with that same bitmap during loadImage itself, while a failed load reaches the listener as null
 * and leaves the cache empty.
 */
package com.eltenix.customer.ui.image;

import android.graphics.Bitmap;

import com.eltenix.customer.cache.BitmapCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.eltenix.customer.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CachingImageLoaderTest {

    /**
     * failedLoadIsNotCached depends on a load from this address failing; the other test never
     * loads it, because the bitmap is cached first.
     */
    private static final String URL = "http://localhost:1/photo.png";

    private final BitmapCache cache = new BitmapCache(1024 * 1024);
    private final CachingImageLoader loader = new CachingImageLoader(cache, ImageLoader.buildOptions(RuntimeEnvironment.getApplication()));
    private final List<Bitmap> loaded = new ArrayList<>();
    /**
     * Records every bitmap handed over, null included, so the size of loaded counts the listener
     * calls.
     */
    private final ImageLoadedEventListener listener = new ImageLoadedEventListener() {
        @Override
        public void imageLoaded(Bitmap bitmap) {
            loaded.add(bitmap);
        }
    };

    @Test
    public void cachedUrlIsAnsweredWithoutLoad() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        cache.put(URL, bitmap);
        loader.loadImage(URL, listener);
        // Checked with no waiting, so the cached answer must arrive before loadImage returns.
        assertEquals(1, loaded.size());
        assertSame(bitmap, loaded.get(0));
    }

    @Test
    public void failedLoadIsNotCached() throws Exception {
        loader.loadImage(URL, listener);
        // The failed load answers later, so this polls until the listener has run once before
        // checking.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded.size() == 1;
            }
        });
        assertNull(loaded.get(0));
        // Zero entries shows the null result was not stored under the URL.
        assertEquals(0, cache.size());
    }
}
