/*
 * Shows one full-screen image page inside the image slider. The image URL arrives in the arguments
 * bundle under "image", and an ImageLoadingTask loads it into the page's image view when the view
 * is created.
 */
package com.eltenix.customer.ui.activity.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltenix.customer.R;
import com.eltenix.customer.ui.image.ImageLoader;
import com.eltenix.customer.ui.image.ImageLoadingTask;
import com.eltenix.customer.ui.image.ViewImageLoadedEventListener;

public class ScreenSlidePageFragment extends Fragment {

    /**
     * Set in setArguments, which the pager calls before the view is created.
     */
    private String imageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_image_slide_item, container, false);

        //image view loading
        final ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
        // Loading runs as a task whose listener puts the finished image into this page's image
        // view.
        final ImageLoadingTask imageLoadingTask = new ImageLoadingTask(new ViewImageLoadedEventListener(imageView), ImageLoader.buildOptions(imageView.getContext()));
        imageLoadingTask.execute(imageUrl);

        return rootView;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        imageUrl = (String) args.get("image");
        Log.d("Image", "Setting image: " + imageUrl);
    }
}
