/*
 * Downloads one image URL on a background thread and decodes it with the given options. It then
 * hands the bitmap to the listener on the main thread in onPostExecute. Any failure in parsing,
 * opening or decoding is logged and becomes a null result rather than an exception.
 */
package com.eltenix.customer.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoadingTask extends AsyncTask<String, Void, Bitmap> {

    private ImageLoadedEventListener imageLoadedEventListener;
    private BitmapFactory.Options options;

    public ImageLoadingTask(ImageLoadedEventListener imageLoadedEventListener, BitmapFactory.Options options) {
        this.imageLoadedEventListener = imageLoadedEventListener;
        this.options = options;
    }

    protected Bitmap doInBackground(String... params) {
        Bitmap res = null;
        InputStream in = null;
        try {
            // Only the first parameter is read.
            String imageUrl = params[0];
            Log.d("Image", "Loading network image: " + imageUrl);
            URL url = new URL(imageUrl);
            in = url.openStream();
            res = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            Log.e("Image", e.toString());
        } finally {
            // The stream is null when the URL failed to parse or open; a close error is ignored
            // since decoding has already finished.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return res;
    }

    protected void onPostExecute(Bitmap result) {
        imageLoadedEventListener.imageLoaded(result);
    }

}
