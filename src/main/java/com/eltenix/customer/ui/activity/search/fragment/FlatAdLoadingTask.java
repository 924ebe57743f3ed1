/*
 * Fetches the collector's next page off the main thread for the list fragment. Back on the main
 * thread, it either appends the page to the adapter and notifies it, which fires the fragment's
 * observer, or passes the caught exception to the fragment.
 */
package com.eltenix.customer.ui.activity.search.fragment;

import android.os.AsyncTask;

import com.eltenix.customer.domain.FlatAd;
import com.eltenix.customer.search.FlatAdCollector;

import java.util.Collections;
import java.util.List;

public class FlatAdLoadingTask extends AsyncTask<Void, Void, List<FlatAd>> {

    private FlatAdListAdapter adapter;
    private FlatAdListFragment flatAdListFragment;

    private Exception exception;

    public FlatAdLoadingTask(FlatAdListAdapter adapter, FlatAdListFragment flatAdListFragment) {
        this.adapter = adapter;
        this.flatAdListFragment = flatAdListFragment;
    }

    @Override
    protected void onPreExecute() { }

    @Override
    protected List<FlatAd> doInBackground(Void... params) {
        List<FlatAd> result;
        try {
            result = FlatAdCollector.getInstance().loadNextPage();
        } catch (Exception e) {
            // Every exception is kept for onPostExecute; the empty list is never used, because
            // onPostExecute checks the exception first.
            exception = e;
            result = Collections.emptyList();
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<FlatAd> result) {
        if (exception == null) {
            adapter.addFlatAds(result);
            // This notification reaches the fragment's DataSetObserver, which updates the footer
            // and releases the fragment's task reference.
            adapter.notifyDataSetChanged();
        } else {
            flatAdListFragment.setDataLoadingException(exception);
        }
    }
}
