/*
 * Starts one ImageLoadingTask per requested URL on a thread pool owned by the loader instance, and
 * every task gets the same decode options. The static helper builds options that scale decoded
 * images from the default density to the device's density.
 */
package com.eltenix.customer.ui.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

    private BitmapFactory.Options options;
    private BlockingQueue blockingQueue = new LinkedBlockingQueue();
    /**
     * Because the queue is unbounded, at most the two core threads run tasks at once, and further
     * tasks wait in the queue.
     */
    private Executor executor = new ThreadPoolExecutor(2, 4, 2L, TimeUnit.SECONDS, blockingQueue);

    public ImageLoader(BitmapFactory.Options options) {
        this.options = options;
    }

    protected void loadImage(String imageUrl, ImageLoadedEventListener imageLoadedEventListener) {
        new ImageLoadingTask(imageLoadedEventListener, options).executeOnExecutor(executor, imageUrl);
    }

    public static BitmapFactory.Options buildOptions(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        options.inScreenDensity = displayMetrics.densityDpi;
        options.inTargetDensity = displayMetrics.densityDpi;
        // The source is treated as 160 dpi and the target as the screen's dpi, so the decoder
        // scales; on a 480 dpi screen a 100-pixel-wide image decodes 300 pixels wide.
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        return options;
    }

}
