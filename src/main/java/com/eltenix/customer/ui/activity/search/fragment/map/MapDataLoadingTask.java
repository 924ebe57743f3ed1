/*
 * Loads the collector's next page in the background and hands it to the map fragment on the main
 * thread. The fragment adds the markers and decides whether to start another task.
 */
package com.eltenix.customer.ui.activity.search.fragment.map;

import android.os.AsyncTask;

import com.eltenix.customer.domain.FlatAd;
import com.eltenix.customer.search.FlatAdCollector;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class MapDataLoadingTask extends AsyncTask<Void, Void, List<FlatAd>> {
    private FlatAdMapFragment flatAdMapFragment;

    public MapDataLoadingTask(FlatAdMapFragment flatAdMapFragment) {
        this.flatAdMapFragment = flatAdMapFragment;
    }
    @Override
    protected List<FlatAd> doInBackground(Void... params) {
        List<FlatAd> result;
        try {
            result = FlatAdCollector.getInstance().loadNextPage();
        } catch (IOException e) {
            result = Collections.emptyList();
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<FlatAd> flatAds) {
        // The result is delivered here even after an empty page, so the fragment's task field is
        // always released once the task completes normally.
        flatAdMapFragment.flatAdLoadingFinished(flatAds);
    }
}
