/*
 * Fills an ad item's image strip with a small static map, when the ad has a latitude, followed by
 * each image's thumbnail. Each one is loaded asynchronously into a newly created ImageView.
 * Tapping the strip opens ScreenSlidePagerActivity with the full-size counterparts in the same
 * order, the big map first. The shared DecimalFormat prints coordinates with a dot, whatever the
 * device locale.
 */
package com.eltenix.customer.ui.image;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltenix.customer.R;
import com.eltenix.customer.domain.FlatAd;
import com.eltenix.customer.domain.Image;
import com.eltenix.customer.ui.activity.image.ScreenSlidePagerActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class ImageViewPopulator {

    private ImageLoader imageLoader;
    private DecimalFormat decimalFormat;

    public ImageViewPopulator(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        // Up to six fraction digits with trailing zeros dropped; ENGLISH symbols force a dot
        // separator, e.g. 53.9 stays 53.9 and 27.5666667 becomes 27.566667.
        decimalFormat = new DecimalFormat("#.######");
        decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
    }

    public void populateViewWithImages(View flatItemView, final FlatAd flatAd) {
        ViewGroup imageLayout = (ViewGroup) flatItemView.findViewById(R.id.images);
        View imageScroll = flatItemView.findViewById(R.id.imageScroll);
        // Cleared first so that repeated calls on the same item view do not pile up images from an
        // earlier ad.
        imageLayout.removeAllViews();
        List<Image> images = flatAd.getImages();
        // Hidden only when there is neither an image nor a latitude; a map alone is enough to show
        // the strip.
        if ((images == null || images.isEmpty()) && flatAd.getLat() == null) {
            imageScroll.setVisibility(View.GONE);
        } else {
            imageScroll.setVisibility(View.VISIBLE);
            List<String> imageUrls = collectSmallImageUrls(flatAd);
            Log.d("Image", "Loading images: " + images + " for " + flatAd.getAddress() + " for shown:" + flatItemView.isShown() + ":" + imageLayout.isShown() + ":" + imageScroll.isShown());
            addFlatImages(flatItemView, imageLayout, imageUrls);
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ScreenSlidePagerActivity.class);
                    // Collected at click time from the ad's current images, independent of the
                    // thumbnail list built above.
                    ArrayList<String> imageUrls = collectBigImageUrls(flatAd);
                    intent.putExtra("images", imageUrls);
                    Log.i("Image", "Passing images: " + flatAd.getImages());
                    v.getContext().startActivity(intent);
                }
            });
        }

    }

    private List<String> collectSmallImageUrls(FlatAd flatAd) {
        ArrayList<String> urls = new ArrayList<>();
        // The map goes first here and in collectBigImageUrls, so thumbnails and full-size images
        // share one order.
        if(flatAd.getLat() != null) {
            urls.add(buildSmallMapImageUrl(flatAd));
        }
        if (flatAd.getImages() != null) {
            for (Image image : flatAd.getImages()) {
                urls.add(image.getThumbnailUrl());
            }
        }
        return urls;
    }

    private ArrayList<String> collectBigImageUrls(FlatAd flatAd) {
        ArrayList<String> urls = new ArrayList<>();
        if(flatAd.getLat() != null) {
            urls.add(buildBigMapImageUrl(flatAd));
        }
        if (flatAd.getImages() != null) {
            for (Image image : flatAd.getImages()) {
                urls.add(image.getImageUrl());
            }
        }
        return urls;
    }

    private String buildSmallMapImageUrl(FlatAd flatAd) {
        // The small map keeps a fixed center at zoom 9 and only moves the marker, so the 140x140
        // thumbnail shows the ad's position in a wider view.
        return "https://maps.googleapis.com/maps/api/staticmap?center=Minsk,Belarus&zoom=9&size=140x140&markers=color:" + getColor(flatAd) + "|" + decimalFormat.format(flatAd.getLat()) + "," + decimalFormat.format(flatAd.getLon());
    }

    private String buildBigMapImageUrl(FlatAd flatAd) {
        // The big map centers on the ad itself at zoom 13, using one coordinate string for both
        // center and marker.
        String mapCenter = decimalFormat.format(flatAd.getLat()) + "," + decimalFormat.format(flatAd.getLon());
        return "https://maps.googleapis.com/maps/api/staticmap?center=" + mapCenter + "&zoom=13&size=500x500&markers=color:" + getColor(flatAd) + "|" + mapCenter;
    }

    private String getColor(FlatAd flatAd) {
        return flatAd.isAgent()?"red":"orange";
    }

    private void addFlatImages(View flatItemView, ViewGroup imageLayout, List<String> imageUrls) {
        Context context = flatItemView.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // 4 dp in pixels, e.g. 8 px at density 2.0; the cast truncates.
        final int padding = (int) (4 * density);
        for (ListIterator<String> iterator = imageUrls.listIterator(); iterator.hasNext(); ) {
            int paddingLeft = 0;
            // checked before next() so only images after the first get a left gap
            if (iterator.hasPrevious()) {
                paddingLeft = padding;
            }
            final String imageUrl = iterator.next();
            ImageView image = new ImageView(context);
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    80f);
            image.setLayoutParams(imageLayoutParams);
            int paddingRight = 0;
            // Only items followed by another get a right gap, so neighbours sit 8 dp apart in
            // total and the outer edges get none.
            if (iterator.hasNext()) {
                paddingRight = padding;
            }
            image.setPadding(paddingLeft, 0, paddingRight, 0);

            imageLayout.addView(image);

            // Each view has its own listener, so results land in the right view even when loads
            // finish out of order.
            imageLoader.loadImage(imageUrl, new ViewImageLoadedEventListener(image));
        }
    }
}
