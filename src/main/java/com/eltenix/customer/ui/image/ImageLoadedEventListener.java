/*
 * Callback that receives a loaded bitmap, or null when loading failed.
 */
package com.eltenix.customer.ui.image;

import android.graphics.Bitmap;

public interface ImageLoadedEventListener {
    void imageLoaded(Bitmap bitmap);
}
