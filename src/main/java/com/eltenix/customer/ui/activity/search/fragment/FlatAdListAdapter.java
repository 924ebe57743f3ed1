/*
 * Feeds flat ads into list rows. It starts from a copy of the ads the collector holds when it is
 * built, and grows only as loaders append pages through addFlatAds. Each row is inflated once and
 * then reused, and is filled with the address, the price, a room label and an agent tag in red or
 * orange. Images are added by an ImageViewPopulator backed by a bitmap cache this adapter creates,
 * and the description is cut to about 100 characters. After addFlatAds, the caller must call
 * notifyDataSetChanged for the list to show the new rows.
 */
package com.eltenix.customer.ui.activity.search.fragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltenix.customer.R;
import com.eltenix.customer.cache.BitmapCache;
import com.eltenix.customer.domain.FlatAd;
import com.eltenix.customer.search.FlatAdCollector;
import com.eltenix.customer.ui.image.CachingImageLoader;
import com.eltenix.customer.ui.image.ImageLoader;
import com.eltenix.customer.ui.image.ImageViewPopulator;

import java.util.ArrayList;
import java.util.List;

public class FlatAdListAdapter extends BaseAdapter {

    /**
     * Copied once at construction, so later pages from the collector reach this list only through
     * addFlatAds.
     */
    private List<FlatAd> flatAds = new ArrayList<>(FlatAdCollector.getInstance().getFlatAds());

    private final LayoutInflater layoutInflater;

    private ImageViewPopulator imageViewPopulator;

    FlatAdListAdapter(Context context) {
        Log.d("Adapter", "Creating");
        layoutInflater = LayoutInflater.from(context);
        // Each adapter instance builds its own cache and loader, so a new adapter starts with an
        // empty cache.
        ImageLoader imageLoader = new CachingImageLoader(new BitmapCache(24 * 1024 * 1024), ImageLoader.buildOptions(context));
        imageViewPopulator = new ImageViewPopulator(imageLoader);
    }

    @Override
    public int getCount() {
        return flatAds.size();
    }

    @Override
    public FlatAd getItem(int position) {
        return flatAds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id; addFlatAds only appends, so an existing row keeps its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("getView", "postion: " + position);
        // Inflating with attachToRoot false leaves adding the row to the ListView, which requires
        // that; a non-null convertView is a recycled row that still shows an earlier ad.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.fragment_flat_ad_list_item, parent, false);
        }
        FlatAd flatAd = getItem(position);

        TextView addressView = (TextView) convertView.findViewById(R.id.address);
        addressView.setText(flatAd.getAddress());

        TextView priceView = (TextView) convertView.findViewById(R.id.price);
        priceView.setText(flatAd.getPrice() + "$");

        TextView roomView = (TextView) convertView.findViewById(R.id.room);
        roomView.setText(getRoomLabel(flatAd.getRoom()));

        TextView agentView = (TextView) convertView.findViewById(R.id.agent);
        // Both branches set the text and the colour, because a recycled row may still carry the
        // other state.
        if (flatAd.isAgent()) {
            agentView.setText("агент");
            agentView.setTextColor(convertView.getResources().getColor(R.color.red));
        } else {
            agentView.setText("не агент");
            agentView.setTextColor(convertView.getResources().getColor(R.color.orange));
        }

        imageViewPopulator.populateViewWithImages(convertView, flatAd);

        String description = flatAd.getDescription();
        TextView descriptionView = (TextView) convertView.findViewById(R.id.description);
        // Visibility is set both ways for the same reason: a recycled row may have hidden or shown
        // this view for a previous ad.
        if (description != null && !description.isEmpty()) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(trim(flatAd.getDescription(), 100));
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private String getRoomLabel(String room) {
       // For "2" this gives "2-комнатная квартира"; any value ending in "к" gives "комната".
       return room.endsWith("к") ? "комната" : room + "-комнатная квартира";
    }

    /**
     * Text no longer than size is returned as is. For a 150-character text with size 100, the
     * search looks for the last space at or before index 97. If that space is at 90 and index 89
     * holds a comma, the result is the first 89 characters plus "...", so the output stays within
     * 100 characters. With no space, the text is cut hard at 100 characters and gets no ellipsis.
     */
    private String trim(String src, int size) {
        if (src.length() > size) {
            int pos = src.lastIndexOf(" ", size - 3);
            if (pos < 0) {
                src = src.substring(0, size);
            }
            else {
                // drop a comma right before the cut point
                if (pos > 0 && src.charAt(pos - 1) == ',') {
                    pos--;
                }
                src = src.substring(0, pos) + "...";
            }
        }
        return src;
    }

    public boolean isMoreDataAvailable() {
        return FlatAdCollector.getInstance().moreDataAvailable();
    }

    public void addFlatAds(List<FlatAd> flatAds) {
        // Only appends; notifying the list is left to the caller, as FlatAdLoadingTask does.
        this.flatAds.addAll(flatAds);
    }
}
