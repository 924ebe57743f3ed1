/*
 * Puts a loaded bitmap into one ImageView, leaving the view's current content untouched when
 * loading failed and the bitmap is null.
 */
package com.eltenix.customer.ui.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ViewImageLoadedEventListener implements ImageLoadedEventListener {

    private ImageView imageView;

    public ViewImageLoadedEventListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void imageLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

}
